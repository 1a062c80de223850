/*
 * Reports the selected index and text of any AbsSpinner; other views yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.AbsSpinner;
import android.widget.TextView;

import java.util.Properties;

public class SpinnerAdapter implements PropertyAdapter {

	
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();

		if(AbsSpinner.class.isInstance(view)) {
			AbsSpinner spinner = (AbsSpinner)view;
			int selectedPosition = spinner.getSelectedItemPosition();
			
			// The text stays empty unless the selected item is a String or a TextView, which
			// includes the case where nothing is selected.
			String selectedText = "";			
			Object selectedItem = spinner.getSelectedItem();
			if(String.class.isInstance(selectedItem)) {
				selectedText = (String)selectedItem;
			}
			if(TextView.class.isInstance(selectedItem)) {
				selectedText = ((TextView)selectedItem).getText().toString();
			}
			
			// With no selection, the index is the invalid position, -1.
			properties.put("SelectedItemIndex", selectedPosition);
			properties.put("SelectedItemText", selectedText);
		}
		
		return properties;
	}

}
