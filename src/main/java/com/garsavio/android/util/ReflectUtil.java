/*
 * Looks up and calls methods, and reads and writes fields, by name through reflection. Method
 * calls go through MainThreadInvoker, so they run on the given View's thread and block the caller
 * until done. invokeMethod first tries an exact public signature; on NoSuchMethodException it
 * falls back to findMethod, which scans public methods with assignable and then primitive
 * parameter types. The invoke and field helpers catch exceptions, log them through DebugLog and
 * return null or false instead of throwing.
 */
package com.garsavio.android.util;

import android.view.View;

import com.garsavio.util.ArrayUtils;
import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ReflectUtil {
    /**
     * Only Integer, Boolean, Float and Double map to primitives; any other class, such as Long, is
     * returned unchanged.
     */
    private static Class toPrimitive(Class type) {
        if(type == Integer.class) {
            type = Integer.TYPE;
        }
        else if(type == Boolean.class){
            type = Boolean.TYPE;
        }
        else if(type == Float.class) {
            type = Float.TYPE;
        }
        else if(type == Double.class) {
            type = Double.TYPE;
        }
        return type;
    }

    public static Object invokeWithArg(Object delegate, View view, String methodName, Object argument, Class cl) {
        Object result = null;
        try {
            Method m = null;
            if(argument == null) {
                // getMethod finds public methods, including inherited ones. getDeclaredMethod
                // below finds a method of any access, but only one declared on the delegate's own
                // class with parameter type cl.
                m = delegate.getClass().getMethod(methodName);
            }
            else {
                m = delegate.getClass().getDeclaredMethod(methodName, cl);
            }

            result = invokeOnMainThread(m, delegate, ArrayUtils.toArgumentArray(new Object[]{argument}), view);
        }
        catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return result;
    }

    /**
     * No arguments, or a null first argument, select the no-argument method. Otherwise the lookup
     * uses the exact runtime classes of the arguments. When that fails, invokeFallback retries with
     * compatible and then primitive parameter types. Returns null on any failure.
     */
    public static Object invokeMethod(Object delegate, View view, String methodName, Object... arguments) {
        Object result = null;
        try {
            Method m;
            // A null first argument is treated as no arguments, even if later ones are set.
            if (arguments == null || arguments.length == 0 || arguments[0] == null) {
                m = delegate.getClass().getMethod(methodName);
            } else {
                // These are exact runtime classes, so a method taking int or Object does not match
                // an Integer here; a null at a later position makes getClass throw, which is
                // logged and yields null.
                Class[] argTypes = getArgTypes(arguments);
                m = delegate.getClass().getMethod(methodName, argTypes);
            }
            result = MainThreadInvoker.invokeOnView(view, m, delegate, arguments);
        } catch (NoSuchMethodException ex) {
            // Only a failed exact lookup falls back; any other exception is logged and the method
            // returns null.
            result = invokeFallback(delegate, view, methodName, arguments);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return result;
    }

    public static Object getFieldValue(Object object, String fieldName) {
        Object result = null;
        try {
            // getDeclaredField sees only fields declared on the runtime class, so a field
            // inherited from a superclass fails the lookup and null is returned.
            Field f = object.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            result = f.get(object);
        }
        catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return result;
    }

    public static Object setFieldValue(Object object, String fieldName, Object value) {
        // Returns a Boolean as Object: true only after set succeeds, false when the lookup or the
        // assignment throws.
        Boolean result = false;
        try {
            Field f = object.getClass().getDeclaredField(fieldName);
            f.setAccessible(true);
            f.set(object, value);
            result = true;
        }
        catch (Exception ex) {
            DebugLog.logException(ex);
        }
        return result;
    }

    /**
     * Uses the same post-and-wait sequence as MainThreadInvoker.invokeOnView and serves
     * invokeWithArg.
     */
    private static Object invokeOnMainThread(Method m, Object delegate, Object[] arguments, View view) {
        MainThreadInvoker invoker = new MainThreadInvoker(m, delegate, arguments);
        view.post(invoker);
        invoker.waitUntilDone();
        return invoker.getResult();
    }

    /**
     * Returns the first public method, including inherited ones, whose name matches and whose
     * parameters accept argTypes. Class.getMethods has no defined order, so when several overloads
     * match, which one is chosen is not fixed.
     */
    private static Method findMethod(Object delegate, String methodName, Class[] argTypes) {
        Method[] methods = delegate.getClass().getMethods();
        for (Method m : methods) {
            if (m.getName().equals(methodName) && isCompatible(m.getParameterTypes(), argTypes)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Lists fully qualified class names from the runtime class up through each superclass to
     * java.lang.Object; interfaces are not included.
     */
    public static ArrayList getClassHierarchy(Object obj) {
        ArrayList classNames = new ArrayList();
        Class currentClass = obj.getClass();
        while (currentClass != null) {
            classNames.add(currentClass.getName());
            currentClass = currentClass.getSuperclass();
        }
        return classNames;
    }

    /**
     * The counts must match, and each parameter type must be the same as or a supertype of the
     * argument class; for example, Object accepts String, but int does not accept Integer.
     */
    private static boolean isCompatible(Class[] methodTypes, Class[] arguments) {
        if (methodTypes.length == arguments.length)
        {
			for (int k = 0; k < methodTypes.length; k++) {
                if (!methodTypes[k].isAssignableFrom(arguments[k])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static Class[] getArgTypes(Object[] arguments) {
        return getArgTypes(arguments, false);
    }

    private static Class[] getArgTypes(Object[] arguments, boolean primitiveTypes) {
        Class[] argTypes = new Class[arguments.length];
        for (int j = 0; j < arguments.length; j++) {
            // Calls getClass on every argument, so each argument must be non-null.
            Class cl = arguments[j].getClass();
            if(primitiveTypes) {
                argTypes[j] = toPrimitive(cl);
            }
            else {
                argTypes[j] = cl;
            }
        }
        return argTypes;
    }

    private static Object invokeFallback(Object delegate, View view, String methodName, Object[] arguments) {
        Object result = null;

        try {
            // The first pass uses runtime classes with supertype matching, so foo(Object) or
            // foo(Number) accepts an Integer argument.
            Method m = findMethod(delegate, methodName, getArgTypes(arguments));
            // try primitive types now
            if (m == null) {
                // The second pass maps wrappers to primitives. With an Integer 5 argument,
                // foo(int) fails both getMethod and the first pass because int is not assignable
                // from Integer, and it matches here.
                m = findMethod(delegate, methodName, getPrimitiveArgTypes(arguments));
                if(m==null) {
                    // No match in either pass yields null without logging.
                    return null;
                }
            }

            // The original wrapper arguments are passed; Method.invoke unboxes them for primitive
            // parameters.
            result = MainThreadInvoker.invokeOnView(view, m, delegate, arguments);
        } catch (Exception ex2) {
            DebugLog.logException(ex2);
        }
        return result;
    }

    private static Class[] getPrimitiveArgTypes(Object[] arguments) {
        return getArgTypes(arguments, true);
    }
}
