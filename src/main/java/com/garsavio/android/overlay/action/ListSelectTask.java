/*
 * Scrolls a ListView so the item at the index sits at the top edge with zero offset, then finishes
 * the task.
 */
package com.garsavio.android.overlay.action;

import android.view.View;
import android.widget.ListView;

public class ListSelectTask extends ViewTask {
	int index; 
	
	public ListSelectTask(View target, int index) {
		super(target);
		this.index = index;
	}



	@Override
	public void run() {
		ListView lv = (ListView)target;
		
		if(lv != null)
			lv.setSelectionFromTop(index, 0);
		
		this.finish();
	}

}
