/*
 * Selects an adapter item by index when run, skipping indexes at or past the item count, then
 * finishes the task.
 */
package com.garsavio.android.overlay.action;

import android.view.View;
import android.widget.AdapterView;

public class AdapterSelectTask extends ViewTask {
	Integer index; 
	public AdapterSelectTask(View target, Integer index) {
		super(target);
		this.index = index;
	}

	@Override
	public void run() {
		AdapterView av = (AdapterView)target;
		if(av.getCount() > index)
			av.setSelection(index);
		
		this.finish();

	}
}
