/*
 * Runnable that calls AutomationHost.resumeActivity for one activity on whichever thread runs it.
 */
package com.garsavio.android;

import android.app.Activity;

public class ResumeRunnable implements Runnable {

    Activity activity;

    public ResumeRunnable(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        AutomationHost.resumeActivity(activity);
    }
}
