/*
 * Reports the displayed text of any TextView, including subclasses such as Button and EditText, as
 * Text; other views yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.TextView;

import java.util.Properties;

public class TextAdapter implements PropertyAdapter {

	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		if(TextView.class.isInstance(view)) {
			properties.put("Text", ((TextView)view).getText().toString());
		}
		
		return properties;
	}

}
