/*
 * A welcome splash. It stores "primeravez" as true in the "miWifiMovistar" preferences and sets a
 * custom font on the title. After a one-second CountDownTimer and a further one-second
 * postDelayed, it opens TutorialActivity with "from_welcome" and finishes itself with a fade. Key
 * events, pauses and resumes are reported to AutomationHost.
 */
package com.proyecto.avansis.miwifimovistar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;
import com.garsavio.android.AutomationHost;

public class AVBienvenidaActivity extends FragmentActivity{

	private SharedPreferences preferences;

	//Added to support underlying automation engine
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
	   // Each key event goes to the automation host first; the result returned is still the normal
	   // dispatch result.
	   AutomationHost.dispatchKeyEvent(event);

	   return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
        
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_bienvenido);
		
		preferences = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean("primeravez", true);
		// commit writes synchronously, so the flag is stored before the tutorial starts.
		preferencesEditor.commit();
		
		final ImageView logo = (ImageView) findViewById(R.id.imageView4);
		final ImageView bgImage = (ImageView) findViewById(R.id.imageView2);
		
		final TextView tv = (TextView) findViewById(R.id.textView1);

		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/MovistarHeadline-Regular.otf");
		tv.setTypeface(font);
		
		// Total and interval are both 1000 ms, so onTick does nothing and onFinish comes after
		// about one second. The extra delay below makes about two seconds before the tutorial
		// opens.
		CountDownTimer timer = new CountDownTimer(1000, 1000){

			@Override
			public void onFinish() {
				logo.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	// Takes the window out of full-screen before the transition starts.
		            	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		            	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		            	Intent i = new Intent(AVBienvenidaActivity.this, TutorialActivity.class);
		            	i.putExtra("from_welcome", true);
		            	startActivity(i);
		            	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						// Finishing removes the splash, so going back from the tutorial doesn't
						// return here.
						finish();
		            }
		        }, 1000);
			}
			@Override
			public void onTick(long arg0) {
				
			}
			
		}.start();

	}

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
