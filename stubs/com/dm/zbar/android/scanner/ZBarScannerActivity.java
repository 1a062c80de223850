/*
 * Stand-in for the ZBar camera scanner (a device): there is no camera here, so it ends at once
 * with RESULT_CANCELED. The app's QR handling is reached with a RESULT_OK result carrying
 * SCAN_RESULT, as the camera would deliver it.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.os.Bundle;

public class ZBarScannerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
