/*
 * Drives the main screen, which shows the Wi-Fi name and key stored for one or two router radios
 * and lets the user change them, share them or open related screens. Values come from the app's
 * private SharedPreferences. onCreate builds the drawer and a ViewPager whose pages read those
 * preferences, and may start a background RouterClient reload; onResume then fills the cards and
 * decides whether to offer the 5 GHz popup. An SSID or key change goes from a dialog through
 * applySsid or applyPassword on a worker thread, which calls RouterClient, writes preferences and
 * passes a WifiStateReceiver to WifiUtils.reconnectWifi; once the phone is back on Wi-Fi, that
 * receiver refreshes the pager. The dialogs share the dialogView, ssidDialog, progressDialog and
 * encryptionIndex fields, so each new dialog replaces the state the previous one left there.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.jwetherell.quick_response_code.EncoderActivity;
import com.proyecto.avansis.miwifimovistar.conexiones.lists.RouterSecurityAdapter;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.hito2.InicioActivity;
import com.proyecto.avansis.miwifimovistar.hito2.OptimizeWifiActivity;
import com.proyecto.avansis.miwifimovistar.hito2.TutorialActivity;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

/**
 * Public methods taking a single View are click targets for the layout's buttons; each one counts
 * the click through StatsTracker and opens a dialog or another activity.
 */
public class MainActivity extends Activity {
	
	/**
	 * Set in onCreate; onBackPressed uses drawerList.isShown() to decide whether back closes the
	 * drawer or leaves the screen.
	 */
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Assigned in onCreate and used by the receivers and by the 5 GHz popup thread in onResume, so
	 * those paths depend on onCreate having run first.
	 */
	private WifiManager wifiManager;
	
	/**
	 * One shared slot for every blocking progress dialog: router reload, SSID change, key change
	 * and 5 GHz connect. Each new operation overwrites it, and the receivers dismiss whatever
	 * dialog it holds at that moment.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Gates the change, share, configure, WPS and optimise handlers; while false their buttons do
	 * nothing apart from the click counting done before the check.
	 */
	private boolean changesEnabled = true;

	/**
	 * Root view of the most recently inflated SSID or key dialog. showStrength, applySsid,
	 * applyPassword and showEncryptionDialog all look up their widgets in it.
	 */
	private android.view.View dialogView;

	/**
	 * Holds either the SSID dialog or the key dialog, whichever opened last; WifiStateReceiver
	 * dismisses it after a successful reconnect.
	 */
	private AlertDialog ssidDialog;

	/**
	 * Indexed directly by encryptionIndex: 0 WPA2/AES, 1 mixed WPA, 2 WEP, 3 open. The same order
	 * is used for the cipher labels that applyPassword stores and showPskDialog parses.
	 */
	private String[] encryptionNames = { "Muy alto (WPA2-PSK / AES)",
			"Alto (WPA2 / WPA-PSK)", "Bajo (WEP) No recomendado",
			"Muy bajo (abierto) No recomendado" };

	/**
	 * Two-item list for the second radio. Its position 1 (open) is mapped to encryptionIndex 3 in
	 * showEncryptionDialog, so the indexes stay aligned with encryptionNames.
	 */
	private String[] encryptionNames5ghz = { "Muy alto (WPA2-PSK / AES)",
			"Muy bajo (abierto) No recomendado" };

	/**
	 * The current choice in the key dialog, from 0 to 3 as in encryptionNames. showPskDialog seeds
	 * it from stored preferences, showEncryptionDialog changes it, and applyPassword reads it on a
	 * worker thread.
	 */
	private int encryptionIndex;

	private AlertDialog securityDialog;

	/**
	 * Package-private so RouterPagerAdapter can read it through activity.prefs. It is assigned in
	 * onCreate before the pager adapter is attached, because getCount and instantiateItem read it.
	 */
	SharedPreferences prefs;
	/**
	 * Comes from the launching intent extra and defaults to true. onResume clears it after showing
	 * the 5 GHz popup, so this activity instance shows the popup at most once.
	 */
	private boolean showWifiPopup =true;
	private boolean popupShown =false;
	private int selectedIndex =-1;

	// Acorta la cadena a len - 1 caracteres y añade puntos suspensivos
	public static String truncate(String str, int len) {
	        // Keeps the first len - 1 characters and then appends three dots. With len 39, a
	        // 50-character string becomes 38 characters plus "...", 41 in total. substring throws
	        // if str is shorter than len - 1, which is why callers check the length first.
	        return str.substring(0, len - 1) + "...";
	}
	
	/**
	 * Supplies one page per radio: page 0 shows the "ssid"/"password1" pair and page 1 the
	 * "ssid5ghz"/"password5ghz" pair. The activity field and both two-slot arrays are assigned in
	 * onCreate before setAdapter; the methods below throw without them.
	 */
	private class RouterPagerAdapter extends PagerAdapter {
		MainActivity activity;
		private TextView ssidViews[];
		private TextView passwordViews[];

		@Override
		public int getCount() {
			// Two pages only when the stored model, lowercased, contains "hgu"; any other model,
			// or no stored model, gives a single page.
			if (activity.prefs.getString("modelo","").toLowerCase().contains("hgu")) {
				return 2;
			}
			else {
				return 1;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout layout = null;
			// Each call inflates the whole activity_main layout and keeps only the LinearLayout
			// for the requested page; the rest of the inflated tree is discarded.
			View view = activity.getLayoutInflater().inflate(
					R.layout.activity_main, null);
			if (position == 0) {
				layout = (LinearLayout) view.findViewById(R.id.linearLayout1);
				// The TextViews from the first instantiation are cached and never replaced, and
				// setSsid, setPassword, getSsid and getPassword all go through the cached ones.
				if (ssidViews[0] == null) ssidViews[0] = (TextView) view.findViewById(R.id.textView3);
				if (passwordViews[0] == null) passwordViews[0] = (TextView) view.findViewById(R.id.textView4);
				// The regex removes one pair of surrounding double quotes, as Android reports
				// configured SSIDs in quotes: "\"Casa\"" becomes "Casa", and an unquoted name is
				// left unchanged. Without a stored "ssid", the SSID the phone is currently on is
				// shown.
				if (activity.prefs.contains("ssid"))
					ssidViews[0].setText(activity.prefs.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1"));
				else
					ssidViews[0].setText(WifiUtils.getCurrentSsid(activity).replaceAll("^\"(.*)\"$", "$1"));
				if (activity.prefs.contains("password1"))
					passwordViews[0].setText(activity.prefs.getString("password1", ""));
				else
					passwordViews[0].setText("");
			} 
			else if (position == 1) {
				layout = (LinearLayout) view.findViewById(R.id.LinearLayout03);
				if (ssidViews[1] == null) ssidViews[1] = (TextView) view.findViewById(R.id.TextView04);
				if (passwordViews[1] == null) passwordViews[1] = (TextView) view.findViewById(R.id.TextView03);
				// Unlike page 0, there is no fallback here: when a key is missing, the view keeps
				// the text from the layout.
				if (activity.prefs.contains("ssid5ghz"))
					ssidViews[1].setText(activity.prefs.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1"));
				if (activity.prefs.contains("password5ghz"))
					passwordViews[1].setText(activity.prefs.getString("password5ghz", ""));
			}
			// The chosen layout may be hidden in the inflated XML. A view can have only one
			// parent, so it is detached from the throwaway inflated tree before it is added to the
			// pager container.
			layout.setVisibility(View.VISIBLE);
			if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
			container.addView(layout);
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page key returned by instantiateItem is the layout itself, so removing that
			// object removes the page.
			container.removeView((LinearLayout) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check that matches instantiateItem returning the page view as its key.
			return view == object;
		}

		public void setSsid(String ssid, int i) {
			// Null-guarded, so a call for a page that has not been instantiated yet is silently
			// ignored.
			if (ssidViews[i] != null) ssidViews[i].setText(ssid);
		}

		public void setPassword(String password, int i) {
			if (passwordViews[i] != null) passwordViews[i].setText(password);
		}

		public String getSsid(int i) {
			// No null guard: page i must have been instantiated, otherwise this throws a
			// NullPointerException.
			return ssidViews[i].getText().toString();
		}

		public String getPassword(int i) {
			return passwordViews[i].getText().toString();
		}
	}

	/**
	 * Maps a score from WifiUtils.passwordStrength to a label and background colour in the
	 * strength view of dialogView. 0 and 1 both show low in red, 2 medium in amber and 3 high in
	 * green; any other value leaves the view as it was.
	 */
	private void showStrength(int strength) {
		TextView strengthView = (TextView) dialogView.findViewById(R.id.textView4);
		switch (strength) {
		case 0:
			strengthView.setText("Bajo");
			strengthView.setBackgroundResource(R.color.info_red_movistar);
			break;
		case 1:
			strengthView.setText("Bajo");
			strengthView.setBackgroundResource(R.color.info_red_movistar);
			break;
		case 2:
			strengthView.setText("Medio");
			strengthView.setBackgroundResource(R.color.info_amber_movistar);
			break;
		case 3:
			strengthView.setText("Alto");
			strengthView
					.setBackgroundResource(R.color.info_green_movistar);
			break;
		}
	}

	/**
	 * WifiにコネクトしたあとにBroadcast受け取るクラス。
	 */
	private class WifiStateReceiver extends BroadcastReceiver {
		/**
		 * Handles a Wi-Fi state broadcast after an SSID or key change; the instance is handed to
		 * WifiUtils.reconnectWifi. It reads the supplicant state from wifiManager rather than from
		 * the intent, and states other than COMPLETED are only logged.
		 */
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.d("check", "checking wifi state...");
			WifiInfo current = wifiManager.getConnectionInfo();
			SupplicantState supplicant = current.getSupplicantState();
			Log.d("check", "supplicant state: " + supplicant);
			if (supplicant.equals(SupplicantState.COMPLETED)) {
				Log.d("check", "wifi enabled and conected");
				// COMPLETED can arrive before the phone has a usable connection, so a worker
				// thread polls WifiUtils.isWifiConnected until it reports true, then moves to the
				// UI thread for the view work.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The empty loop body spins the worker thread with no delay and no timeout
						// until the connection is up.
						do {
						} while (!WifiUtils.isWifiConnected(context));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both dialogs are dismissed here: the progress dialog shown by
								// applySsid or applyPassword, and the SSID or key dialog still
								// held in ssidDialog.
								progressDialog.dismiss();
								ssidDialog.dismiss();
								RouterPagerAdapter adapter = (RouterPagerAdapter) ((ViewPager) findViewById(R.id.viewPager)).getAdapter();
								// Pushes the values the apply methods just committed into the
								// pager's cached views; the 5 GHz page is only updated when its
								// keys exist.
								adapter.setSsid(prefs.getString("ssid", ""), 0);
								adapter.setPassword(prefs.getString("password1", ""), 0);
								if (prefs.contains("ssid5ghz")) adapter.setSsid(prefs.getString("ssid5ghz", ""), 1);
								if (prefs.contains("password5ghz")) adapter.setPassword(prefs.getString("password5ghz", ""), 1);
								// Called directly so the cards are repainted from preferences in
								// the same way as when the activity returns to the foreground.
								onResume();
							}
						});
					}
				}).start();
				// Unregistered right after the first COMPLETED, on the broadcast thread, while the
				// polling thread keeps running on its own; later state changes no longer reach
				// this instance.
				unregisterReceiver(this);
			} else if (supplicant.equals(SupplicantState.SCANNING)) {
				Log.d("check", "wifi scanning");
			} else if (supplicant.equals(SupplicantState.DISCONNECTED)) {
				Log.d("check", "wifi disconnected");
			} else if (supplicant.equals(SupplicantState.INACTIVE)) {
				Log.d("check", "wifi inactive");
			} else {
				Log.d("check", "wifi connecting");
			}

		}
	}

	/**
	 * WifiにコネクトしたあとにBroadcast受け取るクラス。
	 */
	private class WifiConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("check", "checking wifi state...");
			WifiInfo current = wifiManager.getConnectionInfo();
			SupplicantState supplicant = current.getSupplicantState();
			Log.d("check", "supplicant state: " + supplicant);
			if (supplicant.equals(SupplicantState.COMPLETED)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						do {
						} while (!WifiUtils.isWifiConnected(MainActivity.this));
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();

								// This model check is case-sensitive, unlike the lowercased checks
								// elsewhere in the class; when it fails, only the progress dialog
								// is dismissed and the activity stays where it is.
								if (prefs.getString("modelo","").contains("hgu")) {
									// onResume always writes "connected_wifi_5ghz", so the key
									// normally exists. The test that decides the branch is whether
									// the current SSID, with its quotes removed, equals either
									// stored network name.
									if (prefs.contains("connected_wifi_5ghz")
											&& (WifiUtils.getCurrentSsid(MainActivity.this).replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid", ""))
											|| WifiUtils.getCurrentSsid(MainActivity.this).replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid5ghz", "")))){
										// Records which band the phone joined. If the current SSID
										// equals "ssid5ghz", the flag becomes true and the
										// restarted activity's onResume shows the second
										// description instead of the first.
										if (WifiUtils.getCurrentSsid(MainActivity.this).replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid", ""))) {
											Editor editor = prefs.edit();
											editor.putBoolean("connected_wifi_5ghz",false);
											editor.commit();
										}
										else if (WifiUtils.getCurrentSsid(MainActivity.this).replaceAll("^\"(.*)\"$", "$1").equals(prefs.getString("ssid5ghz", ""))){
											Editor editor = prefs.edit();
											editor.putBoolean("connected_wifi_5ghz",true);
											editor.commit();
										}	
										// Starts a new MainActivity and finishes this one, so
										// onCreate and onResume run again with the updated
										// preferences.
										Intent intent = new Intent().setClass(MainActivity.this,MainActivity.class);
										startActivity(intent);
										finish();
										
									}
									else {
										// The phone ended up on a network that matches neither
										// stored SSID, so the user is sent to the start screen.
										Intent intent = new Intent().setClass(MainActivity.this,InicioActivity.class);
										startActivity(intent);
										finish();										
									}
								}
							}
						});
					}
				}).start();
				// Unregistered after the first COMPLETED, just like WifiStateReceiver, so only one
				// connect result is handled per registration.
				unregisterReceiver(this);
			}
		}
	}

	/**
	 * wifiRadio is "0" for the first radio and "1" for the second, both for the router call and
	 * for choosing the preference key. An empty or invalid name only puts an error on the field;
	 * the dialog stays open and no thread starts.
	 */
	private void applySsid(final String wifiRadio) {
		final TextView ssidView = (TextView) dialogView.findViewById(R.id.editText1);
		if (ssidView.getText().toString().length() > 0) {
			if (WifiUtils.isValidSsid(ssidView.getText().toString())) {
				// Non-cancelable, and it stays on screen until WifiStateReceiver or the error path
				// dismisses it.
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage("Manténgase a la espera...");
				progressDialog.setCancelable(false);
				progressDialog.show();
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// The name is URL-encoded before it is sent to the router, then
							// rebuilt from its bytes as UTF-8 and passed as the first RouterClient
							// argument, followed by the radio.
							String sanitizedSsid = WifiUtils.urlEncode(ssidView.getText().toString());
							final String sanitizedSsid2 = new String(sanitizedSsid.getBytes(),"UTF-8");
							// Runs the router request synchronously on this worker thread; any
							// exception it throws skips all of the steps below and lands in the
							// catch, which only dismisses the progress dialog.
							new RouterClient(MainActivity.this, 6,new String[] { sanitizedSsid2 , wifiRadio});
																					
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									// Informs the user that the label data and QR code are out of
									// date. It shows on top of the progress dialog, and dismissing
									// it does not close the progress dialog.
									final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
									dialog.setMessage("Has cambiado los parámetros de tu Wifi. Ten en cuenta que los datos y el código QR de la etiqueta del router ya no son válidos y que deberás usar los nuevos en todos los dispositivos.");
									dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
									dialog.setButton(Dialog.BUTTON_POSITIVE,"ACEPTAR",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													
													dialog.dismiss();
												}
											});
									
									dialog.setCancelable(false);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							});
							// Waits one second after queuing the notice before saving and
							// reconnecting.
							Thread.sleep(1000);
							final String ssid;
							// The text was already checked as non-empty above, so the value saved
							// is what the user typed.
							if (!TextUtils.isEmpty(ssidView.getText())) ssid = ssidView.getText().toString();
							else ssid = ssidView.getHint().toString();
							// Only the key for the chosen radio is written, "ssid" or "ssid5ghz",
							// and it is committed synchronously before the reconnect reads
							// preferences.
							Editor editor = prefs.edit();
							if(wifiRadio.equals("0")) editor.putString("ssid", ssid);
							else editor.putString("ssid5ghz", ssid);							
							editor.commit();
							// A fresh receiver is passed on each call; when it sees COMPLETED it
							// dismisses both dialogs and refreshes the pager.
							WifiUtils.reconnectWifi(MainActivity.this, new WifiStateReceiver(), prefs);
						}catch (Exception e) {
							// The catch also covers RouterClient failures; it dismisses the
							// progress dialog while the SSID dialog stays open. The inner try
							// guards against the dismissal itself failing, for example after the
							// activity has gone.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										progressDialog.dismiss();										
									}
									catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}).start();
			}
			else {
				ssidView.setError("Tu nombre Wifi tiene caracteres no válidos.");
			}
		}
		else {
			ssidView.setError("Debes introducir un nombre para la red Wifi.");
		}
	}
	
	/**
	 * Opens the SSID editor for one radio and stores the dialog and its root in the shared
	 * ssidDialog and dialogView fields, which applySsid and WifiStateReceiver later use.
	 */
	private void showSsidDialog(final boolean is5ghz) {
		dialogView = getLayoutInflater().inflate(R.layout.activity_router_change_ssid, null);
		ssidDialog = new AlertDialog.Builder(MainActivity.this).setView(dialogView).create();
		ssidDialog.show();
		final EditText ssidEditText = (EditText) dialogView.findViewById(R.id.editText1);
		final Button cancelButton = (Button) dialogView.findViewById(R.id.RouterChangeSsidActivityButtonCancel);
		final Button okButton = (Button) dialogView.findViewById(R.id.RouterChangeSsidActivityButtonAccept);
		// The field starts from what the pager page shows, so the page for the chosen radio must
		// have been instantiated.
		final RouterPagerAdapter adapter = (RouterPagerAdapter) ((ViewPager) findViewById(R.id.viewPager)).getAdapter();
		String ssid = "";
		if (!is5ghz) ssid = adapter.getSsid(0); else ssid = adapter.getSsid(1);
		ssidEditText.setText(ssid);
		// The hint keeps the current name; applySsid falls back to it when it reads the value to
		// save.
		ssidEditText.setHint(ssid);
		ssidEditText.setSelection(ssidEditText.getText().length());
		// SSIDs are limited to 32 characters, so longer input is blocked while it is typed.
		ssidEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		ssidEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clears any error left by applySsid as soon as the user edits the text.
				ssidEditText.setError(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ssidDialog.dismiss();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The radio is passed as the string "0" or "1", which applySsid forwards to
				// RouterClient and uses to choose the preference key.
				if (!is5ghz) applySsid("0"); else applySsid("1");			
			}
		});
	}
	
	/**
	 * Sends the key and encryption chosen in the key dialog to the router on a worker thread, then
	 * saves them and reconnects. It proceeds when the field has text, its hint has text, or the
	 * encryption is open (index 3); otherwise it does nothing.
	 */
	private void applyPassword(final String wifiRadio) {
		final EditText passwordField = (EditText) dialogView.findViewById(R.id.editText1);
		// The hint mirrors the last typed text, because afterTextChanged in showPskDialog copies
		// the text into it, so the hint test in practice follows the field's recent content.
		if (passwordField.getText().toString().length() > 0
				|| passwordField.getHint().toString().length() > 0
				|| encryptionIndex == 3) {
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Manténgase a la espera...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			// The chosen value is put in the view's tag so the worker thread reads one fixed
			// string: the text, else the hint, else an empty string for open networks.
			if (passwordField.getText().toString().length() > 0)
				passwordField.setTag(passwordField.getText().toString());
			else if (passwordField.getHint().toString().length() > 0)
				passwordField.setTag(passwordField.getHint().toString());
			else
				passwordField.setTag("");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							// URL-encoded like the SSID. The length checks below are made on the
							// raw tag, not on the encoded form.
							String sanitizedPassword = WifiUtils.urlEncode(passwordField.getTag().toString());
	
							// Each encryption index sends a different RouterClient operation
							// number. Indexes 0 and 1 need at least 8 characters and index 2 at
							// least 13; a value that is too short only raises a toast in place of
							// the router call.
							switch (encryptionIndex) {
							case 0:
								if (passwordField.getTag().toString().length() >= 8)
									new RouterClient(MainActivity.this,7,new String[] { sanitizedPassword, wifiRadio });
								else {
									runOnUiThread(new Runnable() {																
										@Override
										public void run() {
											Toast.makeText(MainActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
										}
									});																
								}
								break;
							case 1:
								if (passwordField.getTag().toString().length() >= 8)
									new RouterClient(MainActivity.this,3,new String[] { sanitizedPassword, wifiRadio });
								else {
									runOnUiThread(new Runnable() {																
										@Override
										public void run() {
											Toast.makeText(MainActivity.this, "Debe tener 8 o más caracteres", Toast.LENGTH_SHORT).show();
										}
									});
								}
								break;
							case 2:
								if (passwordField.getTag().toString().length() >= 13)
									new RouterClient(MainActivity.this,4,new String[] { sanitizedPassword , wifiRadio });
								else {
									runOnUiThread(new Runnable() {																
										@Override
										public void run() {
											Toast.makeText(MainActivity.this, "Debe tener 13 caracteres", Toast.LENGTH_SHORT).show();
										}
									});
								}
								break;
							// Open encryption sends only the radio, with no key.
							case 3:
								new RouterClient(MainActivity.this,2,new String[] { wifiRadio });								
								break;
							}
							runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									
									final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
									// Shown after the switch, whichever branch ran; ACEPTAR
									// dismisses it and counts a click.
									dialog.setMessage("Se ha cambiado la clave y/o el cifrado de la red Wifi. La clave y el código QR de la pegatina del router ya no son válidos.");
									dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;
									dialog.setButton(Dialog.BUTTON_NEUTRAL,"ACEPTAR",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													StatsTracker.getInstance(MainActivity.this).countClick();
												}
											});
									
									dialog.setCancelable(false);
									dialog.setCanceledOnTouchOutside(false);
									dialog.show();
								}
							});
							
							// Pause before saving and reconnecting, the same as in applySsid.
							Thread.sleep(1000);
							String password;
							// The stored key is the text, or the hint when the text is empty; for
							// open encryption it is an empty string, which onResume shows as "Sin
							// password".
							if (encryptionIndex != 3 && !TextUtils.isEmpty(passwordField.getText().toString())) password = passwordField.getText().toString();
							else if (encryptionIndex != 3) password = passwordField.getHint().toString();
							else password = "";
							String cipher = "";
							// These labels are what showPskDialog later parses with lowercase
							// substring tests, and what the 5 GHz popup uses to choose how to
							// connect; changing one breaks both of those readers.
							if (encryptionIndex==3) cipher = "abierta";
							else if (encryptionIndex == 2) cipher = "WEP";
							else if (encryptionIndex == 1) cipher = "WPA MIXTO";
							else if (encryptionIndex == 0) cipher = "WPA AES" ;
							Editor editor = prefs.edit();
							// Radio "0" writes the "password1"/"cifrado" pair and any other value
							// writes the "password5ghz"/"cifrado5ghz" pair; both keys are
							// committed together.
							if (wifiRadio.equals("0")){
								editor.putString("password1", password);
								editor.putString("cifrado", cipher);
							}
							else {
								editor.putString("password5ghz", password);
								editor.putString("cifrado5ghz", cipher);
							}
							editor.commit();
							
							// A fresh receiver again; when it sees COMPLETED it dismisses both
							// dialogs and pushes the saved key into the pager.
							WifiUtils.reconnectWifi(MainActivity.this, new WifiStateReceiver(), prefs);
					} catch (Exception e) {
						// On any exception only the progress dialog is dismissed; the key dialog
						// stays open for another try.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									progressDialog.dismiss();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}).start();
		}
	}
	
	/**
	 * Opens the encryption picker on top of the key dialog. It reads the key dialog's widgets
	 * through dialogView, so it must be called while the key dialog is the latest one inflated, as
	 * happens through showPskDialog's row click.
	 */
	private void showEncryptionDialog(final boolean is5ghz){
		StatsTracker.getInstance(MainActivity.this).countClick();
		final TextView currentEncryptionField = (TextView) dialogView.findViewById(R.id.textView1);
		final EditText passwordField = (EditText) dialogView.findViewById(R.id.editText1);
		View customView = getLayoutInflater().inflate(
				R.layout.activity_router_information_security, null);
		securityDialog = new AlertDialog.Builder(MainActivity.this).setView(customView).create();
		securityDialog.show();
		ListView securityListView = (ListView) customView.findViewById(R.id.RouterInformationListView);
		final Button cancelButton = (Button) customView.findViewById(R.id.RouterInformationButtonCancel);
		final Button okButton = (Button) customView.findViewById(R.id.RotuerInformationButtonApply);
		String[] encrypionStrings;
		// The second radio offers only two options. Their list positions are remapped below so
		// encryptionIndex always stays on the 0 to 3 scale of encryptionNames.
		if (!is5ghz)
			encrypionStrings = encryptionNames;
		else
			encrypionStrings = encryptionNames5ghz;
		final RouterSecurityAdapter securityAdapter = new RouterSecurityAdapter(MainActivity.this, encrypionStrings);
		// Snapshot of the index when the picker opens, restored if the user cancels.
		final int shownIndex = encryptionIndex;
		securityAdapter.setSelected(encryptionIndex);
		securityListView.setAdapter(securityAdapter);
		securityListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The index changes as soon as a row is tapped, before OK. On the second radio's
				// list, position 1 becomes 3 (open); position 0 keeps 0 (WPA2/AES).
				encryptionIndex = position;
				if (is5ghz) {
					if (encryptionIndex == 1)
						encryptionIndex = 3;
				}
				// The adapter highlight uses the raw list position, while encryptionIndex may have
				// been remapped.
				securityAdapter.setSelected(position);
				securityAdapter.notifyDataSetChanged();
				StatsTracker.getInstance(MainActivity.this).countClick();
			}
		});
		// cancelButton
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A choice that is cancelled is not kept.
				encryptionIndex = shownIndex;
				securityDialog.dismiss();
				StatsTracker.getInstance(MainActivity.this).countClick();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				securityDialog.dismiss();
				// The label always comes from the full four-item list. A 5 GHz open choice has
				// index 3, so it reads "Muy bajo (abierto)..." as intended.
				currentEncryptionField.setText(encryptionNames[encryptionIndex]);
				// Open encryption takes no key, so the field is disabled; any other choice enables
				// it again.
				if (encryptionIndex == 3) {
					passwordField.setEnabled(false);
				} else {
					passwordField.setEnabled(true);
				}
				StatsTracker.getInstance(MainActivity.this).countClick();
			}
		});
	}
	
	
	/**
	 * Opens the key editor for one radio. It stores the dialog and its root in the same ssidDialog
	 * and dialogView fields as the SSID editor, seeds encryptionIndex from preferences, and
	 * validates on OK before calling applyPassword.
	 */
	private void showPskDialog (final boolean is5ghz) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		dialogView = getLayoutInflater().inflate(R.layout.activity_router_change_psk, null);
		ssidDialog = new AlertDialog.Builder(this).setView(dialogView).create();
		ssidDialog.show();
		final EditText passwordField = (EditText) dialogView.findViewById(R.id.editText1);
		final ImageView strengthMeterImageView = (ImageView) dialogView.findViewById(R.id.imageView2);
		final LinearLayout changeEncryptionButton = (LinearLayout) dialogView.findViewById(R.id.linearLayout1);
		final TextView currentEncryptionField = (TextView) dialogView.findViewById(R.id.textView1);
		final Button cancelButton = (Button) dialogView.findViewById(R.id.RouterChangePskButtonCancel);
		final Button okButton = (Button) dialogView.findViewById(R.id.RouterChangePskButtonAccept);
		// Reads the key shown on the pager page, so that page must have been instantiated.
		RouterPagerAdapter adapter = (RouterPagerAdapter) ((ViewPager) findViewById(R.id.viewPager)).getAdapter();
		String password = "";
		if (!is5ghz)
			password = adapter.getPassword(0);
		else
			password = adapter.getPassword(1);
		passwordField.setText(password);
		// Text and hint start equal; applyPassword falls back to the hint if the text is empty.
		passwordField.setHint(password);
		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				passwordField.setError(null);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				showStrength(WifiUtils.passwordStrength(passwordField.getText().toString()));
				// Keeps the hint equal to the latest text and refreshes the strength meter on each
				// edit.
				passwordField.setHint(passwordField.getText().toString());
			}
		});
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				// On the keyboard's Done action, a value shorter than 8 shows a toast and consumes
				// the event; a value of 8 or more returns false so the default Done behaviour
				// runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					handled = true;
					if (((EditText) v).getText().length() < 8)
						Toast.makeText(MainActivity.this.getApplicationContext(),"La contraseña debe tener un minimo de 8 caracteres",Toast.LENGTH_LONG).show();
					else
						handled = false;
				}
				return handled;
			}
		});
		
		passwordField.setSelection(passwordField.getText().length());
		// Shows the strength of the starting key before the user types anything.
		showStrength(WifiUtils.passwordStrength(password));
		String encryptionString = "";
		if (!is5ghz)
			encryptionString = prefs.getString("cifrado","");
		else
			encryptionString = prefs.getString("cifrado5ghz","");
		// Parses the cipher label written by applyPassword. The mixed label is tested before the
		// AES label; anything unrecognised, including "abierta" or a missing key, falls back to
		// index 3, open.
		if (encryptionString.toLowerCase().contains("wpa mixto"))
			encryptionIndex = 1;
		else if (encryptionString.toLowerCase().contains("wpa aes"))
			encryptionIndex = 0;
		else if (encryptionString.toLowerCase().contains("wep"))
			encryptionIndex = 2;
		else
			encryptionIndex = 3;

		// The label comes from the full four-item list even for the second radio.
		currentEncryptionField.setText(encryptionNames[encryptionIndex]);
		// Keys are limited to 63 characters.
		passwordField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(63) });
		passwordField.setError(null);
		// An open network starts with an empty, disabled field; choosing another encryption in the
		// picker enables it again.
		if (encryptionIndex == 3) { // no encryption --> no password
			passwordField.setHint("");
			passwordField.setText("");
			passwordField.setEnabled(false);
		}
		
		changeEncryptionButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the picker on top of this dialog; the picker writes back into this dialog
				// through dialogView and encryptionIndex.
				showEncryptionDialog(is5ghz);
			}
		});	
		// cancelButton
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel leaves preferences and the router unchanged; encryptionIndex keeps
				// whatever the picker last set.
				ssidDialog.dismiss();
				StatsTracker.getInstance(MainActivity.this).countClick();
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsTracker.getInstance(MainActivity.this).countClick();
				
				EditText passwordField = (EditText) dialogView.findViewById(R.id.editText1);
				// Checks run in order and the first failure wins. WPA needs 8 or more characters;
				// WEP is refused for one model and otherwise needs exactly 13; any non-open choice
				// must pass WifiUtils.isValidPassword. For example, index 2 with 12 characters on
				// another model fails the length check.
				if ((encryptionIndex == 0 || encryptionIndex == 1)
						&& passwordField.getText().length() < 8) {
					passwordField
							.setError("Debe tener 8 o más caracteres.");
				} else if (prefs.getString("modelo","").toLowerCase().contains("amper")
						&& encryptionIndex == 2) {
					// This model refuses WEP before any length check runs.
					Toast.makeText(
							MainActivity.this,
							"Esta opción no está disponible para este router.",
							Toast.LENGTH_SHORT).show();
				} else if (encryptionIndex == 2
						&& passwordField.getText().length() != 13) {
					passwordField.setError("Debe tener 13 caracteres");
				} else if (encryptionIndex != 3
						&& !WifiUtils.isValidPassword(passwordField.getText().toString(),encryptionIndex)) {
					passwordField.setError("Tu clave Wifi tiene caracteres no válidos.");
				} else {
					// Only a value that passed every check reaches the router, with radio "0" or
					// "1" chosen by is5ghz.
					if (!is5ghz)
						applyPassword("0");
					else
						applyPassword("1");
				}
			}
		});
		
	}

	/**
	 * Click counting happens before the gate, so clicks are counted even while changes are
	 * disabled.
	 */
	public void CambiarPSK(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		if (changesEnabled) {
			showPskDialog(false);	
		}
	}

	/**
	 * Same as CambiarPSK but for the second radio's pager page and preference keys.
	 */
	public void CambiarPSK5ghz(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		if (changesEnabled) {
			showPskDialog(true);	
		}
	}
	
	/**
	 * Opens the SSID editor for the first radio when changes are enabled.
	 */
	public void CambiarSSID(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		if (changesEnabled) showSsidDialog(false);
	}
	
	public void CambiarSSID5ghz(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		if (changesEnabled) showSsidDialog(true);
	}

	/**
	 * Opens the QR encoder screen with no extra; the 5 GHz variant below adds "is_5ghz". The stats
	 * event is sent even when the gate blocks the screen.
	 */
	public void ComparteTuRed(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		StatsTracker.getInstance(MainActivity.this).sendEvent("30");
		if (changesEnabled ) {
			Intent intent = new Intent(MainActivity.this, EncoderActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Same as ComparteTuRed but flags the second radio through the "is_5ghz" extra.
	 */
	public void ComparteTuRed5Ghz(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		StatsTracker.getInstance(MainActivity.this).sendEvent("30");
		if (changesEnabled ) {
			Intent intent = new Intent(MainActivity.this, EncoderActivity.class);
			intent.putExtra("is_5ghz", true);
			startActivity(intent);
		}
	}

	
	
	/**
	 * Here the click count and event sit inside the gate, unlike in the share handlers.
	 */
	public void ConfiguraTuRed(View view) {
		if (changesEnabled) {
			StatsTracker.getInstance(MainActivity.this).countClick();
			StatsTracker.getInstance(MainActivity.this).sendEvent("11");
			Intent intent = new Intent(this, AVConfiguraTuRedActivity.class);
			intent.putExtra("is_5ghz", false);
			startActivity(intent);    	
		}
	}
	
	/**
	 * Same as ConfiguraTuRed with "is_5ghz" set to true.
	 */
	public void ConfiguraTuRed5Ghz(View view) {
        if (changesEnabled) {
    		StatsTracker.getInstance(MainActivity.this).countClick();
    		StatsTracker.getInstance(MainActivity.this).sendEvent("11");
            Intent intent = new Intent(this, AVConfiguraTuRedActivity.class);
			intent.putExtra("is_5ghz", true);
			startActivity(intent);    	
        }
	}
	
	/**
	 * Opens the WPS screen for the first radio; the 5 GHz variant only flips the extra.
	 */
	public void ActivarWps(View view) {
		if (changesEnabled) {
			StatsTracker.getInstance(MainActivity.this).countClick();
			Intent intent = new Intent(this, AVActivateWpsActivity.class);
			intent.putExtra("is_5ghz", false);
			startActivity(intent);
		}
	}

	public void ActivarWps5Ghz(View view) {
		if (changesEnabled) {
			StatsTracker.getInstance(MainActivity.this).countClick();
			Intent intent = new Intent(this, AVActivateWpsActivity.class);
			intent.putExtra("is_5ghz", true);
			startActivity(intent);
		}
	}

	public void OptimizarWifi(View view) {
		StatsTracker.getInstance(MainActivity.this).countClick();
		StatsTracker.getInstance(MainActivity.this).sendEvent("19");
		if (changesEnabled) {
			Intent intent = new Intent(MainActivity.this, OptimizeWifiActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		//GarsavioModule
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * With the drawer showing, back only closes it. Otherwise it resets the stats counters, sets
	 * "recargainfo" so the next onCreate reloads router data, sends the task to the background and
	 * finishes.
	 */
	@Override
	public void onBackPressed() {
		if (drawerList.isShown()) {
			drawerLayout.closeDrawers();
		}
		else {
			StatsTracker.getInstance(MainActivity.this).resetClicks();
			StatsTracker.getInstance(MainActivity.this).resetStartTime();
			// The same preferences file as the prefs field, fetched again under a local name that
			// shadows the field.
			SharedPreferences prefs = getSharedPreferences("miWifiMovistar",MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.putBoolean("recargainfo",true);
			editor.commit();
			moveTaskToBack(true);
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locked to portrait, which avoids recreation on rotation but not other configuration
		// changes.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main_cards);
		// Defaults to true when the extra is absent, so the 5 GHz popup is allowed unless the
		// caller turns it off.
		showWifiPopup = getIntent().getBooleanExtra("show_popup_to_connect_wifi_5ghz", true);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		
		// Only when both dimensions are at or below 480 by 320 pixels, for example a 320x480
		// screen, are the two card icons scaled 2.5 times with a small right padding.
		if (height <= 480 && width <= 320) {
			ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
			imageView1.setScaleX(2.5f);
			imageView1.setScaleY(2.5f);
			imageView1.setPadding(0, 0, 4, 0);
			ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
			imageView2.setScaleX(2.5f);
			imageView2.setScaleY(2.5f);
			imageView2.setPadding(0, 0, 4, 0);
		}
		
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.colorDivider));
		drawerList.setDivider(cd);
		drawerList.setDividerHeight(1);

		// The footer opens an about dialog with the app version and the stored router firmware; if
		// the package lookup fails, a fallback label replaces both.
		View footer = getLayoutInflater().inflate(R.layout.drawer_list_item_footer, null, true);
		footer.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				StatsTracker.getInstance(MainActivity.this).countClick();
				String aboutContent = "";
				try {
					aboutContent = getResources().getString(R.string.about_label1) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					// Reads prefs, which is still null at this point in onCreate, but the listener
					// only runs on a click after onCreate has assigned it.
					aboutContent = aboutContent.concat("\nFirmware del router "+prefs.getString("firmware", ""));
				}
				catch (PackageManager.NameNotFoundException e) {					
					aboutContent = getResources().getString(R.string.about_label2);				
				}
				final MovistarDialog dialog = new MovistarDialog(MainActivity.this, 
						getResources().getString(R.string.about_title),
						aboutContent, false, true);
				dialog.setButton(Dialog.BUTTON_POSITIVE, 
						getResources().getString(R.string.about_button1), 
						new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
						// Returns the drawer's highlight to the first row after the dialog closes.
						drawerList.setItemChecked(0, true);
					}
				});
				dialog.show();
			}
		});
		drawerList.addFooterView(footer);
		
		drawerList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StatsTracker.getInstance(MainActivity.this).countClick();
				// For this one model (an exact match here), the drawer uses a shorter array with
				// one row fewer, so positions 1 to 4 are shifted up by one to reach the same
				// cases. For example, tapping row 1 runs case 2. Position 0 and any other position
				// are left as they are.
				if (prefs.getString("modelo", "").equals("amper")) {
					switch (position) {
			        	case 1: position = 2; break;
			        	case 2: position = 3; break;
			        	case 3: position = 4; break;
			        	case 4: position = 5; break;
			        } 
				}
		        // Position 0 matches no case and only closes the drawer after the delay below.
		        switch (position) {
		        	case 1:
		        		// Reached only when the model does not contain the refused substring; that
		        		// model gets a toast instead.
		        		if (!prefs.getString("modelo", "").toLowerCase().contains("amper")) {
		        			if (changesEnabled) {
								Intent intent = new Intent(MainActivity.this, AVEquiposHogarActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
								finish();
		        			}
		        		}
		        		else {
		        			Toast.makeText(MainActivity.this, "La funcionalidad no está disponible para este router.", Toast.LENGTH_LONG).show();
		        		}
		        		break;
		        	case 2:
						// Opens the router tips screen without animation, fades over, and finishes
						// this screen.
						Intent intent = new Intent(MainActivity.this, AVConsejosParaTuRouterActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						finish();
		        		break;
		        	case 3:
						StatsTracker.getInstance(MainActivity.this).sendEvent("45");
						// Finishes first, then starts the share selection screen with
						// FLAG_ACTIVITY_CLEAR_TASK and "test_connection" set to false.
						finish();
						Intent intent2 = new Intent(MainActivity.this, AVSeleccionaComparteTuRedActivity.class);
						intent2.putExtra("test_connection", false);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent2);
		        		break;
		        	case 4:
		        		// The tutorial opens on top of this screen without finishing it, so the
		        		// first drawer row is highlighted again beforehand.
		        		drawerList.setItemChecked(0, true);
		        		getWindow().setWindowAnimations(0);
						Intent intent3 = new Intent(MainActivity.this, TutorialActivity.class);
						intent3.putExtra("from_welcome",false);
						startActivity(intent3);
		        		break;
		        	// The same about dialog as the footer, but without the firmware line.
		        	case 5:
		        		String aboutContent2 = "";
						try {
							aboutContent2 = getResources().getString(R.string.about_label1) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							aboutContent2 = getResources().getString(R.string.about_label2);
						}
						final MovistarDialog dialog = new MovistarDialog(MainActivity.this, 
								getResources().getString(R.string.about_title), aboutContent2, false, true);
						dialog.setButton(Dialog.BUTTON_POSITIVE,
								getResources().getString(R.string.about_button1),
								new DialogInterface.OnClickListener() {				
							@Override
							public void onClick(DialogInterface dialog, int which) {
								StatsTracker.getInstance(MainActivity.this).countClick();
								dialog.dismiss();
								drawerList.setItemChecked(0, true);
							}
						});
						dialog.show();
		        		break;
		        	default:
		        }
				// The drawer closes after 500 ms, once the tapped row's action has begun.
				drawerLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						drawerLayout.closeDrawers();
					}
				}, 500);
			}
		});
		// The same string resource serves as both accessibility descriptions for opening and
		// closing.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, R.string.btn_ok, R.string.btn_ok) {
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				
				// Requests an options menu rebuild whenever the drawer opens or closes.
				invalidateOptionsMenu(); // Creates call to
											// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				
				invalidateOptionsMenu(); // Creates call to
											// onPrepareOptionsMenu()
			}
		};
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		drawerToggle.setDrawerIndicatorEnabled(true);
		// Deferred with post so it runs after layout, when the toggle can sync with the drawer's
		// real state and the list can show the first row as checked.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerToggle.syncState();
				drawerList.setItemChecked(0, true);
				
			}
		});
		drawerLayout.setDrawerListener(drawerToggle);
		// Must come before setAdapter below, because the pager reads prefs as soon as it asks for
		// its count and pages.
		prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		RouterPagerAdapter pagerAdapter = new RouterPagerAdapter();
		pagerAdapter.activity = this;
		// Two slots, one per radio, even when getCount returns 1.
		pagerAdapter.ssidViews = new TextView[2];
		pagerAdapter.passwordViews = new TextView[2];
		((ViewPager) findViewById(R.id.viewPager)).setAdapter(pagerAdapter);
		// An exact model match picks the shorter drawer array, which the position remapping in the
		// click listener relies on.
		if(!prefs.getString("modelo","").equals("amper")){
			drawerList.setAdapter(new ArrayAdapter(MainActivity.this,R.layout.drawer_list_item,getResources().getStringArray(R.array.drawer_list)));
		}
		else {
			drawerList.setAdapter(new ArrayAdapter(MainActivity.this,R.layout.drawer_list_item,getResources().getStringArray(R.array.drawer_list_amper)));			
		}
		
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		
		//Storing in Shared Preferences
		int dhcp = wifiManager.getDhcpInfo().ipAddress;
		// Stores the phone's IP, from the DHCP info's address formatted by WifiUtils.intToIp, for
		// other screens to read.
		Editor editor = prefs.edit();
		editor.putString("ipmyphone", WifiUtils.intToIp(dhcp));
		editor.commit();
		//Recuperar SSID del router	
		
		if ((prefs.contains("password_router") && !getIntent().hasExtra("norecargar")) || prefs.contains("recargainfo")) {
			
			// Reloads when a router password is stored and the intent has no "norecargar" extra,
			// or whenever "recargainfo" is present, which onBackPressed sets.
			progressDialog = new ProgressDialog(MainActivity.this);
			progressDialog.setMessage("Accediendo al router...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
							// The reload runs on a worker thread with the non-cancelable progress
							// dialog shown; RouterClient gets operation number 14 and no
							// arguments.
							new RouterClient(MainActivity.this, 14, null);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Refreshes the cards from whatever the reload wrote into
									// preferences, then closes the progress dialog.
									onResume();
									progressDialog.dismiss();
								}
							});
						// The flag is removed only after a reload that did not throw, so a failed
						// reload is tried again on the next onCreate.
						Editor editor2 = getSharedPreferences("miWifiMovistar",MODE_PRIVATE).edit();
						editor2.remove("recargainfo");
						editor2.commit();
					} catch (final Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										// Only an exception whose message equals "pass changed",
										// ignoring case, clears the stored router password and the
										// reload flag and sends the user to InicioActivity; any
										// other failure just closes the progress dialog.
										if (e.getMessage()!=null && e.getMessage().equalsIgnoreCase("pass changed")) {
											SharedPreferences.Editor editor = getSharedPreferences("miWifiMovistar",MODE_PRIVATE).edit();
											editor.remove("recargainfo");		
											editor.remove("password_router");
											editor.commit();
											Intent intent = new Intent().setClass(MainActivity.this, InicioActivity.class);
											startActivity(intent);
											overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
											finish();
										}
									}
								});
						}
				}
			}).start();
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			StatsTracker.getInstance(MainActivity.this).countClick();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		//GarsavioModule
		AutomationHost.pauseActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the toggle's indicator after the framework restores state; onCreate also posts a
		// sync.
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		drawerLayout.isDrawerOpen(drawerList);
		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//GarsavioModule
		AutomationHost.startActivityTracking(this);
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Disables every configured network except the one in use and saves the list, so the phone
		// does not move to another saved network; any exception, such as a null list, is caught
		// and only printed.
		try {
			WifiInfo currentWifiInfo = manager.getConnectionInfo();
			int currentNetworkId = currentWifiInfo.getNetworkId();			
			List<WifiConfiguration> foundWifis = manager.getConfiguredNetworks();
			for(WifiConfiguration wifi:foundWifis){
				String ssid = wifi.SSID.replaceAll("^\"(.*)\"$", "$1");
				if (currentNetworkId != wifi.networkId){
					manager.disableNetwork(wifi.networkId);					
				}
				Log.d("check", "removing wifi");
			}
			manager.saveConfiguration();
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		// Prefers the stored SSID; without one it shows the current SSID with its quotes removed.
		if (prefs.contains("ssid")) ((TextView) findViewById(R.id.wifiname)).setText(prefs.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1"));
		else ((TextView) findViewById(R.id.wifiname)).setText(WifiUtils.getCurrentSsid(this).replaceAll("^\"(.*)\"$", "$1"));
		if(prefs.contains("password1")){			
			String passwordPrint = prefs.getString("password1", "");
			try {
				// Keys longer than 39 characters are shortened to 38 plus "...", for example 45
				// characters become 41.
				passwordPrint = passwordPrint.length()>39?truncate(passwordPrint,39):passwordPrint;
			}
			catch(Exception e) { e.printStackTrace();}
			// An empty key or the text "sin password" in any case is shown as "Sin password"; a
			// missing "password1" key shows nothing.
			if (!passwordPrint.equalsIgnoreCase("sin password") && !passwordPrint.equals("")) ((TextView) findViewById(R.id.pass)).setText(passwordPrint);
			else ((TextView) findViewById(R.id.pass)).setText("Sin password");			
		}
		else ((TextView) findViewById(R.id.pass)).setText("");
		// The second card exists only when the lowercased model contains "hgu", in line with the
		// pager's two-page count.
		if (!prefs.getString("modelo","").toLowerCase().contains("hgu")) {
			findViewById(R.id.card_view2).setVisibility(View.GONE);
		}
		else {
			if (prefs.contains("ssid5ghz")) ((TextView) findViewById(R.id.wifiname2)).setText(prefs.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1"));
			if (prefs.contains("password5ghz")) {		
				String passwordPrint = prefs.getString("password5ghz", "");
				try {
					passwordPrint = passwordPrint.length()>39?truncate(passwordPrint,39):passwordPrint;
				}
				catch(Exception e) { e.printStackTrace();}
				if (!passwordPrint.equalsIgnoreCase("sin password") && !passwordPrint.equals("")) ((TextView) findViewById(R.id.pass2)).setText(passwordPrint);
				else ((TextView) findViewById(R.id.pass2)).setText("Sin password");		
			}
		}
		// Runs only when a model is stored and it contains none of the accepted substrings. The
		// app then disconnects the current network, finishes, and restarts the splash screen in a
		// fresh cleared task. A missing model skips the check.
		if (prefs.contains("modelo") && !prefs.getString("modelo", "").toLowerCase().contains("vg-8050") && !prefs.getString("modelo", "").toLowerCase().contains("amper") && !prefs.getString("modelo", "").toLowerCase().contains("mitrastar") && !prefs.getString("modelo", "").toLowerCase().contains("wap-5813") && !prefs.getString("modelo", "").toLowerCase().contains("triwave")  && !prefs.getString("modelo", "").toLowerCase().contains("hgu") && !prefs.getString("modelo", "").toLowerCase().contains("hgu mitra")) {
			Toast.makeText(MainActivity.this, "Tu Router no es compatible con esta App.", Toast.LENGTH_LONG).show();
			// Disconnect current Wifi
			wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
			
			finish();
			Intent intent = new Intent(MainActivity.this,SplashScreenActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		// Shows the second description only when the flag is already true and the current SSID
		// matches "ssid5ghz" ignoring case; any other case shows the first description and writes
		// false. Either way the key is written, so WifiConnectionReceiver can rely on it existing.
		if(prefs.contains("connected_wifi_5ghz") && prefs.getString("ssid5ghz", "").equalsIgnoreCase(WifiUtils.getCurrentSsid(this).replaceAll("^\"(.*)\"$", "$1")) && prefs.getBoolean("connected_wifi_5ghz", false)){
			findViewById(R.id.descripcion).setVisibility(View.INVISIBLE);
			findViewById(R.id.descripcion2).setVisibility(View.VISIBLE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("connected_wifi_5ghz",true);
			editor.commit();
		}
		else {
			findViewById(R.id.descripcion).setVisibility(View.VISIBLE);
			findViewById(R.id.descripcion2).setVisibility(View.INVISIBLE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("connected_wifi_5ghz",false);
			editor.commit();
		}
		// The popup needs the "hgu" model, a "5ghzcompat" key, the phone not on the 5 GHz network,
		// and showWifiPopup still true.
		if (prefs.getString("modelo", "").toLowerCase().contains("hgu") && prefs.contains("5ghzcompat")) {
			if (!prefs.getBoolean("connected_wifi_5ghz", false) && showWifiPopup) {
				CharSequence dialogTitle = getResources().getText(R.string.popup_5ghzconnect_title);
				CharSequence dialogContent = getResources().getText(R.string.popup_5ghzconnect_content);
				final MovistarDialog dialog = new MovistarDialog(MainActivity.this, dialogTitle, dialogContent, false, true);
				dialog.setButton(Dialog.BUTTON_POSITIVE, "CONECTAR A \n WIFI PLUS", new DialogInterface.OnClickListener() {			
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						StatsTracker.getInstance(MainActivity.this).countClick();
						dialog.dismiss();
						progressDialog = new ProgressDialog(MainActivity.this);
						progressDialog.setMessage("Conectando...");
						progressDialog.setCancelable(false);
						progressDialog.show();
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Drops the current network completely so the phone does not
									// rejoin it, then waits five seconds before scanning.
									int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();
									wifiManager.disableNetwork(currentNetworkId);
									wifiManager.removeNetwork(currentNetworkId);
									wifiManager.saveConfiguration();
									Thread.sleep(5000);
									wifiManager.startScan();
									// Registered from this worker thread for supplicant state
									// changes, before the connect call below, so the COMPLETED
									// broadcast from that connection is received.
									registerReceiver(new WifiConnectionReceiver(),new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
									Thread.sleep(1000);
									// The stored cipher label picks the connect call: "abierta"
									// joins an open network, a label containing "wpa" uses one
									// flag setting, and anything else, which applyPassword writes
									// as WEP, uses the other.
									String cipher = prefs.getString("cifrado5ghz", "");
									String ssid = prefs.getString("ssid5ghz", "");
									String password = prefs.getString("password5ghz", "");
									if (!cipher.equals("abierta")) {
										if (cipher.toLowerCase().contains("wpa")) {
											WifiUtils.connectSecureNetwork(MainActivity.this, ssid, password, false, false);
										}
										else {
											WifiUtils.connectSecureNetwork(MainActivity.this, ssid, password, true, false);
										}
									}
									else {
										WifiUtils.connectOpenNetwork(MainActivity.this, ssid);
									}
								} catch (Exception e) {
									// A failure closes the progress dialog. The receiver
									// registered above stays registered until it sees a COMPLETED
									// state.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											progressDialog.dismiss();
										}
									});
								}
							}
						}).start();
					}
				});
				dialog.show();
				// Cleared at once so later onResume calls in this instance, including the direct
				// ones, do not show the popup again.
				showWifiPopup = false;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

}
