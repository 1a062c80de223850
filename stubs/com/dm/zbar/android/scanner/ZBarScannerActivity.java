/*
 * Stand-in for the ZBar camera scanner (a device): the user gives what the camera reads in a text
 * field, and the button finishes with RESULT_OK and that text as SCAN_RESULT. BACK finishes with
 * RESULT_CANCELED, as on the scanner.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ZBarScannerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText read = new EditText(this);
		Button scan = new Button(this);
		scan.setText("Escanear");
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", read.getText().toString()));
				finish();
			}
		});
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(read);
		layout.addView(scan);
		setContentView(layout);
	}
}
