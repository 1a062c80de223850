/*
 * Shows the message as a long toast through the activity's application context.
 * ActivityNode.showToast posts it to a window view so it runs on that view's thread. Any exception
 * while showing it is ignored.
 */
package com.garsavio.android.overlay;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    
    String message;
    
    public ToastRunnable(ActivityNode parent, String messageText) {
        this.parent = parent;
        message = messageText;
    }
    
    @Override
    public void run() {
            try {
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(parent.activity.getApplicationContext(), message, duration);
				toast.show();
			} catch (Exception e) {
			}
    }

    final ActivityNode parent;

}
