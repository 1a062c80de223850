/*
 * Monitors implement snapshot to record a view's state and compare to detect and report a change.
 */
package com.garsavio.android.watch;

import android.view.View;

public interface ViewStateMonitor {
	void snapshot(View view);
	void compare(View oldView);
}
