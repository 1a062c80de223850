/*
 * Reports the text selection range of an EditText; other views yield an empty set.
 */
package com.garsavio.android.properties;

import android.view.View;
import android.widget.EditText;

import java.util.Properties;

public class EditTextAdapter implements PropertyAdapter {
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		if(EditText.class.isInstance(view)) {
			EditText text = (EditText)view;
			
			int selectStart = text.getSelectionStart();
			int selectEnd = text.getSelectionEnd();
			
			properties.put("SelectionStart", selectStart);
			properties.put("SelectionEnd", selectEnd);
			// Example: a selection from 3 to 7 gives length 4; with only a cursor, start equals
			// end and the length is 0.
			properties.put("SelectionLength", selectEnd - selectStart);
		}
		return properties;
	}
}
