/*
 * Callback that takes a single URL string; WebViewHelper.runInBackground accepts one.
 */
package com.garsavio.android.webview;

public interface UrlCallback {
	void onResult(String url);
}
