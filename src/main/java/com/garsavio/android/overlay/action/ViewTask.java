/*
 * Base for posted tasks that act on one target view given at construction.
 */
package com.garsavio.android.overlay.action;

import android.view.View;

import com.garsavio.util.ViewPostTask;

public abstract class ViewTask extends ViewPostTask {

	View target = null;
	
	public ViewTask(View target) {
		this.target = target;
	}


}
