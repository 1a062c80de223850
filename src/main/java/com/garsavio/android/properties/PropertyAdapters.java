/*
 * Keeps the registry of property adapters and merges their output into one property set per view.
 * The static block registers the built-in adapters when the class loads, and every access to the
 * map goes through one lock.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.util.DebugLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class PropertyAdapters {

	/**
	 * Keyed by adapter class name, so registering a second instance of the same class replaces the
	 * first.
	 */
	private static Map adapters = new HashMap();	
	private final static Object lock = new Object();
	
	static {
	    register(new BasicViewAdapter());
        register(new ButtonAdapter());
        register(new CheckableAdapter());
        register(new EditTextAdapter());
        register(new ProgressBarAdapter());
        register(new SpinnerAdapter());
        register(new TextAdapter());
        register(new ResourceIdNameAdapter());
        register(new StringResourceAdapter());
        register(ResourceIdAdapter.create());
        register(new SwitchAdapter());
        // This is checked only once, at class load; enabling the registry later does not add
        // WebViewProperties.
        if (WebViewRegistry.isEnabled()) {
            register(new WebViewProperties());
        }        
        register(new ActionBarAdapter());
        register(new AccessibilityIdAdapter());
	}
	
	public static Properties collectProperties(View view) {
		Properties properties = new Properties();
		
		synchronized(lock) {
			// HashMap order is unspecified and putAll overwrites, so when two adapters set the
			// same key, which value survives is not fixed.
			Iterator iter = adapters.values().iterator();
			while(iter.hasNext()) {
				PropertyAdapter adapter = (PropertyAdapter)iter.next();
				try {
					Properties propertiesFromAdapter = adapter.getProperties(view);
					properties.putAll(propertiesFromAdapter);
	            } catch (Exception e) {
	                DebugLog.logErrorWithException("Property adapter " + adapter.getClass().getName() + "failed.", e);
	            }
			}
		}
		
		return properties;
	}
	
	public static void register(PropertyAdapter adapter) {
		synchronized(lock) {
			adapters.put(adapter.getClass().getName(), adapter);
		}
    }
	
	public static void unregister(Class clazz) {
	    synchronized(lock) {
	        if(adapters.containsKey(clazz.getName())) {
	            adapters.remove(clazz.getName());
	        }
	    }
	}

}
