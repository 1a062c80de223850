/*
 * AsyncTask subclass whose background step only throws AbstractMethodError.
 */
package com.garsavio.android;

import android.os.AsyncTask;

public class BackgroundTask extends AsyncTask {

	@Override
	protected Object doInBackground(Object[] params) {
		throw new AbstractMethodError();
	}
}
