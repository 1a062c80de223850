/*
 * Shows a router-security information screen with the window title feature removed, then fills the
 * window from its single layout resource.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.proyecto.avansis.miwifimovistar.R;

public class RouterInformationSecurityActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_router_information_security);
	}

}
