/*
 * Scrolls a view when run: with smooth false it moves to absolute x, y; with smooth true it shifts
 * by x, y.
 */
package com.garsavio.android.overlay.action;

import android.view.View;

public class ScrollTask extends ViewTask {
		
	int x,y;
	View view;
	boolean smooth = false;
	
	protected ScrollTask(View view, int x, int y, boolean smooth) {
		super(view);
		this.x = x;
		this.y =y;
		this.view = view;
		this.smooth = smooth;
	}
	
	

	@Override
	public void run() {
		if(!smooth)
			view.scrollTo(x, y);
		else
			view.scrollBy(x,y);
		
		this.finish();
	}

}
