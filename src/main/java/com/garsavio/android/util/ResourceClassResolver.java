package com.garsavio.android.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ResourceClassResolver{
    //Locates a nested R class by trying, in order, the package from the "RIdClass" manifest entry,
    //the package of the app and the package from the "OriginalPackageName" manifest entry.
    public static Class findRClass(Activity activity, String className) {
        //First check for the identifier class name from the package manifest
        Class res = loadNestedClass(getRIdClassName(activity), className);
        //Then check the currently loaded package
        if (res == null) {
            res = loadNestedClass(activity.getPackageName(), className);
        }
        //Then check for the original package
        if (res == null) {
            res = loadNestedClass(getOriginalPackageName(activity), className);
        }
        return res;
    }

    /**
     * Any loading failure yields null, so findRClass can move on to the next package.
     */
    private static Class loadClassByName(String name) {
        Class res = null;
        try {
            res = Class.forName(name);
        } catch (Exception ex) { }
        return res;
    }

    private static Class loadNestedClass(String packageName, String className) {
        // A missing manifest entry gives a null package, which is skipped.
        if(packageName == null || className == null){
            return null;
        }
        return loadClassByName(buildRClassName(packageName, className));
    }

    private static String getOriginalPackageName(Activity activity) {
        return readMetaDataString(activity, "OriginalPackageName");
    }

    private static String getRIdClassName(Activity activity) {
        return readMetaDataString(activity, "RIdClass");
    }

    /**
     * Returns null when there is no meta-data, the key is absent or the lookup throws. Non-string
     * values are converted with toString.
     */
    private static String readMetaDataString(Activity activity, String key){
        String result = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            if(ai.metaData != null) {
                if(ai.metaData.containsKey(key)){
                    result = ai.metaData.get(key).toString();
                }
            }
        } catch(Exception ex) {}
        return result;
    }

    /**
     * Accepts a package or an R class name: "com.app" and "com.app.R" with "id" both give
     * "com.app.R$id".
     */
    private static String buildRClassName(String packageName, String className) {
        return packageName.endsWith(".R") ?
                (packageName + "$" + className) : (packageName + ".R$" + className);
    }
}
