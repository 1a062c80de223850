/*
 * Replaces the target TextView's text with the stored string when run, then calls finish.
 */
package com.garsavio.android.overlay.action;

import android.view.View;
import android.widget.TextView;

/**
 * ViewPostTask that handles text value changes.
 *
 */
public class TextTask extends ViewTask {
	String text;

	public TextTask(View target, String text) {
		super(target);
		this.text = text;
	}


	@Override
	public void run() {
		((TextView)target).setText(text);
		this.finish();
	}
}
