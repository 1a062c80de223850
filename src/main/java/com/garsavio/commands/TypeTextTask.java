/*
 * Runnable that TypeText submits for durations of 3000 or more; run makes the same press at
 * info.x, info.y for delay as the inline path.
 */
package com.garsavio.commands;

import com.garsavio.android.util.Bounds;

class TypeTextTask implements Runnable {
	Bounds info;
	int delay;
	final TypeText outer;

	public TypeTextTask(TypeText typeText, Bounds bounds, int delay) {
		this.outer = typeText;
		this.info = bounds;
		this.delay = delay;
	}

	@Override
	public void run() {
		android.a.InputInjector.press(info.x, info.y, delay);
	}
}
