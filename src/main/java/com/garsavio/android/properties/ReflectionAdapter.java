/*
 * Collects every non-static field and every no-argument get method of an object whose value is a
 * boxed primitive or a String, walking from the object's class up through each superclass. Fields
 * and methods are made accessible as needed, and null values or values of other types are dropped.
 */
package com.garsavio.android.properties;

import android.view.View;

import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Properties;

public class ReflectionAdapter implements PropertyAdapter {

	/**
	 * Lookup is by exact class, so a value is kept only when its runtime class is one of these.
	 */
	private static final HashSet simpleTypes = createSimpleTypes();
	
	private static HashSet createSimpleTypes() {
		final HashSet types = new HashSet<Object>();
		types.add(Boolean.class);
		types.add(Character.class);
		types.add(Byte.class);
		types.add(Short.class);
		types.add(Integer.class);
		types.add(Long.class);
		types.add(Float.class);
		types.add(Double.class);
		types.add(Void.class);
		types.add(String.class);
		return types;
	}
	
	private Properties addFieldProperties(Field[] fields, Object obj, Properties properties) {
		for (Field field : fields) {
		    if(!field.isAccessible()) {
		        field.setAccessible(true);
		    }
		    
		    try {
		        // Static fields are skipped, so only per-instance state appears, under the field's
		        // own name.
		        if(!Modifier.isStatic(field.getModifiers())) {
		        	Object value = field.get(obj);
                    if(value!=null){
    		            final Class type = value.getClass();
	                    if(isSimpleType(type)){
	                        properties.put(field.getName(), value);
	                    }
    		        }
		        }
            } catch (IllegalArgumentException e) {
                DebugLog.logException(e);
            } catch (IllegalAccessException e) {
                DebugLog.logException(e);
            }
		}
		
		return properties;
	}
	
	private Properties addMethodProperties(Method[] methods, Object obj, Properties properties) {
		for(Method method : methods) {
		    // The get prefix is matched case-insensitively, and the key is the full method name,
		    // so getWidth is stored as "getWidth".
		    if(method.getParameterTypes().length == 0 && method.getName().toLowerCase().startsWith("get")) {
		        try {
		            if(!Modifier.isStatic(method.getModifiers())) {
                        if(!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        // An exception thrown by the getter arrives as InvocationTargetException
                        // and skips only that method.
                        Object value = method.invoke(obj, (Object[])null);
                        if(null!=value) {
                            Class type = value.getClass();
                            if(isSimpleType(type)) {
                                properties.put(method.getName(), value);
                            }
		                }
                     }
                } catch (IllegalAccessException e) {
                    DebugLog.logException(e);
                } catch (IllegalArgumentException e) {
                    DebugLog.logException(e);
                } catch (InvocationTargetException e) {
                    DebugLog.logException(e);
                }
            }
		}
		
		return properties;
	}
	
	public static boolean isSimpleType(Class type) {
		return simpleTypes.contains(type);
	}
	
    @Override
    public Properties getProperties(View view) {
        return collectObjectProperties(view);
    }

	public Properties collectObjectProperties(Object obj) {
		Properties properties = new Properties();

		try {
			Class iterator = obj.getClass();

			// Subclass members are added first, so a superclass field or method with the same name
			// overwrites the subclass value.
			while (iterator != null) {
				Field[] fields = iterator.getDeclaredFields();
				properties = addFieldProperties(fields, obj, properties);
				Method[] methods = iterator.getDeclaredMethods();
				properties = addMethodProperties(methods, obj, properties);

				iterator = iterator.getSuperclass();
			}
		} catch (Exception e) {
		    DebugLog.logException(e);
		}

		return properties;
	}
	
}
