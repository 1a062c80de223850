/*
 * Reports an automation id for a view, read first from a keyed tag and otherwise from a prefixed
 * generic tag. The tag key is found once by reflection over the app's R.id class and cached in
 * static fields shared by all instances; if that lookup fails, only the generic tag is checked
 * from then on.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.util.ResourceClassResolver;
import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.util.Properties;

public class AccessibilityIdAdapter implements PropertyAdapter {
    /**
     * Holds the R.id value of the RxAutomationId field; 0 means it has not been found yet.
     */
    private static int automationTagKey = 0;
    /**
     * Starts true so the first call attempts the lookup; it is set to false after a failed lookup,
     * which is then never retried.
     */
    private static boolean tagKeyResolved = true;
    
    private boolean resolveTagKey() {
        try
        {
            Class idClass = ResourceClassResolver.findRClass(AutomationHost.getRootWidget().getActivity(), "id");
            if(idClass != null) {
                return findTagKey(idClass);
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    
    private boolean findTagKey(Class idClass) {
        Field[] fields = idClass.getFields();
        for (Field field : fields) {
            try {
            	final String name = field.getName();
            	            	
                // Only the exact field name RxAutomationId is matched, and its value must be an
                // Integer.
                if (name.equals("RxAutomationId"))
                {
                    Object value = field.get(null);
                    automationTagKey = (Integer)value;
                    return true;
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return false;
    }

    @Override
    public Properties getProperties(View view) {
        Properties properties = new Properties();
        
        try {
            try {
                // look up tag key lazily
                if (tagKeyResolved && automationTagKey == 0) {
                    tagKeyResolved = resolveTagKey();
                }
                
                if (tagKeyResolved) {
                    Object personalTag = view.getTag(automationTagKey);
                    if (personalTag != null && personalTag instanceof String) {
                        // A keyed String tag wins and returns early, setting only
                        // AccessibilityLabel and not AccessibilityId.
                        properties.put("AccessibilityLabel", (String)personalTag);
                        return properties;
                    }
                }
                
                // fall back to the generic tag
                Object tag = view.getTag();
                
                if(tag != null && tag instanceof String && ((String)tag).startsWith("RxAutomationId:")) {
                    // For example, a tag "RxAutomationId:login" yields "login" for both keys.
                    String automationId = ((String)tag).replace("RxAutomationId:", "");
                    properties.put("AccessibilityLabel", automationId);
                    properties.put("AccessibilityId", automationId);
                }
            }
            catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        catch (Throwable t) {
            // ignored
        }
        
        return properties;
    }

}
