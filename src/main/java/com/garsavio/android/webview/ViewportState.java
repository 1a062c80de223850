/*
 * Holds a web view's zoom scale and scroll offsets; the defaults mean unzoomed and unscrolled.
 */
package com.garsavio.android.webview;

public class ViewportState {
	public float scale = 1.0f;
	public float scrollX = 0.0f;
	public float scrollY = 0.0f;
}
