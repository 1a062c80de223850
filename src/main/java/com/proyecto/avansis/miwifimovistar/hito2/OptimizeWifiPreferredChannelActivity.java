/*
 * Result screen shown after a Wi-Fi optimization. It displays the SSID stored under "ssid" in the
 * "miWifiMovistar" preferences followed by " optimizada.", and offers a help popup and Up
 * navigation.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.garsavio.android.AutomationHost;

public class OptimizeWifiPreferredChannelActivity extends FragmentActivity {
	
	private SharedPreferences preferences;
	

	/**
	 * Counts a click and shows a MovistarDialog with the help title and text for the optimized
	 * screen.
	 */
	public void PopupInformation(View view)
	{

		StatsTracker.getInstance(this).countClick();
		
		CharSequence title = getResources().getText(R.string.popup_optimized_title);
		CharSequence message = getResources().getText(R.string.popup_optimized_content);

		MovistarDialog msgBox = new MovistarDialog (OptimizeWifiPreferredChannelActivity.this, title, message, false, true);
		msgBox.show();

	}
	
	
	/**
	 * Key events go to AutomationHost first, then to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		AutomationHost.dispatchKeyEvent(keyEvent);
		return super.dispatchKeyEvent(keyEvent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimize_wifi_preferred_channel);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		preferences = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		TextView tv =(TextView) findViewById(R.id.OptimizeWifiPreferredChannelTextView1);
		String ssid = preferences.getString("ssid", "");
		// One pair of enclosing double quotes is stripped, so "\"Casa\"" shows as "Casa
		// optimizada."; with no stored SSID the text is just " optimizada.".
		ssid = ssid.replaceAll("^\"(.*)\"$", "$1");
		tv.setText(ssid + " optimizada.");
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();

			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Pause and resume are reported to AutomationHost after the framework calls.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    AutomationHost.pauseActivity(this);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    AutomationHost.startActivityTracking(this);
	}
}
