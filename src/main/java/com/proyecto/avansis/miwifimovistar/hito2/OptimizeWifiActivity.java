/*
 * Picks a 2.4 GHz channel for the connected Wi-Fi network and applies it only when it differs from
 * the one last stored. PreferredChannel filters the scan results to frequencies up to 2484 MHz and
 * asks ChannelAnalyzer for a channel. It compares that with channel, the text form of the "canal"
 * preference, which is read in onCreate and read again in onResume. On a difference, a worker
 * thread builds a RouterClient with code 5 and the new channel, and saves it. It then either opens
 * OptimizeWifiPreferredChannelActivity at once, when "connected_wifi_5ghz" is set, or disables
 * other saved networks and reconnects so that WifiStateReceiver opens that screen. On a match, a
 * timer opens the same screen after three seconds, and whichever path ends the run dismisses the
 * shared progressDialog.
 */
package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.AVEscanerCanalWifiActivity;
import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.router.ChannelAnalyzer;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OptimizeWifiActivity extends FragmentActivity {

	/**
	 * Channel returned by ChannelAnalyzer; it is set on the UI thread before the worker thread
	 * that reads it is started.
	 */
	private String selectedChannel;
	private WifiManager wifiManager;
	/**
	 * Stored channel as text; it is "0" when no "canal" preference exists, so any other analyzer
	 * result counts as a change.
	 */
	private String channel;
	private ProgressDialog progressDialog;
	private SharedPreferences preferences;
	private boolean busy=false;
	private boolean optimizing = false;
	
	/**
	 * Counts a click in StatsTracker and shows a MovistarDialog with the optimization help title
	 * and text.
	 */
	public void PopupInformation(View view)
	{
		StatsTracker.getInstance(this).countClick();
		
		CharSequence title = getResources().getText(R.string.popup_optimize_title);
		CharSequence message = getResources().getText(R.string.popup_optimize_content);
		
		
		MovistarDialog msgBox = new MovistarDialog(this, title, message, false, true);
		msgBox.show();
	}
	
	@SuppressLint("NewApi")
	public void PreferredChannel(View view){

		StatsTracker.getInstance(this).countClick();
		StatsTracker.getInstance(this).sendEvent("20");
		
		//Barra de progreso
		progressDialog = new ProgressDialog(OptimizeWifiActivity.this);
		// The dialog cannot be cancelled, so it stays up until one of the paths below dismisses
		// it.
		progressDialog.setMessage("Optimizando Wifi...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		List<ScanResult> networks = null;
		ArrayList<ScanResult> listaFiltrada = null;
		
		// 2484 MHz is the centre of channel 14, the top of the 2.4 GHz band: a 2437 MHz network is
		// kept and a 5180 MHz one is dropped. If reading the results throws, the dialog is closed
		// and nothing else happens.
		try {
			// Solo se tienen en cuenta las redes de 2,4 GHz
			networks = wifiManager.getScanResults();
			listaFiltrada = new ArrayList<ScanResult>();
			for (ScanResult sr : networks) {
				if (sr.frequency<=2484){
					listaFiltrada.add(sr);
				}
			}
			
		} catch (Exception e1) {
			e1.printStackTrace();
			progressDialog.dismiss();
			return;
		}
		

		// Every "/" is removed from the SSID and one pair of enclosing double quotes is stripped,
		// so "\"Casa\"" becomes Casa before ChannelAnalyzer sees it.
		ChannelAnalyzer optCh = new ChannelAnalyzer( listaFiltrada, channel, WifiUtils.getCurrentSsid(this).replace("/", "").replaceAll("^\"(.*)\"$", "$1") );
		selectedChannel=optCh.getChannel();
			
		if ( ! selectedChannel.equals(channel)){
			
			//Cambiamos el canal
				Thread change= new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							StatsTracker.getInstance(OptimizeWifiActivity.this).sendEvent("22");
							
							// An empty SSID means there is no current Wi-Fi connection; the throw
							// sends control to the catch below, which shows the no-connection
							// toast.
							if (WifiUtils.getCurrentSsid(OptimizeWifiActivity.this).equals(""))
								throw new NullPointerException();
							
							String str[] = { selectedChannel };
							// Only the constructor is called; the instance is not kept.
							new RouterClient(OptimizeWifiActivity.this, 5, str);
							
							runOnUiThread(new Runnable() {
								
								public void run() {
									Toast.makeText(OptimizeWifiActivity.this, R.string.actualizacion_correcta, Toast.LENGTH_LONG).show();
								}
							});
							
							
							// Saving the channel makes the next onResume compare against it; the
							// "modoauto" entry is cleared in the same commit.
							SharedPreferences.Editor editor = preferences.edit();
							editor.putInt("canal", Integer.parseInt(selectedChannel));
							editor.remove("modoauto");
							editor.commit();

							// When the device is flagged as connected on 5 GHz, no reconnection is
							// made and the result screen opens straight away.
							boolean is5G=preferences.getBoolean("connected_wifi_5ghz", false);
							if(is5G){
								
								runOnUiThread(new Runnable() {
									
									public void run() {
										progressDialog.dismiss();
										Bundle bundle=new Bundle();
										Intent i = new Intent (OptimizeWifiActivity.this,OptimizeWifiPreferredChannelActivity.class);
										i.putExtras(bundle);
										startActivity(i);
										optimizing = false;
									}
								});
							}else{
								WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								try {
									// Every saved network except the current one is disabled and
									// the configuration is saved, leaving the current network as
									// the only enabled one. Failures here are only logged and the
									// reconnect still runs.
									int actualnet = wifiManager.getConnectionInfo().getNetworkId();
									List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
									for(WifiConfiguration conf : configurations){
										String ssid_without_comas = conf.SSID.replaceAll("^\"(.*)\"$", "$1");
										if(actualnet != conf.networkId)
											wifiManager.disableNetwork(conf.networkId);
										Log.d("check", "removing wifi");
									}
									wifiManager.saveConfiguration();
								} catch (Exception e) {
									e.printStackTrace();
								}
			
								// The new WifiStateReceiver ends the flow: once the connection
								// completes, it dismisses the dialog and opens the result screen.
								WifiUtils.reconnectWifi(OptimizeWifiActivity.this, new WifiStateReceiver(), preferences);
							}
							
							
						} catch (Exception e) {
							
							// Any failure above, including the empty-SSID throw, ends here with
							// the dialog closed and the no-connection toast shown.
							runOnUiThread(new Runnable() {
								
								public void run() {
									OptimizeWifiActivity.this.runOnUiThread(new Runnable() {
										
										public void run() {
											// A failure while dismissing is only logged, so the
											// toast is still shown.
											try {
												progressDialog.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
											Toast.makeText(OptimizeWifiActivity.this, "No dispones de conexi\u00f3n a tu Wifi", Toast.LENGTH_LONG).show();
										}
									});
								}
							});
							
							
						}
					}
				});

				change.start();

		} else {
			
			// The channel is unchanged: when connected, the result screen opens after 3000 ms with
			// is_optimized set to true.
			if (!WifiUtils.getCurrentSsid(this).equals("")){
				StatsTracker.getInstance(OptimizeWifiActivity.this).sendEvent("25");
				
				final Timer timerWifi = new Timer();
				timerWifi.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// The timer's thread ends with its one task.
						timerWifi.cancel();
						progressDialog.dismiss();
						Bundle bundle=new Bundle();
						bundle.putBoolean("is_optimized", true);
						Intent i = new Intent (OptimizeWifiActivity.this,OptimizeWifiPreferredChannelActivity.class);
						i.putExtras(bundle);
		    			startActivity(i);
		    			optimizing = false;

					}
				}, 3000);
			}else{
				// Not connected: the dialog is closed and the no-connection toast is shown, with
				// no screen change.
				if (progressDialog.isShowing())
					progressDialog.dismiss();
				Toast.makeText(OptimizeWifiActivity.this, "No dispones de conexi\u00f3n a tu Wifi", Toast.LENGTH_LONG).show();
			}
			
		}

	}

	/**
	 * Waits for the reconnection started by WifiUtils.reconnectWifi. The first broadcast, whatever
	 * its supplicant state, only sets stateSeen, so the flow ends on a later COMPLETED state and
	 * not on the first one delivered.
	 */
	private class WifiStateReceiver extends BroadcastReceiver{
		private boolean stateSeen = false;
		
		@Override
		public void onReceive(final Context context, Intent intent) {
			Log.d("check", "escanner wifi checking wifi state...");
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			SupplicantState state= wifiManager.getConnectionInfo().getSupplicantState();
			Log.d("check", "supplicant state: " + state);
			if(state.equals(SupplicantState.COMPLETED) && (this.stateSeen)){
				
				Log.d("check", "wifi enabled and conected");
				// Checks WifiUtils.isWifiConnected repeatedly until it returns true, then closes
				// the dialog and opens the result screen on the UI thread.
				Thread check = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(!WifiUtils.isWifiConnected(context));
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								Bundle bundle=new Bundle();
            					Intent i = new Intent (OptimizeWifiActivity.this,OptimizeWifiPreferredChannelActivity.class);
            					i.putExtras(bundle);
				    			startActivity(i);
				    			optimizing = false;

								
							}
						});
						
					}
				});
				
				check.start();
				// Unregistering after the first accepted completion stops later state changes from
				// opening the screen again; an error from an already unregistered receiver is only
				// logged.
				try {
					OptimizeWifiActivity.this.unregisterReceiver(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				this.stateSeen = true;
				if(state.equals(SupplicantState.SCANNING))
						Log.d("check", "wifi scanning");
				else if(state.equals(SupplicantState.DISCONNECTED))
						Log.d("check", "wifi disconnected");
						else
							Log.d("check", "wifi else");
			}
		}
	}
	
	/**
	 * Every key event is passed to AutomationHost before the normal dispatch, whose result is
	 * returned.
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
		setContentView(R.layout.activity_optimize_wifi);
		// The screen stays on while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		preferences = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Wi-Fi is switched on if it is off, since PreferredChannel reads scan results later.
		if(!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);

		channel = Integer.toString( preferences.getInt("canal", 0) );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_contextual_vacio, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			this.onBackPressed();
			return true;
		
		case R.id.empty:
			
			StatsTracker.getInstance(this).countClick();
			
			// The popup is anchored to the action-bar item's view and lists the entries of
			// menu_contextual.
			View menuItemView = findViewById(R.id.empty);
		    PopupMenu popup = new PopupMenu(this, menuItemView);
		    MenuInflater inflate = popup.getMenuInflater();
		    
		    inflate.inflate(R.menu.menu_contextual, popup.getMenu());
		    // Each popup title is wrapped in a span that colours it black.
		    for(int i= 0;i<popup.getMenu().size();i++){
		        MenuItem menu=popup.getMenu().getItem(i);
		        SpannableString s = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
		        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
		        menu.setTitle(s);
		    }
		    popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {
		        public boolean onMenuItemClick(MenuItem item) {
		    		switch (item.getItemId()) {
		    		//Pantallas que estan activas
		    			case R.id.veropciones:
		    				
		    				StatsTracker.getInstance(OptimizeWifiActivity.this).countClick();
		    				StatsTracker.getInstance(OptimizeWifiActivity.this).sendEvent("26");
		    				
		    				// veropciones opens AVEscanerCanalWifiActivity; any other item returns
		    				// false and is left unhandled here.
		    				Intent intent = new Intent (OptimizeWifiActivity.this,AVEscanerCanalWifiActivity.class);
		    				startActivity(intent);
		    				return true;
		    			default:
		    				return false;
		    		}
		    		
		        }
		    });
		    popup.show();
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
	public void onResume() {
	    super.onResume();
	    AutomationHost.startActivityTracking(this);
		// Reading the channel again on resume picks up a value saved during an earlier run.
		channel = Integer.toString( preferences.getInt("canal", 0) );
	}
}
