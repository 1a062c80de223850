/*
 * Splash screen that reveals a second layout after three seconds and, after four, routes the user
 * to the next activity. Routing reads the "miWifiMovistar" preferences: with no "primeravez" key
 * it opens the welcome screen. Otherwise it disables other configured Wi-Fi networks, then chooses
 * among the network-selection screen, InicioActivity and MainActivity from the current SSID, the
 * router "modelo", the saved password and whether the saved MAC matches the access point's BSSID.
 * For "hgu" or "mitrastar" models an update dialog comes first and routing runs when it is
 * dismissed.
 */
package com.proyecto.avansis.miwifimovistar;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.proyecto.avansis.miwifimovistar.hito2.InicioActivity;
import com.garsavio.android.AutomationHost;

import java.util.List;

public class SplashScreenActivity extends FragmentActivity {
	private LinearLayout ll;
	private RelativeLayout ll2;
	private SharedPreferences prefs;
	private WifiManager wfm;
	
	/**
	 * Each branch starts exactly one activity and then finishes the splash, so it is not left on
	 * the back stack.
	 */
	private void navigateNext() {
		if (!prefs.contains("primeravez")) {
			Intent i = new Intent(SplashScreenActivity.this,
					AVBienvenidaActivity.class);

			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			startActivity(i);
			overridePendingTransition(0, 0);

			finish();
		} else {

			// Disables every configured network except the one currently connected and saves the
			// configuration; any exception is printed and routing still continues.
			try {
				WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
				int networkId = wifiManager.getConnectionInfo().getNetworkId();
				List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
				for (WifiConfiguration configuredNetwork : configuredNetworks) {
					String currentSSID = configuredNetwork.SSID.replaceAll(
							"^\"(.*)\"$", "$1");
					if (networkId != configuredNetwork.networkId) {
						wifiManager.disableNetwork(configuredNetwork.networkId);
					}
					Log.d("check", "removing wifi");
				}
				wifiManager.saveConfiguration();
			} catch (Exception e) { e.printStackTrace(); }
			
			// An empty SSID from WifiUtils sends the user to AVSeleccionaComparteTuRedActivity
			// instead of checking the router.
			if (WifiUtils.getCurrentSsid(SplashScreenActivity.this).equals("")) {
				
				// Leaves full-screen mode before the next activity appears.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				Intent i = new Intent().setClass(SplashScreenActivity.this,
						AVSeleccionaComparteTuRedActivity.class);
				startActivity(i);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();

			} else {

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// For "hgu" models, MainActivity or InicioActivity is reached only if
				// "connected_wifi_5ghz" exists and the quote-stripped SSID equals "ssid" or
				// "ssid5ghz"; otherwise InicioActivity opens.
				if (prefs.getString("modelo", "").contains("hgu")) {	
					if (prefs.contains("connected_wifi_5ghz") && (WifiUtils.getCurrentSsid(SplashScreenActivity.this)
							.replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid", ""))
							|| WifiUtils.getCurrentSsid(SplashScreenActivity.this)
							.replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid5ghz", "")))) {

						// Records which band the phone is on: matching "ssid" stores false,
						// matching "ssid5ghz" stores true, so a current "\"Casa_5G\"" with
						// ssid5ghz Casa_5G stores true.
						if (WifiUtils.getCurrentSsid(SplashScreenActivity.this)
								.replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid", ""))) {
							Editor e = prefs.edit();
							e.putBoolean("connected_wifi_5ghz", false);
							e.commit();	
						} else if (WifiUtils.getCurrentSsid(SplashScreenActivity.this)
								.replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid5ghz", ""))) {
							Editor e = prefs.edit();
							e.putBoolean("connected_wifi_5ghz", true);
							e.commit();	
						}

						// A non-empty saved "password_router" skips InicioActivity and opens
						// MainActivity.
						if (!prefs.getString("password_router", "").equals("")) {
							Intent i = new Intent().setClass(SplashScreenActivity.this,
									MainActivity.class);
							startActivity(i);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						} else {
							Intent i = new Intent().setClass(SplashScreenActivity.this,
									InicioActivity.class);
							startActivity(i);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
							finish();
						}
					} else {										
						Intent i = new Intent().setClass(SplashScreenActivity.this,
								InicioActivity.class);
						startActivity(i);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}

				} else {
					// For other models, the saved "mac" must equal the current BSSID ignoring
					// case; then the current SSID is stored as "ssid" before opening MainActivity.
					// wfm is set in onCreate before the timer starts.
					if (prefs.contains("password_router") && prefs.contains("mac") &&
							prefs.getString("mac", "").equalsIgnoreCase(wfm.getConnectionInfo().getBSSID())) {
						Editor e = prefs.edit();
						e.putString("ssid", WifiUtils.getCurrentSsid(SplashScreenActivity.this)
								.replaceAll("^\"(.*)\"$", "$1"));
						e.commit();					
						Intent i = new Intent().setClass(SplashScreenActivity.this,
								MainActivity.class);
						startActivity(i);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					} else {
						Intent i = new Intent().setClass(SplashScreenActivity.this,
								InicioActivity.class);
						startActivity(i);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}
				}
			}
		}
	}

	/**
	 * The store button tries a market: URI and falls back to the web store page when no app
	 * handles it. Any dismissal leads to navigateNext, so routing waits for the dialog.
	 */
	public void showUpdateDialog() {

		final Dialog dialog = new Dialog(SplashScreenActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.show();

		Button PlayStore = (Button) dialog.findViewById(R.id.btnPlayStore);
		
		PlayStore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.movistar.base"));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe) {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=com.movistar.base"));
					startActivity(intent);
				}
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				navigateNext();
			}
		});
	}
    
    /**
     * Kept in a field so onDestroy can cancel the routing timer.
     */
    private CountDownTimer nametimer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.splash_screen);
	
		StatsTracker.getInstance(SplashScreenActivity.this)
				.sendEvent("1");

		TextView textview1 = (TextView) findViewById(R.id.textView1);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/MovistarHeadline-Regular.otf");
		textview1.setTypeface(font);

		ll = (LinearLayout) findViewById(R.id.linearLayout1);
		ll2 = (RelativeLayout) findViewById(R.id.linearLayout2);

		// One-shot three-second timer whose onFinish fades in ll2; ticks are ignored.
		new CountDownTimer(3000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(
						SplashScreenActivity.this, android.R.anim.fade_in);
				ll2.startAnimation(myFadeInAnimation);
				ll2.setVisibility(View.VISIBLE);
			}

		}.start();

		// Fires one second after the reveal and chooses between the update dialog and direct
		// routing.
		nametimer = new CountDownTimer(4000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				if (prefs.getString("modelo", "").contains("hgu") || prefs.getString("modelo", "").contains("mitrastar")) {
					showUpdateDialog();
				} else {
					navigateNext();
				}
			}

		};

		// prefs and wfm are assigned before nametimer.start, so both are set by the time onFinish
		// reads them.
		prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);		
		wfm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wfm.startScan();
		nametimer.start();

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);
	}

	// A screen left before the routing fires routes nowhere.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		nametimer.cancel();
	}

	@Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}
}
