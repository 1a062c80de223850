/*
 * Marks a view that ViewClassUtil identifies as an action bar with Title "ActionBar"; other views
 * yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.util.ViewClassUtil;

import java.util.Properties;

public class ActionBarAdapter implements PropertyAdapter {
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		if(ViewClassUtil.isActionBar(view)) {
			properties.put("Title", "ActionBar");
		}
		
		return properties;
	}

}
