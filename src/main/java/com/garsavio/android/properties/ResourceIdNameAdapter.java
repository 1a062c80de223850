/*
 * Reports the R.id field name of a view's id as RId, using a static map from id value to name that
 * is built on first use from the platform and app id classes.
 */
package com.garsavio.android.properties;

import android.R;
import android.app.Activity;
import android.view.View;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.util.ResourceClassResolver;
import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ResourceIdNameAdapter implements PropertyAdapter {

	static Map idNames = null;
	
	/**
	 * Platform ids go in first, so an app id with the same value replaces the platform name; a
	 * failure leaves whatever was already indexed, and the non-null map is not reloaded.
	 */
	private void loadIds() {
		idNames = new HashMap();
		
		try {
			Activity activity = AutomationHost.getRootWidget().getActivity();
			indexFields(R.id.class);
			// add resource ids from current activity in case they are different to the platform ids
			Class activityIds = ResourceClassResolver.findRClass(activity, "id");
			if(activityIds != null) {
				indexFields(activityIds);				
			} else {
				DebugLog.logError("Failed to load R.id class from package name.");
			}			
		} catch (Exception e) {
			DebugLog.logInfo(e.getMessage(), 2);
		}

	}

	private void indexFields(Class idClass) {
		Field[] fields = idClass.getFields();
		for (Field field : fields) {
		    try {
		        // A value that is not an Integer fails the cast, and that field is skipped.
		        Object value = field.get(null);
		        idNames.put((Integer)value, field.getName());
		    } catch (IllegalArgumentException e) {
		        DebugLog.logInfo(e.getMessage(), 2);
		    } catch (IllegalAccessException e) {
		        DebugLog.logInfo(e.getMessage(), 2);
		    } catch (Exception e) {
		        DebugLog.logInfo(e.getMessage(), 2);
		    }
		}
	}

	
	@Override
	public Properties getProperties(View view) {
		Properties properties = new Properties();
		
		if(idNames==null) {
			loadIds();
		}
		
		if(idNames.containsKey(view.getId())) {
			Object idName = idNames.get(view.getId());
			// The bare field name is stored, for example "submit", without the R.id. prefix that
			// ResourceId values carry.
			properties.put("RId", idName);
		}
		
		return properties;
	}

}
