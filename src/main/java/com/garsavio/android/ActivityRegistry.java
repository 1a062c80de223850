/*
 * Keeps weak references to activities, so being registered never keeps an activity alive, and
 * reports which ones are still live. AutomationHost adds each tracked activity and reads the live
 * list. On shutdown it calls closeAll before killing the process.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.util.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityRegistry {

    /**
     * Holds WeakReference entries; cleared ones stay in the list until closeAll empties it.
     */
    private List activities = new ArrayList();

    private boolean contains(Activity activity) {
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            WeakReference reference = (WeakReference) iter.next();
            // A cleared reference yields null, which never equals a real activity, so it counts as
            // no match.
            if (activity.equals(reference.get())) {
                return true;
            }
        }
        return false;
    }

    public void closeAll() {
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            WeakReference reference = (WeakReference) iter.next();
            Activity activity = (Activity) reference.get();
            if (activity != null && !activity.isFinishing()) {
                DebugLog.logInfo("Closing " + activity.toString(), 5);
                activity.finish();
            }
        }
        // The list is emptied, including entries that were skipped because they were cleared or
        // already finishing.
        activities.clear();
    }

    public void add(Activity activity) {
        if (!contains(activity)) {
            activities.add(new WeakReference(activity));
        }
    }

    public List getActivities() {
        final List result = new ArrayList();
        for (Iterator iter = activities.iterator(); iter.hasNext();) {
            WeakReference reference = (WeakReference) iter.next();
            Activity activity = (Activity) reference.get();
            if (activity != null && !activity.isFinishing()) {
                result.add(activity);
            }
        }
        return result;
    }
}
