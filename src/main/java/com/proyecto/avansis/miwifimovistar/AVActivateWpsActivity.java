/*
 * Shows and turns on WPS for either the main Wi-Fi or the 5 GHz one, as picked by the "is_5ghz"
 * extra. onResume reads the band, SSID and stored encryption from the "miWifiMovistar"
 * preferences, and enables the WPS box only for "WPA MIXTO" or "WPA AES". Ticking the box starts a
 * 120-second WpsCountdownTimer on the UI thread and a worker thread that sends a RouterClient
 * request with that band's password and index. Static band flags, the static timer and static view
 * references are shared across instances. That lets the countdown drive whichever band screen is
 * in front, and a failure or the timer's end clears both flags.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class AVActivateWpsActivity extends Activity {

	/**
	 * Static, so the timer and the worker thread read the band of the screen resumed last. Set in
	 * onResume from "is_5ghz", default false.
	 */
	private static boolean is5ghz = false;
	private WifiManager wifiManager;
	private ImageView iconView;
	/**
	 * Assigned in onCreate and onResume and used by the timer. It therefore points at the views of
	 * the most recently resumed screen.
	 */
	private static CheckBox wpsCheckBox;
	private static TextView statusText;
	private SharedPreferences preferences;
	/**
	 * "0" for the main band and "1" for 5 GHz, sent as the second element of RouterClient's string
	 * array.
	 */
	private String bandIndex = "0";
	
	/**
	 * Set by the worker thread and cleared by onFinish or by a failure. Being static, a screen
	 * opened for the other band sees it and warns the user.
	 */
	public static boolean wpsActiveMain = false;
	public static boolean wpsActive5ghz = false;
	
	/**
	 * Vamos a la pantalla de configurar tu red
	 * */
	public void ChangeSecurityLevel(View v) {
		StatsTracker.getInstance(this).countClick();
		Intent intent = new Intent(this, AVConfiguraTuRedActivity.class);
		intent.putExtra("is_5ghz", is5ghz);
		startActivity(intent);
	}
	
	/**
	 * Muestro el popup de información del WPS
	 * */
	public void PopupInformation(View v) {
		StatsTracker.getInstance(this).countClick();
		CharSequence titulo = getResources().getText(R.string.popup_info_wps_title);
		CharSequence contenido = getResources().getText(R.string.popup_info_wps_content);
		MovistarDialog dialog = new MovistarDialog(this, titulo, R.drawable.activarwps_wps_90x90, contenido, false, true);
		dialog.show();
	}

	//Added to support underlying automation engine
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Only the activateWps box is handled, and only its ticking. While WPS runs the box is not
	 * clickable, so it can't be unticked by hand.
	 */
	public void onCheckboxClicked(View view) {
		final boolean isChecked = ((CheckBox) view).isChecked();
		switch (((CheckBox) view).getId()) {
		case R.id.activateWps:
			// A stored "modelo" containing "amper" in any case only shows a toast; no timer or
			// router request is started.
			if (preferences.getString("modelo", "").toLowerCase().contains("amper")) {
				Toast.makeText(this,
						"La funcionalidad no está disponible para este router.",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (isChecked) {
				try {
					// An empty current SSID counts as having no Wi-Fi connection. The thrown
					// exception goes to the outer catch before the box is locked.
					if (WifiUtils.getCurrentSsid(this).equals(""))
						throw new NullPointerException();
					StatsTracker.getInstance(this).countClick();
					// Iniciamos el thread de la cuenta atrás
					countdownTimer = new WpsCountdownTimer(120000, 1000);
					countdownTimer.start();
					((CheckBox) view).setClickable(false);
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.snackbar,
							(ViewGroup) findViewById(R.id.toast_layout_root));
					TextView text = (TextView) layout.findViewById(R.id.text);
					text.setText("WPS activado");
					Toast toast = new Toast(getApplicationContext());
					toast.setGravity(Gravity.BOTTOM,
							0, 50);
					toast.setDuration(Toast.LENGTH_LONG);
					toast.setView(layout);
					toast.show();
					// Iniciamos otro thread para la conexión con el router
					new Thread(new Runnable() {
						public void run() {
							try {
								if (!is5ghz) {
									AVActivateWpsActivity.wpsActiveMain = true;
									// For the main band the request type depends on "cifrado":
									// "WPA MIXTO" uses 1, while "WPA AES" and "WPA NUEVO" use 8.
									// With any other value no request is sent, but the flag stays
									// set.
									if (preferences.getString("cifrado", "").equals("WPA MIXTO")) {
										if (WifiUtils.getCurrentSsid(AVActivateWpsActivity.this).equals(""))
											throw new NullPointerException();
										new RouterClient(AVActivateWpsActivity.this, 1, new String[]{preferences.getString("password1", ""), bandIndex});
									} else {
										if (preferences.getString("cifrado", "").equals("WPA AES")) {
											if (WifiUtils.getCurrentSsid(AVActivateWpsActivity.this).equals(""))
												throw new NullPointerException();
											new RouterClient(AVActivateWpsActivity.this, 8, new String[]{preferences.getString("password1", ""), bandIndex});
										} else {
											if (preferences.getString("cifrado", "").equals("WPA NUEVO")) {
												if (WifiUtils.getCurrentSsid(AVActivateWpsActivity.this).equals(""))
													throw new NullPointerException();
												new RouterClient(AVActivateWpsActivity.this, 8, new String[]{preferences.getString("password1", ""), bandIndex});
											}
										}
									}
								} else {
									// The 5 GHz band takes the same path with "cifrado5ghz" and
									// "password5ghz", but only MIXTO and AES send a request.
									AVActivateWpsActivity.wpsActive5ghz = true;
									if (preferences.getString("cifrado5ghz", "").equals("WPA MIXTO")) {
										if (WifiUtils.getCurrentSsid(AVActivateWpsActivity.this).equals(""))
											throw new NullPointerException();
										new RouterClient(AVActivateWpsActivity.this, 1, new String[]{preferences.getString("password5ghz", ""), bandIndex});
									} else {
										if (preferences.getString("cifrado5ghz", "").equals("WPA AES")) {
											if (WifiUtils.getCurrentSsid(AVActivateWpsActivity.this).equals(""))
												throw new NullPointerException();
											new RouterClient(AVActivateWpsActivity.this, 8, new String[]{preferences.getString("password5ghz", ""), bandIndex});
										}
									}
								}
								// Holds the worker for the same two minutes as the countdown.
								Thread.sleep(120000);
								runOnUiThread(new Runnable() {
									public void run() {
									}
								});
							} catch (Exception e1) {
								// Any exception here, including from RouterClient, clears both
								// band flags, unlocks the box and stops the countdown.
								runOnUiThread(new Runnable() {
								    public void run() {
								    	Toast.makeText(AVActivateWpsActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
								    }
								});
								// Runs on the UI thread because it touches the box, the timer and
								// the shared status view.
								runOnUiThread(new Runnable() {
								    public void run() {
								    	LayoutInflater inflater = getLayoutInflater();
								    	View layout = inflater.inflate(R.layout.snackbar, (ViewGroup) findViewById(R.id.toast_layout_root));
								    	TextView text = (TextView) layout.findViewById(R.id.text);
								    	text.setText("WPS desactivado");
								    	Toast toast = new Toast(getApplicationContext());
								    	toast.setGravity(Gravity.BOTTOM, 0, 50);
								    	toast.setDuration(Toast.LENGTH_LONG);
								    	toast.setView(layout);
								    	toast.show();
								    	((CheckBox) view).setClickable(true);
										((CheckBox) view).setChecked(false);
										// This cancels the static timer, which is the one from the
										// latest activation. Without it, onTick would keep the box
										// ticked and locked.
										countdownTimer.cancel();
										statusText.setText("WPS desactivado");
										AVActivateWpsActivity.wpsActiveMain = false;
										AVActivateWpsActivity.wpsActive5ghz = false;
								    }
								});
							}
						}
					}).start();
				} catch (Exception e) {
					// Si no hay conexión a tu router marcamos el WPS como desactivado
					e.printStackTrace();
					// Here the box was never locked, so only unticking it and clearing both flags
					// is needed.
					runOnUiThread(new Runnable() {
				    public void run() {
				    	((CheckBox) view).setChecked(false);
				    	Toast.makeText(AVActivateWpsActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
				    	AVActivateWpsActivity.wpsActiveMain = false;
						AVActivateWpsActivity.wpsActive5ghz = false;
				    }
					});
				}
			}
			break;
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Fixing portrait stops rotation from recreating the screen while the countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_activate_wps);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// These are assigned again in onResume, because the timer must reach the views of the
		// screen in front.
		wpsCheckBox = (CheckBox) findViewById(R.id.activateWps);
		statusText = (TextView) findViewById(R.id.textview);
	}

	// Este método cierra la pantalla al pulsar el botón <- de la parte superior izquierda
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // The up arrow behaves the same as the back button.
	        onBackPressed();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);
		// The countdown updates the views of the screen in front.
		wpsCheckBox = (CheckBox) findViewById(R.id.activateWps);
		statusText = (TextView) findViewById(R.id.textview);
        // The band is read again on every resume, so the static is5ghz follows the screen
        // currently shown.
        is5ghz = getIntent().getBooleanExtra("is_5ghz", false);
        preferences = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
        if (is5ghz) {
        	((TextView) findViewById(R.id.ssid)).setText(preferences.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1"));
        	bandIndex = "1";
        } else {
        	((TextView) findViewById(R.id.ssid)).setText(preferences.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1"));
        	bandIndex = "0";
        }
        iconView = (ImageView) findViewById(R.id.icon);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // WPS is offered only when the stored value is exactly "WPA MIXTO" or "WPA AES". Otherwise
        // the message and button1 are shown and the box is disabled.
        if (!is5ghz) {
        	if (preferences.getString("cifrado", "").equals("WPA MIXTO")
        			|| preferences.getString("cifrado", "").equals("WPA AES")) {
        		findViewById(R.id.mensaje).setVisibility(View.GONE);
        		findViewById(R.id.button1).setVisibility(View.GONE);
        		findViewById(R.id.activateWps).setEnabled(true);
    			statusText.setText("WPS desactivado");
        	} else {
        		findViewById(R.id.mensaje).setVisibility(View.VISIBLE);
        		findViewById(R.id.button1).setVisibility(View.VISIBLE);
        		findViewById(R.id.activateWps).setEnabled(false);
        		statusText.setText("WPS no disponible");
        	}
        } else {
        	// Ponemos el nombre de la red y el icono de la wifiplus
        	iconView.setImageResource(R.drawable.wifiplus120);
        	((TextView) findViewById(R.id.textView1)).setText("WifiPlus");
        	if (preferences.getString("cifrado5ghz", "").equals("WPA MIXTO")
        			|| preferences.getString("cifrado5ghz", "").equals("WPA AES")) {
        		findViewById(R.id.mensaje).setVisibility(View.GONE);
        		findViewById(R.id.button1).setVisibility(View.GONE);
        		findViewById(R.id.activateWps).setEnabled(true);
    			statusText.setText("WPS desactivado");
        	} else {
        		findViewById(R.id.mensaje).setVisibility(View.VISIBLE);
        		findViewById(R.id.button1).setVisibility(View.VISIBLE);
        		// Only the 5 GHz screen gives button1 a listener here; it opens the configuration
        		// screen for 5 GHz.
        		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						StatsTracker.getInstance(AVActivateWpsActivity.this).countClick();
						Intent intent = new Intent(AVActivateWpsActivity.this, AVConfiguraTuRedActivity.class);
						intent.putExtra("is_5ghz", true);
						startActivity(intent);
					}
        		});
        		findViewById(R.id.activateWps).setEnabled(false);
        		statusText.setText("WPS no disponible");
        	}
        }
        // Avisamos si está activado el WPS en la otra WiFi
        if (!is5ghz && wpsActive5ghz) {
        	LayoutInflater inflater = getLayoutInflater();
	    	View layout = inflater.inflate(R.layout.snackbar, (ViewGroup) findViewById(R.id.toast_layout_root));
	    	TextView text = (TextView) layout.findViewById(R.id.text);
	    	text.setText("Por favor espera a que se desactive el WPS en tu otra Wifi");
	    	Toast toast = new Toast(getApplicationContext());
	    	toast.setGravity(Gravity.BOTTOM, 0, 50);
	    	toast.setDuration(Toast.LENGTH_LONG);
	    	toast.setView(layout);
	    	toast.show();
        } else {
            // While the other band is still marked active, onTick keeps this screen's box unticked
            // and locked until onFinish clears the flags.
            if (is5ghz && wpsActiveMain) {
            	LayoutInflater inflater = getLayoutInflater();
    	    	View layout = inflater.inflate(R.layout.snackbar, (ViewGroup) findViewById(R.id.toast_layout_root));
    	    	TextView text = (TextView) layout.findViewById(R.id.text);
    	    	text.setText("Por favor espera a que se desactive el WPS en tu otra Wifi");
    	    	Toast toast = new Toast(getApplicationContext());
    	    	toast.setGravity(Gravity.BOTTOM, 0, 50);
    	    	toast.setDuration(Toast.LENGTH_LONG);
    	    	toast.setView(layout);
    	    	toast.show();
            }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Its callbacks run on the UI thread that started it and write to the static view references.
	 * They therefore update whichever screen resumed last.
	 */
	public class WpsCountdownTimer extends CountDownTimer {

	    public WpsCountdownTimer(long startTime, long interval) {
	        super(startTime, interval);
	    }

	    @Override
	    public void onFinish() {
		    // Clears both band flags whichever band started the countdown, which ends the
		    // other-band lockout as well.
		    statusText.setText("WPS desactivado");
		    LayoutInflater inflater = getLayoutInflater();
	    	View layout = inflater.inflate(R.layout.snackbar, (ViewGroup) findViewById(R.id.toast_layout_root));
	    	TextView text = (TextView) layout.findViewById(R.id.text);
	    	text.setText("WPS desactivado");
	    	Toast toast = new Toast(getApplicationContext());
	    	toast.setGravity(Gravity.BOTTOM, 0, 50);
	    	toast.setDuration(Toast.LENGTH_LONG);
	    	toast.setView(layout);
	    	toast.show();
		    wpsCheckBox.setClickable(true);
			wpsCheckBox.setChecked(false);
			statusText.setText("WPS desactivado");
			AVActivateWpsActivity.wpsActiveMain = false;
			AVActivateWpsActivity.wpsActive5ghz = false;
	    }

	    @Override
	    @SuppressLint("NewApi")
	    public void onTick(long millisUntilFinished) {
	    	// Formato de hora
	        String hms = String.format("%02d:%02d",
	                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
	                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
	                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
	                	TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
	        // Mostramos la cuenta atrás si está activo y falta tiempo por acabar
	        if (!is5ghz && wpsActiveMain) {
				wpsCheckBox.setChecked(true);
	        	wpsCheckBox.setClickable(false);
				statusText.setText("WPS activado" + " (" + hms +")");
			} else if (!is5ghz && wpsActive5ghz) {
				wpsCheckBox.setChecked(false);
	        	wpsCheckBox.setClickable(false);
			    statusText.setText("WPS desactivado");
			} else if (is5ghz && wpsActiveMain) {
				wpsCheckBox.setChecked(false);
	        	wpsCheckBox.setClickable(false);
			    statusText.setText("WPS desactivado");
			} else if (is5ghz && wpsActive5ghz) {
				wpsCheckBox.setChecked(true);
	        	wpsCheckBox.setClickable(false);
				statusText.setText("WPS activado" + " (" + hms +")");
			}
	    }
	}

	/**
	 * Static and replaced on every activation. A failed activation cancels it.
	 */
	static public WpsCountdownTimer countdownTimer;
}
