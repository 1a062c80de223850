/*
 * Sets a SeekBar's progress when run. The constructor floors the double, so 4.9 becomes 4 and -0.5
 * becomes -1.
 */
package com.garsavio.android.overlay.action;

import android.view.View;
import android.widget.SeekBar;

public class SeekBarTask extends ViewTask {
	Integer progress;
	public SeekBarTask(View target, Double progress) {
		super(target);
		this.progress = (int) Math.floor(progress);
	}


	@Override
	public void run() {
		SeekBar sb = (SeekBar)target;
		if(sb != null)
			sb.setProgress(progress);
		
		this.finish();
	}
}
