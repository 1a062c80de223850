/*
 * Shows the Wi-Fi channels (1 to 13) of the 2.4 GHz band with the networks heard on each,
 * recommends one, and lets the user switch the router's channel in automatic or manual mode. Scan
 * results are filtered to 2.4 GHz, passed to ChannelAnalyzer for a recommended channel, grouped
 * per channel and handed to ChannelListAdapter; three near-copies of that refresh block live in
 * switchChannel, ScanResultsReceiver and WifiStateReceiver. A channel change starts from the mode
 * spinner, the channel spinner or a radio button, shows the shared ProgressDialog pd and runs
 * switchChannel on a new thread; the later list rebuild dismisses pd. State is shared through
 * fields and the "miWifiMovistar" preferences (canal, modoauto, ssid, connected_wifi_5ghz), so
 * onResume must create pd before any switch or refresh uses it.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.hito2.DetectorFragment;
import com.proyecto.avansis.miwifimovistar.hito2.LineFragment;
import com.proyecto.avansis.miwifimovistar.router.ChannelAnalyzer;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AVEscanerCanalWifiActivity extends FragmentActivity {

	/**
	 * System Wi-Fi service, fetched in onCreate and used from both the UI thread and worker
	 * threads for scans and connection info.
	 */
	private WifiManager wifiManager;
	/**
	 * Raw scan results of the last read; results holds only the 2.4 GHz subset of them.
	 */
	private List<ScanResult> scanResults;
	
	/**
	 * Filtered 2.4 GHz results; each refresh replaces it with a new list instead of clearing it,
	 * so a running iteration keeps its own copy.
	 */
	private ArrayList<ScanResult> results = new ArrayList<ScanResult>(); // Lista de resultados
	private ChannelAnalyzer recommender;
	/**
	 * Both are kept as decimal strings and parsed with Integer.parseInt wherever compared;
	 * currentChannel comes from the "canal" preference, recommendedChannel from
	 * ChannelAnalyzer.getChannel().
	 */
	private String currentChannel, recommendedChannel; // El actual y el recomendado
	private boolean autoMode;
	/**
	 * Preferences file "miWifiMovistar", read on every refresh for canal, modoauto, ssid and
	 * connected_wifi_5ghz.
	 */
	private SharedPreferences prefs;
	/**
	 * Single progress dialog shared by every switch path; it is created in onResume and dismissed
	 * by whichever refresh rebuilds the list, so it must exist before any switch starts.
	 */
	private ProgressDialog pd;
	/**
	 * Mode selector: position 0 is automatic, position 1 is manual, as set in onCreate from the
	 * modoauto preference.
	 */
	private Spinner modeSpinner;
	/**
	 * Channel selector whose position is the channel number minus one, e.g. position 5 is channel
	 * 6.
	 */
	private Spinner s;
	private GestureDetector gestureDetector;
	private DetectorFragment detectorFragment;
	/**
	 * Index equals channel number, so indexOf(2437) returns 6; the leading 0 only occupies index 0
	 * so that channel 1 lands on index 1.
	 */
	private static final List<Integer> CHANNEL_FREQUENCIES = new ArrayList<Integer>(Arrays.asList(0, 
			2412, 2417, 2422, 2427, 2432, 2437, 2442, 2447, 2452, 2457, 2462, 2467, 2472, 2484)); // Las frecuencias de los canales
	
	private ScanResultsReceiver scanReceiver = new ScanResultsReceiver();
	
	/**
	 * One row of the expanded channel list: a network's SSID and its signal level as reported by
	 * the scan.
	 */
	private class WifiSignal { // Señal Wifi para pintar en la lista
		public String ssid;
		public int level;
		
		public WifiSignal(String s, int l) {
			ssid = s;
			level = l;
		}
	}
	
	/**
	 * Set to false just before a refresh calls modeSpinner.setSelection, and set back to true by
	 * the mode listener each time it runs.
	 */
	private boolean changeChannelSwitchSpinner = true;
	private boolean scanPending = false;
	private boolean receiverRegistered = false;

	/**
	 * Intenta cambiar a un nuevo canal. Se debe llamar a este metodo en
	 * un thread separado, ya que no tiene propio.
	 * @param newChannel numero del nuevo canal
	 */
	private void switchChannel(int newChannel) {
		// Throws out of the try on an empty SSID, which the outer catch turns into dismissing pd
		// without the success toast; otherwise it asks the router for the new channel, then either
		// refreshes directly (5 GHz preference set) or disables other saved networks and
		// reconnects, leaving the refresh to WifiStateReceiver.
		try {
			StatsTracker.getInstance(this).countClick();
			Log.d("Cambio de canal", "Canal: " + newChannel);
			// Captured before any network is disabled so the non-5 GHz branch can keep the
			// currently connected configuration enabled.
			int currentNetworkId = wifiManager.getConnectionInfo().getNetworkId();

			// An empty SSID is treated as having no Wi-Fi; the thrown exception is only a jump
			// into the outer catch below.
			if(WifiUtils.getCurrentSsid(this).equals("")) {
				throw new NullPointerException();
			} else {
				@SuppressWarnings("unused")
				final RouterClient client = new RouterClient(this, 5, new String[]{Integer.toString(newChannel)});
				// The success toast and event are tied to pd being dismissed, which happens only
				// when a later refresh rebuilds the list; the error path removes this listener
				// before dismissing.
				pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(final DialogInterface dI) {
						runOnUiThread(new Runnable() {
							public void run() {
								StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).sendEvent("27");
								Toast.makeText(AVEscanerCanalWifiActivity.this, R.string.actualizacion_correcta, Toast.LENGTH_LONG).show();
							}
						});
					}
				});
			}
			

			// With the 5 GHz flag set, the refresh runs right here after a second router request
			// (code 14); otherwise the Wi-Fi is reconnected first and the refresh waits for the
			// supplicant.
			if(prefs.getBoolean("connected_wifi_5ghz", false)) { // Conectado a la red de 5 GHz
				if(WifiUtils.getCurrentSsid(this).equals("")) {
					throw new NullPointerException();
				} else {
					@SuppressWarnings("unused")
					RouterClient client = new RouterClient(this, 14, null);

					runOnUiThread(new Runnable() {
						public void run() {
							// Values are re-read from preferences rather than taken from
							// newChannel, so the spinner, title and list show whatever is stored
							// at this moment.
							currentChannel = Integer.toString(prefs.getInt("canal", 0));
							autoMode = prefs.getBoolean("modoauto", false);

							// Cambiar el nombre de la WiFi
							((TextView)findViewById(R.id.textView1)).setText(Html.fromHtml("<b>WIFI:</b> " + prefs.getString("ssid", "")));

							// Seleccionar el canal en el Spinner
							s.setSelection(Integer.parseInt(currentChannel) - 1);

							wifiManager.startScan(); // Listar redes WiFi
							scanResults = wifiManager.getScanResults(); // Obtener todas las redes WiFi del alcance
							results = new ArrayList<ScanResult>(); // Limpiar la lista

							for(ScanResult sR : scanResults) { // Meter en nuestra lista solo las SSID de 2.4 GHz
								// Anything at or below 2484 MHz, the top of the 2.4 GHz table, is
								// kept; 5 GHz results are far above it and are dropped.
								if(sR.frequency <= 2484) results.add(sR);
							}
							
							// Obtener recomendacion
							recommender = new ChannelAnalyzer(results, currentChannel, 
									WifiUtils.getCurrentSsid(AVEscanerCanalWifiActivity.this).replace("/", "").replaceAll("^\"(.*)\"$", "$1"));
							recommendedChannel = recommender.getChannel();

							// Re-selects automatic mode when the preference says automatic, the
							// spinner is not on manual and the current channel already equals the
							// recommendation; the manual branch mirrors this when they differ.
							if(autoMode && modeSpinner.getSelectedItemPosition() != 1 && Integer.parseInt(currentChannel) == Integer.parseInt(recommendedChannel)) {
								changeChannelSwitchSpinner = false;
								modeSpinner.setSelection(0); // Mantener el modo automatico
							} else if(!autoMode && modeSpinner.getSelectedItemPosition() == 1 &&
									Integer.parseInt(currentChannel) != Integer.parseInt(recommendedChannel)) {
								changeChannelSwitchSpinner = false;
								modeSpinner.setSelection(1); // Mantener el modo manual
							}

							// Obtener los datos de la lista
							List<String> channelLabels = new ArrayList<String>();
							List<List<WifiSignal>> wifiLists = new ArrayList<List<WifiSignal>>();
							
							// Exactly 13 channel rows are built, labelled with channel_label5
							// followed by 1 to 13, each with an empty list of signals.
							for(int i = 0; i < 13; i++) {
								channelLabels.add(getResources().getString(R.string.channel_label5) + " " + (i + 1));
								wifiLists.add(new ArrayList<WifiSignal>());
							}

							for(ScanResult sR : results) {

								// The user's own network is placed on the stored channel whatever
								// its frequency; every other network is placed by its frequency.
								int channelIndex = Integer.parseInt(currentChannel);

								if(!sR.SSID.equals(prefs.getString("ssid", ""))) channelIndex = CHANNEL_FREQUENCIES.indexOf(sR.frequency);
								// Converts the channel number to a zero-based list index: 2437 MHz
								// gives indexOf 6, then 5, which is the row labelled with 6.
								channelIndex--;

								// Only rows 1 to 13 exist, so 2484 MHz (index 14, then 13) and any
								// frequency missing from the table (indexOf -1, then -2) throw
								// here; the exception is printed and that network is left out.
								try {
									wifiLists.get(channelIndex).add(new WifiSignal(sR.SSID, sR.level));
								}catch(Exception e) {
									e.printStackTrace();
								}
							}

							// Conectar la lista con su adapter
							HashMap<String, List<WifiSignal>> expandableListDetail = new HashMap<String, List<WifiSignal>>();

							for(int i = 0; i < 13; i++) {
								expandableListDetail.put(channelLabels.get(i), wifiLists.get(i));
							}

							ListView list = (ListView)findViewById(R.id.listView1);
							list.setAdapter(new ChannelListAdapter(AVEscanerCanalWifiActivity.this, channelLabels, expandableListDetail));

							// Dismissing pd here fires the success listener set at the start of
							// switchChannel.
							pd.dismiss();
						}
					});

				}
			}
			else {
				// Disable every other Wi-Fi network
				WifiManager wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);

				try {
					@SuppressLint("MissingPermission")
					List<WifiConfiguration> wifiList = wifiMgr.getConfiguredNetworks();

					for(WifiConfiguration wi : wifiList) {
						String s = wi.SSID;
						s = s.replaceAll("^\"(.*)\"$", "$1");
						
						// Compared by network id, the only link between the saved configuration
						// and the live connection used here.
						if(currentNetworkId != wi.networkId)
							wifiMgr.disableNetwork(wi.networkId);

						Log.d("check", "removing wifi");
					}
					
					// Persists the disabled state of the saved networks before reconnecting.
					wifiMgr.saveConfiguration();
				} catch(Exception e) {
					e.printStackTrace();
				}

				// Connect
				WifiUtils.reconnectWifi(this, new WifiStateReceiver(), prefs);
			}
		} catch(Exception e) {
			// No WiFi available
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// A failed switch reports no success.
						pd.setOnDismissListener(null);
						pd.dismiss();
					} catch(Exception e2) {
						e2.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(AVEscanerCanalWifiActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
						}
					});
				}
			});

		}
	}
	
	/**
	 * Registered once in onResume for SCAN_RESULTS_AVAILABLE_ACTION; it builds the first channel
	 * list and dismisses the loading dialog.
	 */
	private class ScanResultsReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent i) {
			Log.i("onReceive", "onReceive");

			if(i.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				// Scanning, filtering and the ChannelAnalyzer call run on a new thread; only the
				// view work is posted back to the UI thread.
				new Thread(new Runnable() {
					public void run() {
						wifiManager.startScan(); // Listar redes WiFi
						scanResults = wifiManager.getScanResults(); // Obtener todas las redes WiFi del alcance
						results = new ArrayList<ScanResult>(); // Limpiar la lista

						for(ScanResult sR : scanResults) { // Meter en nuestra lista solo las SSID de 2.4 GHz
							if(sR.frequency <= 2484) results.add(sR);
						}
						
						// Obtener recomendacion
						recommender = new ChannelAnalyzer(results, currentChannel, 
								WifiUtils.getCurrentSsid(AVEscanerCanalWifiActivity.this).replace("/", "").replaceAll("^\"(.*)\"$", "$1"));
						recommendedChannel = recommender.getChannel();

						// The list is rebuilt here, on the UI thread, from the results and
						// recommendation just assigned to the fields.
						runOnUiThread(new Runnable() {
							public void run() {
								if(autoMode && modeSpinner.getSelectedItemPosition() != 1 && Integer.parseInt(currentChannel) == Integer.parseInt(recommendedChannel)) {
									changeChannelSwitchSpinner = false;
									modeSpinner.setSelection(0); // Mantener el modo automatico
								} else if(!autoMode && modeSpinner.getSelectedItemPosition() == 1 &&
										Integer.parseInt(currentChannel) != Integer.parseInt(recommendedChannel)) {
								}

								// Obtener los datos de la lista
								List<String> channelLabels = new ArrayList<String>();
								List<List<WifiSignal>> wifiLists = new ArrayList<List<WifiSignal>>();
								
								for(int i = 0; i < 13; i++) {
									channelLabels.add(getResources().getString(R.string.channel_label5) + " " + (i + 1));
									wifiLists.add(new ArrayList<WifiSignal>());
								}

								// Same placement rule as in switchChannel: the user's own SSID
								// goes on the stored channel, others by frequency, and rows
								// outside 1 to 13 are printed and skipped.
								for(ScanResult sR : results) {

									int channelIndex = Integer.parseInt(currentChannel);

									if(!sR.SSID.equals(prefs.getString("ssid", ""))) channelIndex = CHANNEL_FREQUENCIES.indexOf(sR.frequency);
									channelIndex--;

									try {
										wifiLists.get(channelIndex).add(new WifiSignal(sR.SSID, sR.level));
									}catch(Exception e) {
										e.printStackTrace();
									}
								}

								// Conectar la lista con su adapter
								HashMap<String, List<WifiSignal>> expandableListDetail = new HashMap<String, List<WifiSignal>>();

								for(int i = 0; i < 13; i++) {
									expandableListDetail.put(channelLabels.get(i), wifiLists.get(i));
								}

								ListView list = (ListView)findViewById(R.id.listView1);
								list.setAdapter(new ChannelListAdapter(AVEscanerCanalWifiActivity.this, channelLabels, expandableListDetail));

								// Closes the "Cargando la lista de canales Wifi..." dialog shown
								// by onResume.
								pd.dismiss();
							}
						});
					}
				}).start();
			}

			try {
				// Unregisters after the first broadcast whatever its action, so this receiver
				// handles a single delivery per registration; the catch absorbs the error if it is
				// no longer registered.
				unregisterReceiver(this);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e){
		// Every key event is passed to AutomationHost before normal dispatch, and the result of
		// normal dispatch is returned unchanged.
		AutomationHost.dispatchKeyEvent(e);
		return super.dispatchKeyEvent(e);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent e){
		// Touches go to the gesture detector first so flings over the list or child views still
		// flip pages; super's result is what decides whether the event was handled.
		gestureDetector.onTouchEvent(e);
		return super.dispatchTouchEvent(e);
	}
	@Override
	public void onBackPressed(){
		// Finishes through the normal back handling, then records a click and event "46"; the up
		// button reaches here too through onOptionsItemSelected.
		super.onBackPressed();
		StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).countClick();
		StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).sendEvent("46");
	}

	/**
	 * Opens the help dialog after recording a click.
	 */
	public void onClickHelp(View w){
		StatsTracker.getInstance(this).countClick();


		// The text pairs are ordered as an introduction followed by a title and content for each
		// of the three modes, and MovistarDialog receives them in that order.
		CharSequence[] content = {
				getResources().getText(R.string.popup_channel_content),
				getResources().getText(R.string.popup_channel_auto_title),
				getResources().getText(R.string.popup_channel_auto_content),
				getResources().getText(R.string.popup_channel_recommended_title),
				getResources().getText(R.string.popup_channel_recommended_content),
				getResources().getText(R.string.popup_channel_manual_title),
				getResources().getText(R.string.popup_channel_manual_content)
		};

		MovistarDialog alert = new MovistarDialog(this, content, true, true);
		alert.show();
	}
	
	// ViewFlipper and Detector Fragment
	
	ViewFlipper flipper;
	/**
	 * Header text that shows pageTitles for the visible flipper page.
	 */
	TextView titleView;
	/**
	 * Page counter that grows without bound on forward moves and is reduced with % pageCount
	 * wherever a title is chosen.
	 */
	int currentPage = 0;
	/**
	 * Three titles exist but only the first pageCount of them are reachable through the modulo.
	 */
	String[] pageTitles = {"POTENCIA DE SEÑAL", "CANALES WIFI", "DETECTOR DE SEÑAL WIFI"};
	/**
	 * With 2, the third flipper child is removed in onCreate and the detector fragment is never
	 * attached.
	 */
	int pageCount = 2;
	
	/**
	 * Turns horizontal flings into page changes, with the same steps as the two arrow buttons in
	 * onCreate.
	 */
	class ChannelFlingListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                        final float velocityX, final float velocityY) {
			
			// Start x greater than end x means a right-to-left swipe, which moves forward: from
			// page 0 the counter becomes 1, the title is pageTitles[1] and, since 1 % 2 == 1,
			// beeping is enabled.
			if (e1.getX() > e2.getX()) {
				// Right to left
				StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).countClick();
				flipper.setInAnimation(AVEscanerCanalWifiActivity.this, R.anim.left_in);
	    		flipper.setOutAnimation(AVEscanerCanalWifiActivity.this, R.anim.left_out);
	    		
	    		currentPage++;
	    		
	    		// With pageCount 2, counter 2 shows pageTitles[0] again because 2 % 2 == 0.
	    		titleView.setText(pageTitles[currentPage % pageCount]);
	    		
	    		// Beeping is enabled only when the modulo lands on the last page, which is the
	    		// detector page when three pages are used.
	    		if(currentPage % pageCount == pageCount - 1) {
	    			detectorFragment.beepEnabled = true;
	    		} else {
	    			detectorFragment.beepEnabled = false;
	    		}
	    		
	    		flipper.showNext();
			}
			
			// Start x less than end x means a left-to-right swipe, which moves back one page.
			if (e1.getX() < e2.getX()) {
				// Left to right
				StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).countClick();
				flipper.setInAnimation(AVEscanerCanalWifiActivity.this, R.anim.right_in);
	    		flipper.setOutAnimation(AVEscanerCanalWifiActivity.this, R.anim.right_out);
	    		
	    		currentPage--;
	    		// Going back from page 0 wraps to the last page: -1 becomes 1 with pageCount 2.
	    		if(currentPage < 0) currentPage = pageCount - 1;
	    		
	    		titleView.setText(pageTitles[currentPage % pageCount]);
	    		
	    		if(currentPage == pageCount - 1) {
	    			detectorFragment.beepEnabled = true;
	    		} else {
	    			detectorFragment.beepEnabled = false;
	    		}
	    		
	    		flipper.showPrevious();
			}
			
			// A fling with equal start and end x changes nothing; in every case the base
			// listener's result is returned.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		
	}

	/**
	 * Fixes portrait orientation and keeps the screen on, sets up the pages, arrows and gesture
	 * detector, reads the stored channel and mode into the two spinners, and installs their
	 * listeners; no scan or dialog is started here, that waits for onResume.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.escaner_canales_wifi);
		// Don't turn off screen automatically
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Habilitado ActionBar y el boton de atras
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The LineFragment always fills container; the detector only gets container2 when
		// pageCount is not 2.
		getSupportFragmentManager().beginTransaction().replace(R.id.container, new LineFragment()).commit();
		// Created even when it is not attached, because the page-change code always writes its
		// beepEnabled field.
		detectorFragment = new DetectorFragment();
		
		flipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		flipper.setInAnimation(this, android.R.anim.fade_in);
		flipper.setOutAnimation(this, android.R.anim.fade_out);
		
		// The two-page layout removes the flipper child at index 2 so showNext and showPrevious
		// cycle through two views only.
		if(pageCount == 2) {
			flipper.removeViewAt(2);
		} else {
			getSupportFragmentManager().beginTransaction().replace(R.id.container2, detectorFragment).commit();
		}		
		
		// Gesture Detection
		ChannelFlingListener flingListener = new ChannelFlingListener();
		// Fed from dispatchTouchEvent rather than from a view's touch listener.
		gestureDetector = new GestureDetector(this, flingListener);
		
		titleView = (TextView)findViewById(R.id.textView4);
		titleView.setText(pageTitles[0]);
		
		ImageButton leftButton = (ImageButton)findViewById(R.id.imageButton1);
		
		// The left arrow repeats the left-to-right fling: go back one page, wrap below zero,
		// update title and beeping.
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).countClick();
				flipper.setInAnimation(AVEscanerCanalWifiActivity.this, R.anim.right_in);
	    		flipper.setOutAnimation(AVEscanerCanalWifiActivity.this, R.anim.right_out);
	    		
	    		currentPage--;
	    		if(currentPage < 0) currentPage = pageCount - 1;
	    		
	    		titleView.setText(pageTitles[currentPage % pageCount]);
	    		
	    		if(currentPage == pageCount - 1) {
	    			detectorFragment.beepEnabled = true;
	    		} else {
	    			detectorFragment.beepEnabled = false;
	    		}
	    		
				flipper.showPrevious();
			}
		});
		
		ImageButton rightButton = (ImageButton)findViewById(R.id.imageButton2);
		
		// The right arrow repeats the right-to-left fling: advance the counter, pick the title by
		// modulo and set beeping.
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				StatsTracker.getInstance(AVEscanerCanalWifiActivity.this).countClick();
				flipper.setInAnimation(AVEscanerCanalWifiActivity.this, R.anim.left_in);
	    		flipper.setOutAnimation(AVEscanerCanalWifiActivity.this, R.anim.left_out);
	    		
	    		currentPage++;
	    		
	    		titleView.setText(pageTitles[currentPage % pageCount]);
	    		
	    		if(currentPage % pageCount == pageCount - 1) {
	    			detectorFragment.beepEnabled = true;
	    		} else {
	    			detectorFragment.beepEnabled = false;
	    		}
	    		
				flipper.showNext();
			}
		});

		modeSpinner = (Spinner)findViewById(R.id.spinner1);
		s = (Spinner)findViewById(R.id.spinnerCanal); // Obtencion del gestor del Spinner ("dropdown")


		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		// Private preferences shared with the router and Wi-Fi helpers through the same file name.
		prefs = getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE); // Obtener preferencias
		// A missing "canal" key gives 0, which is then stored as "0" in currentChannel.
		currentChannel = Integer.toString(prefs.getInt("canal", 0)); // Obtener el canal recogido en el fichero de preferencias
		autoMode = prefs.getBoolean("modoauto", false);

		// Cambiar el nombre de la WiFi
		((TextView)findViewById(R.id.textView1)).setText(Html.fromHtml("<b>WIFI:</b> " + prefs.getString("ssid", "")));

		// Channel 6 selects position 5; the selection is made before the listener is installed
		// below.
		s.setSelection(Integer.parseInt(currentChannel) - 1); // Seleccionar canal por defecto

		// Automatic mode locks the channel spinner; manual mode leaves it enabled.
		if(autoMode) {
			modeSpinner.setSelection(0); // Modo automatico
			s.setEnabled(false);
		} else modeSpinner.setSelection(1);

		// Acciones a realizar cuando seleccionas un elemento del Spinner
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Colors the selected text black, then acts only once the channel list has an adapter;
			// manual mode enables the radio buttons and channel spinner, automatic mode disables
			// them and starts a switch on a worker thread under pd.
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Log.d("Spinner", "Position: " + position);

				Log.d("Spinner", "changeChannelSwitchSpinner: " + changeChannelSwitchSpinner);

				((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);

				// The adapter is null until the first refresh builds the list, so selections made
				// before then only recolor the text.
				ChannelListAdapter cla = (ChannelListAdapter)((ListView)findViewById(R.id.listView1)).getAdapter();

				if(cla != null) {
					// Only radio buttons already created by getView are changed; rows built later
					// read modeSpinner themselves.
					cla.setRadioButtonsEnabled(position == 1);

					s.setEnabled(position == 1); // Habilitar y deshabilitar el Spinner si se selecciona el o el otro modo

					changeChannelSwitchSpinner = true;

					// Only the automatic position starts a switch here; choosing manual just
					// unlocks the controls.
					if(position != 1 && changeChannelSwitchSpinner) {
						// Cambiar el canal en base si es automatico o manual
						int c = position == 1 ? Integer.parseInt(recommendedChannel) : 0;
						pd.setMessage("Seleccionando el canal...");
						pd.show();
						pd.setCancelable(false);

						final int F_NEW_CHANNEL = c;

						(new Thread(new Runnable() {
							public void run() {
								// switchChannel reports back through runOnUiThread and pd, so it
								// is run off the UI thread.
								switchChannel(F_NEW_CHANNEL);
							}
						})).start();
					}
				}

				changeChannelSwitchSpinner = true;
				Log.d("Spinner", "changeChannelSwitchSpinner: " + changeChannelSwitchSpinner);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Log.d("Spinner", "Nothing selected.");
			}
		});

		// Acciones a realizar cuando seleccionas un elemento del Spinner
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Compares the stored channel with the chosen one and switches only when they differ:
			// stored 6 and position 5 (channel 6) does nothing, position 10 switches to channel
			// 11.
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				((TextView)parent.getChildAt(0)).setTextColor(Color.BLACK);

				currentChannel = Integer.toString(prefs.getInt("canal", 0));

				// Re-reading the preference means a programmatic setSelection to the stored
				// channel during a refresh does not start another switch.
				if(prefs.getInt("canal", 0) != position + 1) {
					// Cambiar el canal en base si es automatico o manual
					pd.setMessage("Seleccionando el canal...");
					pd.show();
					pd.setCancelable(false);

					(new Thread(new Runnable() {
						public void run() {
							switchChannel(position + 1);
						}
					})).start();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Log.d("Spinner", "Nothing selected.");
			}
		});
	}
	
	/**
	 * The action bar home arrow goes through onBackPressed so it records the same click and event
	 * as the back key.
	 */
	public boolean onOptionsItemSelected(MenuItem opcion) {
		switch(opcion.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(opcion);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Tells AutomationHost the activity is paused, after the framework's own pause handling.
		AutomationHost.pauseActivity(this);
	}
	
	/**
	 * On each resume with a connected SSID it scans and filters, and on the first resume only it
	 * registers the scan receiver and shows the loading dialog.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);

		// An empty SSID means no Wi-Fi connection: only a toast is shown and the list is not
		// loaded.
		if(!WifiUtils.getCurrentSsid(this).equals("")) {
			wifiManager.startScan(); // Listar redes WiFi
			scanResults = wifiManager.getScanResults(); // Obtener todas las redes WiFi del alcance
			results = new ArrayList<ScanResult>(); // Limpiar la lista

			for(ScanResult sR : scanResults) { // Meter en nuestra lista solo las SSID de 2.4 GHz
				if(sR.frequency <= 2484) results.add(sR);
			}

			// pd doubles as a first-time flag, so the receiver is registered and the loading
			// dialog shown once per activity instance.
			if(pd == null) {
				registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

				pd = new ProgressDialog(this);
				pd.setMessage("Cargando la lista de canales Wifi...");
				pd.setCancelable(false);
				pd.show();
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(AVEscanerCanalWifiActivity.this, "No dispones de conexión a tu Wifi", Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	/**
	 * Finishes a switch made through reconnectWifi: once the supplicant reports COMPLETED it
	 * repeats the router request with code 14, refreshes the list, dismisses pd and unregisters
	 * itself.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {
		/**
		 * Below Android M the first broadcast only sets this flag, so the next COMPLETED broadcast
		 * is the one that proceeds; from M on it is set on every call before the check.
		 */
		private boolean supplicantReady = false;
		
		public void onReceive(Context context, Intent intent) {
			Log.d("check", "canal wifi checking wifi state...");
			SupplicantState state = wifiManager.getConnectionInfo().getSupplicantState();
			Log.d("check", "supplicant state: " + state);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) supplicantReady = true;
			
			// Any other state, or the first broadcast on older releases, falls to the else branch
			// and waits for the next broadcast.
			if(state.equals(SupplicantState.COMPLETED) && supplicantReady) {
				new Thread(new Runnable() {
					public void run() {
						// Wait until Wi-Fi is connected to finish the process
						while(!WifiUtils.isWifiConnected(AVEscanerCanalWifiActivity.this));
						
						try {
							// A failing router request is only printed; the list refresh below
							// runs either way.
							@SuppressWarnings("unused")
							RouterClient client = new RouterClient(AVEscanerCanalWifiActivity.this, 14, null);
						} catch(Exception e) {
							e.printStackTrace();
						}

						runOnUiThread(new Runnable() {
							public void run() {
								// Same refresh as in switchChannel: stored values, new scan,
								// recommendation, mode sync and list rebuild, ending with
								// pd.dismiss().
								currentChannel = Integer.toString(prefs.getInt("canal", 0));
								autoMode = prefs.getBoolean("modoauto", false);

								// Cambiar el nombre de la WiFi
								((TextView)findViewById(R.id.textView1)).setText(Html.fromHtml("<b>WIFI:</b> " + prefs.getString("ssid", "")));

								// Seleccionar el canal en el Spinner
								s.setSelection(Integer.parseInt(currentChannel) - 1);

								wifiManager.startScan(); // Listar redes WiFi
								scanResults = wifiManager.getScanResults(); // Obtener todas las redes WiFi del alcance
								results = new ArrayList<ScanResult>(); // Limpiar la lista

								for(ScanResult sR : scanResults) { // Meter en nuestra lista solo las SSID de 2.4 GHz
									if(sR.frequency <= 2484) results.add(sR);
								}
								
								// Obtener recomendacion
								recommender = new ChannelAnalyzer(results, currentChannel, 
										WifiUtils.getCurrentSsid(AVEscanerCanalWifiActivity.this).replace("/", "").replaceAll("^\"(.*)\"$", "$1"));
								recommendedChannel = recommender.getChannel();

								if(autoMode && modeSpinner.getSelectedItemPosition() != 1 && Integer.parseInt(currentChannel) == Integer.parseInt(recommendedChannel)) {
									changeChannelSwitchSpinner = false;
									modeSpinner.setSelection(0); // Mantener el modo automatico
								} else if(!autoMode && modeSpinner.getSelectedItemPosition() == 1 &&
										Integer.parseInt(currentChannel) != Integer.parseInt(recommendedChannel)) {
									changeChannelSwitchSpinner = false;
									modeSpinner.setSelection(1); // Mantener el modo manual
								}

								// Obtener los datos de la lista
								List<String> channelLabels = new ArrayList<String>();
								List<List<WifiSignal>> wifiLists = new ArrayList<List<WifiSignal>>();
								
								for(int i = 0; i < 13; i++) {
									channelLabels.add(getResources().getString(R.string.channel_label5) + " " + (i + 1));
									wifiLists.add(new ArrayList<WifiSignal>());
								}

								for(ScanResult sR : results) {

									int channelIndex = Integer.parseInt(currentChannel);

									if(!sR.SSID.equals(prefs.getString("ssid", ""))) channelIndex = CHANNEL_FREQUENCIES.indexOf(sR.frequency);
									channelIndex--;

									try {
										wifiLists.get(channelIndex).add(new WifiSignal(sR.SSID, sR.level));
									}catch(Exception e) {
										e.printStackTrace();
									}
								}

								// Conectar la lista con su adapter
								HashMap<String, List<WifiSignal>> expandableListDetail = new HashMap<String, List<WifiSignal>>();

								for(int i = 0; i < 13; i++) {
									expandableListDetail.put(channelLabels.get(i), wifiLists.get(i));
								}

								ListView list = (ListView)findViewById(R.id.listView1);
								list.setAdapter(new ChannelListAdapter(AVEscanerCanalWifiActivity.this, channelLabels, expandableListDetail));

								pd.dismiss();
							}
						});
					}
				}).start();

				// Desregistrar el receptor si se conecta
				try {
					// Unregistered right after the worker thread starts, so one COMPLETED state
					// triggers one refresh.
					unregisterReceiver(this);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				supplicantReady = true;
			}
		}
	}

	// Creamos nuestro propio adapter para que la lista cree los elementos sobre la marcha
	private class ChannelListAdapter extends BaseAdapter {
		 
	    /**
	     * Holds the caller's context for the layout inflater and new row layouts.
	     */
	    private Context context;
	    private List<String> channelLabels;
	    private HashMap<String, List<WifiSignal>> channelWifis;
	    
	    // Filas y Radio Buttons ya creados, para reutilizarlos en cada llamada a getView
	    private View[] rowViews;
	    /**
	     * Kept per position so one check can uncheck the others and the mode spinner can enable or
	     * disable them all.
	     */
	    private RadioButton[] radioButtons;
	    
	    /**
	     * Per-row expanded flag that the row's click listener toggles.
	     */
	    private boolean[] expanded;
	    
	    /**
	     * All three cache arrays are sized to the number of labels, 13 for the lists built in this
	     * activity, and stay empty until getView fills them.
	     */
	    public ChannelListAdapter(Context context, List<String> channelLabels, HashMap<String, List<WifiSignal>> channelWifis) {
	        this.context = context;
	        this.channelLabels = channelLabels;
	        this.channelWifis = channelWifis;
	        this.rowViews = new View[channelLabels.size()];
	        this.radioButtons = new RadioButton[channelLabels.size()];
	        this.expanded = new boolean[channelLabels.size()];
	    }
	    
	    /**
	     * Slots still null belong to rows never shown; those read the mode when they are built.
	     */
	    public void setRadioButtonsEnabled(boolean enabled) {
	    	for(int i = 0; i < getCount(); i++) {
	    		if(radioButtons[i] != null) radioButtons[i].setEnabled(enabled);
	    	}
	    }
	 
	    public int getCount() {
	        return channelLabels.size();
	    }
	 
	    /**
	     * Rows are built from position alone, so no item object is returned.
	     */
	    public Object getItem(int i) {
	        return null;
	    }
	 
	    public long getItemId(int i) {
	        return (long)i;
	    }
	 
	    /**
	     * Each position's row is built once and cached; the recycled view argument is ignored, so
	     * a row keeps its expansion state while scrolled out of sight.
	     */
	    public View getView(final int position, View v, ViewGroup viewGroup) {
	    	View rowView = rowViews[position];
	    	
	    	if(rowView == null) {
		    	final LinearLayout ll = new LinearLayout(context);
		    	ll.setOrientation(LinearLayout.VERTICAL);
		    	
		    	rowView = ll;
		    	
	            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            
	            final View headerView = inflater.inflate(R.layout.activity_item_expandable_header, null);
	            
	            radioButtons[position] = (RadioButton)headerView.findViewById(R.id.radioButton1);
	            
	            // The stored channel's button starts checked; with channel 6 that is position 5.
	            if(position == Integer.parseInt(currentChannel) - 1) radioButtons[position].setChecked(true);
	            
	            // Automatic mode (position 0) builds the button disabled.
	            if(modeSpinner.getSelectedItemPosition() == 0) {
	            	radioButtons[position].setEnabled(false);
	            }
	            
	            radioButtons[position].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					// Acts only on a check, not the uncheck that follows from it: unchecks every
					// other cached button, shows pd and switches to position + 1 on a worker
					// thread.
					public void onCheckedChanged(CompoundButton arg0, boolean is) {
						// Solo hacer algo si esta clickado
						if(is) {
							for(int i = 0; i < getCount(); i++) {
								if(radioButtons[i] != null) {
									if(i != position) radioButtons[i].setChecked(false);
								}
				            }

							Log.d("Radio Button", "Position: " + position);

							pd.setMessage("Seleccionando el canal...");
	        				pd.show();
	        				pd.setCancelable(false);

							(new Thread(new Runnable() {
								public void run() {
									switchChannel(position + 1);
								}
							})).start();
						}
					}
	            });
	            
				// The signals for this row, looked up by its label in the map built during the
				// refresh.
				List<WifiSignal> wifiList = channelWifis.get(channelLabels.get(position));
				
				String channelLabel = channelLabels.get(position);
				// The recommended channel keeps the layout's own badge text and never shows a
				// count; other rows show "(1 Wifi)" or "(n Wifis)", and an empty row hides its
				// arrow.
				if(position + 1 == Integer.parseInt(recommendedChannel)) {
	        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	        	} else if(wifiList.size() == 0) {
	        		headerView.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
	        	} else if(wifiList.size() == 1) {
	        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	        		((TextView)headerView.findViewById(R.id.textView2)).setText("(" + wifiList.size() + " Wifi)");
	        	} else if(wifiList.size() > 1) {
	        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
	        		((TextView)headerView.findViewById(R.id.textView2)).setText("(" + wifiList.size() + " Wifis)");
	        	}
				TextView tv = ((TextView)headerView.findViewById(R.id.textView1));
	            tv.setText(channelLabel);
	            // Both the recommended and the current channel get bold header text.
	            if(position + 1 == Integer.parseInt(recommendedChannel) || position + 1 == Integer.parseInt(currentChannel)) {
	        		tv.setTypeface(null, Typeface.BOLD);
	        		((TextView)headerView.findViewById(R.id.textView2)).setTypeface(null, Typeface.BOLD);
	        	}
	            
	            ll.addView(headerView);
	          
	            // The current channel's row is built expanded, with one child view per signal, and
	            // an up arrow.
	            if(Integer.parseInt(currentChannel) == position + 1) { // Expandir el canal
	            	expanded[position] = true;
	            	
					for(int i = 0; i < wifiList.size(); i++) {
						// Expandir todos los childs
						View childView = inflater.inflate(R.layout.activity_item_expandable_child, null);
						
						String ssid = wifiList.get(i).ssid;
						
						// The user's own network gets the extra marker view and bold text.
						if(ssid.equals(prefs.getString("ssid", ""))) {
							childView.findViewById(R.id.textView3).setVisibility(View.VISIBLE);
							((TextView)childView.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
							((TextView)childView.findViewById(R.id.textView2)).setTypeface(null, Typeface.BOLD);
						}
						
						((TextView)childView.findViewById(R.id.textView1)).setText(ssid);
						((TextView)childView.findViewById(R.id.textView2)).setText(Integer.toString(wifiList.get(i).level) + " " + 
								getResources().getString(R.string.channel_label8));
						
						ll.addView(childView);
					}
					
					String channelLabel2 = channelLabels.get(position);
					if(position + 1 == Integer.parseInt(recommendedChannel)) {
		        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
		        	}
		        	
			       	((TextView)headerView.findViewById(R.id.textView1)).setText(channelLabel2);		       	

			       	((ImageView)headerView.findViewById(R.id.imageView1)).setImageResource(android.R.drawable.arrow_up_float);
	            } else {
	            	expanded[position] = false;
	            }
	            
	            // Each click flips the row: expanding appends one child per signal below the
	            // header, collapsing strips the children and restores the count badge and down
	            // arrow.
	            ll.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						List<WifiSignal> wifiList = channelWifis.get(channelLabels.get(position));
						
			            // The expanded flag decides the direction; it is flipped at the end of the
			            // click.
			            if(!expanded[position]) {
							for(int i = 0; i < wifiList.size(); i++) {
								// Expandir todos los childs
								View childView = inflater.inflate(R.layout.activity_item_expandable_child, null);
								
								String ssid = wifiList.get(i).ssid;
								
								if(ssid.equals(prefs.getString("ssid", ""))) {
									childView.findViewById(R.id.textView3).setVisibility(View.VISIBLE);
									((TextView)childView.findViewById(R.id.textView1)).setTypeface(null, Typeface.BOLD);
									((TextView)childView.findViewById(R.id.textView2)).setTypeface(null, Typeface.BOLD);
								}
								
								((TextView)childView.findViewById(R.id.textView1)).setText(ssid);
								((TextView)childView.findViewById(R.id.textView2)).setText(Integer.toString(wifiList.get(i).level) + " " + 
										getResources().getString(R.string.channel_label8));
								
								ll.addView(childView);
							}
							
							String channelLabel = channelLabels.get(position);
							if(position + 1 == Integer.parseInt(recommendedChannel)) {
				        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
				        	}
							
					       	((TextView)headerView.findViewById(R.id.textView1)).setText(channelLabel);
					       	
					       	((ImageView)headerView.findViewById(R.id.imageView1)).setImageResource(android.R.drawable.arrow_up_float);
			            } else {
			            	// Plegar: dejar solo la cabecera
			            	while(ll.getChildCount() > 1) {
			            		// The header is always child 0, so removing at index 1 until one
			            		// child remains clears only the signal rows.
			            		ll.removeViewAt(1);
			            	}
			            	
			            	String channelLabel = channelLabels.get(position);
							if(position + 1 == Integer.parseInt(recommendedChannel)) {
				        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
				        	} else if(wifiList.size() == 1) {
				        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
				        		((TextView)headerView.findViewById(R.id.textView2)).setText("(" + wifiList.size() + " Wifi)");
				        	} else if(wifiList.size() > 1) {
				        		headerView.findViewById(R.id.textView2).setVisibility(View.VISIBLE);
				        		((TextView)headerView.findViewById(R.id.textView2)).setText("(" + wifiList.size() + " Wifis)");
				        	}
							
					       	((TextView)headerView.findViewById(R.id.textView1)).setText(channelLabel);
					       	
					       	((ImageView)headerView.findViewById(R.id.imageView1)).setImageResource(android.R.drawable.arrow_down_float);
			            }
			            
			            // Flipped after the views change, so the next click takes the opposite
			            // branch.
			            expanded[position] = !expanded[position];
					}
				});
	            
	            // Cached here, so later getView calls return this same row.
	            rowViews[position] = rowView;
	    	}
	    	
	        return rowView;
	    }
	}

}
