/*
 * Reports which string resource a TextView's text came from, as ResourceId. A static map from
 * resolved text to resource name is built once from the platform and app string classes, and
 * lookups match the view's current text exactly.
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.util.ResourceClassResolver;
import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class StringResourceAdapter implements PropertyAdapter {
	static Map stringNames = null;
	
	private void loadStrings() {
		stringNames = new HashMap();
		
		try {
			Class stringClass = R.string.class;
			Activity activity = AutomationHost.getRootWidget().getActivity();
			indexStrings(stringClass, activity);
			// add string resources from the current activity's package
			Class activityStrings = ResourceClassResolver.findRClass(activity, "string");
			if(activityStrings != null) {
				indexStrings(activityStrings, activity);				
			} else {
				DebugLog.logError("Failed to load R.string class from package name.");
			}
		} catch (Exception e) {
			DebugLog.logInfo(e.getMessage(), 2);
		}

	}

	private void indexStrings(Class stringClass, Activity activity) {
		Field[] fields = stringClass.getFields();
		for(Field field : fields) {
			try {
				Object value = field.get(null);
				Integer id = (Integer)value;
				String name = field.getName();
				String text = activity.getString(id);
				
				// The map is keyed by text, so resources with identical text collide and the last
				// indexed name wins; app strings are indexed after platform ones and replace them.
				stringNames.put(text, name);
			} catch (Exception e) {
				DebugLog.logInfo(e.getMessage(), 2);
			}
		}
	}
	
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		if(stringNames == null) {
			// Loading happens before the type check, so the first call with any view builds the
			// map.
			loadStrings();
		}
		
		// EditText is excluded even though it is a TextView.
		if(!(view instanceof TextView) || (view instanceof EditText)) {
			return properties;
		}
    	
    	TextView textView = (TextView)view;
    	String text = textView.getText().toString();
    	
    	if(stringNames.containsKey(text)) {
    		// Example: text "Cancel" that matches a resource named cancel gives "R.string.cancel".
    		properties.put("ResourceId", "R.string." + stringNames.get(text));
    	} 
		
		return properties;
	}
	

}
