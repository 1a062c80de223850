/*
 * Reports the checked state of any view implementing Checkable, such as a check box, as Checked;
 * other views yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.Checkable;

import java.util.Properties;

public class CheckableAdapter implements PropertyAdapter {

	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		if(Checkable.class.isInstance(view)) {
			Checkable cb = (Checkable) view;
			boolean checked = cb.isChecked();
			properties.put("Checked", checked);
		}
		
		return properties;
	}
}
