/*
 * Displays the activity_router_change_psk layout without a title bar; the feature is requested
 * before setContentView, as Android requires.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.proyecto.avansis.miwifimovistar.R;

public class RouterChangePskActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_router_change_psk);

	}
}
