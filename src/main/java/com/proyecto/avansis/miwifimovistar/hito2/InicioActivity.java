package com.proyecto.avansis.miwifimovistar.hito2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.proyecto.avansis.miwifimovistar.AVActivateWpsActivity;
import com.proyecto.avansis.miwifimovistar.AVSeleccionaComparteTuRedActivity;
import com.proyecto.avansis.miwifimovistar.MainActivity;
import com.proyecto.avansis.miwifimovistar.R;
import com.proyecto.avansis.miwifimovistar.router.RouterClient;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;
import com.garsavio.android.AutomationHost;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Actividad inicial
 * 
 * Muestra la red Wifi actual y un botón para saltar directamente a la app
 * 
 */
public class InicioActivity extends Activity {

	/**
	 * Método llamado al pulsar sobre el botón de saltar a la app
	 * 
	 * Lo que hace es comprobar si la máquina está conectada a una red Wifi
	 * y, si es así, intenta acceder al router.
	 */
	public void GoToApp(View v) {
		// Every tap on the button counts as a click, even when there is no Wifi.
		StatsTracker.getInstance(this).countClick();
		try {
			
			// Si no hay red Wifi se carga un mensaje de error.
			String currentSSID = WifiUtils
					.getCurrentSsid(InicioActivity.this);
			if (currentSSID.equals("")) {
				// An empty SSID is turned into an exception so it reaches the same catch as any
				// failure in connectToRouter, which closes the dialog and shows the no-Wifi toast.
				throw new NullPointerException();
			}
			connectToRouter();
		} catch (Exception e1) {
			e1.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();

					Toast.makeText(InicioActivity.this,
							"No dispones de conexión a tu Wifi",
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	
	/*
	 * Comprueba si se puede acceder al router mediante
	 * la clave guardada.
	 * 
	 * Si no hay clave o no se puede, dirige a la pantalla
	 * para que se introduzca la clave manualmente.
	 */
	public void connectToRouter() {

		// "modelo" is written by the detection thread started in onCreate, so the value read here
		// depends on how far it has got; an empty one is a router the app does not know.
		String model = prefs.getString("modelo","");
		if(!model.equals("")) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Accediendo al router...");
			progressDialog.setCancelable(false);
			progressDialog.show();

			SharedPreferences.Editor edit = prefs.edit();
			// The router address is fixed, and the router MAC is looked up for that same address.
			edit.putString("ip", RouterUtils.ROUTER_IP);
			edit.putString("mac", wifiManager.getConnectionInfo().getBSSID());
			edit.putString("macrouter", RouterUtils.lookupMacByIp(RouterUtils.ROUTER_IP));
			// Strips the quotes around the SSID, so "\"MiRed\"" is stored as MiRed.
			edit.putString("ssid", WifiUtils.getCurrentSsid(this).replaceAll(
					"^\"(.*)\"$", "$1"));
			edit.putInt("linkspeed", wifiManager.getConnectionInfo().getLinkSpeed());
			edit.commit();
			try{
				// Any exception while resetting the WPS state is only logged, so the connection
				// attempt continues.
				AVActivateWpsActivity.wpsActiveMain = false;
				AVActivateWpsActivity.wpsActive5ghz = false;
				AVActivateWpsActivity.countdownTimer.cancel();
			}catch (Exception e1) {
				e1.printStackTrace();
			}

			// An empty stored password skips the network check and goes straight to manual key
			// entry.
			if (RouterUtils.decryptDefault(prefs.getString(
					"password_router", "")).equals("")) {
				progressDialog.dismiss();
				// "mitrastar" or any model containing "hgu" in any case goes to the router access
				// code screen. Every other model goes to the tutorial.
				if(model.equals("mitrastar") || model.toLowerCase().contains("hgu")){
					Intent i = new Intent(InicioActivity.this,CodigoAccesoRouterActivity.class);
					startActivity(i);
					finish();
				}
				else{
					Intent i = new Intent(InicioActivity.this,CodigoAccesoAppTutorial1Activity.class);
					startActivity(i);
					finish();
				}
			} else
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Building the client is the access check itself. If it throws,
							// control goes to the catch below, and the instance is never used.
							@SuppressWarnings("unused")
							RouterClient client = new RouterClient(
									InicioActivity.this, 14, null);
							// The dialog belongs to the UI thread, so it is dismissed there.
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
								}
							});

							Intent myIntent = new Intent(InicioActivity.this,
									MainActivity.class);
							// Si estamos conectados al router
							myIntent.putExtra("accesorouter", true);
							myIntent.putExtra("norecargar", true);
							startActivity(myIntent);
							finish();
						} catch (Exception e2) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog.dismiss();
								}
							});
							{
								// Same routing as the empty-password case above.
								if(model.equals("mitrastar") || model.toLowerCase().contains("hgu")){
									Intent i = new Intent(InicioActivity.this,CodigoAccesoRouterActivity.class);
									startActivity(i);
									finish();
								}
								else{
									Intent i = new Intent(InicioActivity.this,CodigoAccesoAppTutorial1Activity.class);
									startActivity(i);
									finish();
								}
							}
						}

					}
				}).start();
		}else{
				StatsTracker.getInstance(this).sendEvent("10");
				statusView = getLayoutInflater().inflate(R.layout.snackbar, (ViewGroup) findViewById(R.id.toast_layout_root));

				statusText = (TextView) statusView.findViewById(R.id.text);
				statusText.setText("La versión actual no es compatible con tu router.");
				// Cancels the previous toast so repeated taps replace it instead of queueing.
				if (toast != null) {
					toast.cancel();
				}
				toast = new Toast(getApplicationContext());
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(statusView);
				toast.show();
			}
	}
	
	/*
	 * Metodo que comprueba si se parece a un router FO Mitra
	 */

	public void probeRouterPage(final String routerBaseUrl) {
		new Runnable() {
			@Override
			public void run() {
				try{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse;
					httpResponse = httpClient
							.execute(new HttpGet(routerBaseUrl));
					BufferedReader in = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					StringBuilder builder = new StringBuilder();
					for (String line = null; (line = in.readLine()) != null;
							builder.append(line));
					in.close();
					String inputHTML = builder.toString();
					
					//parseamos el cuerpo de la web con jsoup y
					//se saca el "title" de la web que cargamos
					org.jsoup.nodes.Document doc = Jsoup.parse(inputHTML);
					String title = doc.title();

					// Only an exact title match marks the model. Any other page, or a failed
					// request, leaves "modelo" and "titulo" unchanged.
					if(title.equals("Router Fibra Óptica")){ // Si se cumple, es Mitra FO
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "mitrastar");
						edit.putString("titulo", title);
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}

				}catch(Exception ex){ ex.printStackTrace();}
			}
		}.run();

	}

	/*
	 * Método que detecta el router
	 */
	public void detectRouterModel(final String[] urls){
		// Each probe runs on this detection thread and has written its result when it returns, so
		// the "titulo" checks right after it read that result.
		new Thread(new Runnable() {
			@Override
				public void run() {
					final String modelo = RouterUtils.detectVendor(wifiManager.getConnectionInfo().getBSSID());
					//Recorro las url para probarlas con los router que se conocen.
					for(int i= 0; i<urls.length; i++){
						if(urls[i].equals(routerLoginUrl)){
							probeRouterPage(urls[i]);
							if(prefs.getString("titulo","").equals("Router Fibra Óptica")){
								Log.e("modelo",prefs.getString("modelo",""));
								break;
							}
						}
						else if(urls[i].equals(routerBaseUrl)){
							probeHguPage(urls[i]);
							if(prefs.getString("titulo","").equals("Document Error: Unauthorized")){
								Log.e("modelo",prefs.getString("modelo",""));
								break;
							}
							if(prefs.getString("titulo","").equals("movistar")){
								Log.e("modelo",prefs.getString("modelo",""));//MitraHGU
								break;
							}
							else if(prefs.getString("titulo","").equals("movistar") && !prefs.getString("metalinks","").isEmpty()){
								Log.e("modelo", prefs.getString("modelo",""));//HGUWithMetas
								break;
							}
						}else if(urls[i].equals(tlfLoginUrl))
							{
							try{
								probeVgPage(urls[i]);
								// A failure in this branch is only logged, and the loop moves on
								// to the next URL.
								if(prefs.getString("titulo","").equals("") && modelo.equals("vg-8050")){
									Log.e("modelo",prefs.getString("modelo",""));
									break;
								}
								else if(prefs.getString("titulo","").equals("") && modelo.equals("wap-5813n")){
									Log.e("modelo",prefs.getString("modelo",""));
									break;
								}
							}catch(Exception e){
								Log.e("Error:",e.getMessage());
							}
						}
					}
				}
			}).start();
	}

	public void probeHguPage(final String routerBaseUrl) {
		new Runnable() {
			@Override
			public void run() {
				try{
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse;
					httpResponse = httpClient
							.execute(new HttpGet(routerBaseUrl));
					BufferedReader in = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					StringBuilder builder = new StringBuilder();
					for (String line = null; (line = in.readLine()) != null;
							builder.append(line));
					in.close();
					String inputHTML = builder.toString();

					//parseamos el cuerpo de la web con jsoup y
					//se saca el "title" de la web que cargamos
					org.jsoup.nodes.Document doc = Jsoup.parse(inputHTML);
					String title = doc.title();
					// The presence of this meta tag separates "hgu" from "hgu mitra" when the
					// title is "movistar".
					Elements metaIe = doc.select("meta[http-equiv=X-UA-Compatible]");

					if(title.equals("Document Error: Unauthorized")){ // Si se cumple, es un router Amper
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "amper");
						edit.putString("titulo",title);
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}
					//Si da "movistar" pero no tiene etiqueta meta con atributo http-equiv="X-UA-Compatible"
					else if(title.equals("movistar") && metaIe.isEmpty()){
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "hgu mitra");
						edit.putString("titulo",title);
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}
					else if(title.equals("movistar") && !metaIe.isEmpty()){
						String metaInfo = metaIe.toString();
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "hgu");
						edit.putString("titulo",title);
						// Stores the matched meta elements as HTML text.
						edit.putString("metalinks",metaInfo.toString());
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}

				}catch(Exception ex){ ex.printStackTrace();}
			}
		}.run();

	}

	public void probeVgPage(final String routerBaseUrl) {
		new Runnable() {
			@Override
			public void run() {
				try{
					// Here "modelo" is the vendor derived from the access point BSSID, not the
					// stored model.
					final String modelo = RouterUtils.detectVendor(wifiManager.getConnectionInfo().getBSSID());
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse;
					httpResponse = httpClient
							.execute(new HttpGet(routerBaseUrl));
					BufferedReader in = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent()));
					StringBuilder builder = new StringBuilder();
					for (String line = null; (line = in.readLine()) != null;
							builder.append(line));
					in.close();
					String inputHTML = builder.toString();

					//parseamos el cuerpo de la web con jsoup y
					//se saca el "title" de la web que cargamos
					org.jsoup.nodes.Document doc = Jsoup.parse(inputHTML);
					String title = doc.title();

					// An empty title alone is not enough. The BSSID vendor must also match.
					if(title.equals("") && modelo.equals("vg-8050")){ // Si se cumple, es un VG-8050
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "vg-8050");
						edit.putString("titulo",title);
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}
					//Si no hay titulo y el fabricante corresponde a un WAP-5813N
					else if(title.equals("") && modelo.equals("wap-5813n")){
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString("modelo", "wap-5813n");
						edit.putString("titulo",title);
						edit.apply();
						Log.e("modelo",prefs.getString("modelo",""));
					}
				}catch(Exception ex){ ex.printStackTrace();}
			}
		}.run();

	}

	//Urls que usaremos para identificar el router
	String powerBoxUrl = "http://192.168.15.1/webClient/about-power-box.html";
	String routerLoginUrl = "http://" + RouterUtils.ROUTER_IP + "/cgi-bin/mhs/html/logIn_mhs.html";
	String routerBaseUrl = "http://" + RouterUtils.ROUTER_IP;
	//Router VG-8050 y WAP-5813N
	String tlfLoginUrl = "http://" + RouterUtils.ROUTER_IP + "/TLF_Login.html";
	//Almacena todas las url que necesitaremos para identificar el router.
	String[] urls = {routerLoginUrl, routerLoginUrl, routerBaseUrl, tlfLoginUrl, powerBoxUrl};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_inicio);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// This only warns. The screen still loads and detection still starts.
		if (WifiUtils.getCurrentSsid(this).equals("")) {
			Toast.makeText(this, "No dispones de conexión a tu Wifi",
					Toast.LENGTH_LONG).show();
		}

		// Cargo el objeto con las preferencias de esta Actividad con la clave "miWifiMovistar"
		prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);
		// Obtenemos una referencia al sistema WifiManager
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		//metodo que compruebe modelo
		detectRouterModel(urls);

		// Borro la preferencia de password introducido
		SharedPreferences.Editor edit2 = prefs.edit();
		// Removing the stored password on every creation makes the saved-key check in
		// connectToRouter send the user to the manual access screens, unless a new value is stored
		// in between.
		edit2.remove("password_router");
		edit2.commit();

		((TextView) findViewById(R.id.textView1)).setText(WifiUtils
				.getCurrentSsid(InicioActivity.this).replaceAll("^\"(.*)\"$",
						"$1"));
		// Any failure while reading scan results is only logged, and the screen stays open.
		try {
			// Obtenemos la lista de redes wifi en rango
			scanResults = wifiManager.getScanResults();
			// Obtenemos un editor de SharedPreferences para guardar info
			final SharedPreferences.Editor editor = prefs.edit();
			// Comprobamos si estamos conectados a una red de 5 GHz
			for (final ScanResult result : scanResults)
				if (result.SSID.equals(WifiUtils.getCurrentSsid(
						InicioActivity.this).replaceAll("^\"(.*)\"$", "$1"))
						&& result.frequency > 2484) {
					editor.putBoolean("connected_wifi_5ghz", true);
					break;
				} else if (result.SSID.equals(WifiUtils.getCurrentSsid(
						InicioActivity.this).replaceAll("^\"(.*)\"$", "$1"))) {
					editor.putBoolean("connected_wifi_5ghz", false);
					break;
				}
			// Si hay alguna de 5 GHz, establecemos esta condición
			for (final ScanResult result : scanResults)
				if (result.frequency > 2484) {
					editor.putBoolean("5ghzcompat", false);
					break;
				} else
					editor.remove("5ghzcompat");
			editor.commit();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * wifiManager and prefs are set in onCreate, and every method that reads them needs onCreate
	 * to have run first.
	 */
	private WifiManager wifiManager;
	private TextView statusText;
	private Toast toast;
	private View statusView;
	private SharedPreferences prefs;
	private List<ScanResult> scanResults;
	private ProgressDialog progressDialog;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Append to the existing action bar
		getMenuInflater().inflate(R.menu.menu_contextual_vacio, menu);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.empty:
			final View menuItemView = findViewById(R.id.empty);
			PopupMenu popup = new PopupMenu(this, menuItemView);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.menu_contextual_inicio, popup.getMenu());
			// Recolors every popup title black by spanning its full length.
			for (int i = 0; i < popup.getMenu().size(); i++) {
				MenuItem mi = popup.getMenu().getItem(i);
				SpannableString mNewTitle = new SpannableString(popup.getMenu()
						.getItem(i).getTitle().toString());
				mNewTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						mNewTitle.length(), 0);
				mi.setTitle(mNewTitle);
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					StatsTracker.getInstance(InicioActivity.this).countClick();
					switch (item.getItemId()) {
					case R.id.conectarotrawifi:
						Intent i = new Intent(InicioActivity.this,
								AVSeleccionaComparteTuRedActivity.class);
						i.putExtra("test_connection", false);
						i.putExtra("from_inicio", true);
						startActivity(i);
						break;
					case R.id.tutorial:
						// Animations are turned off for this window before opening the tutorial.
						InicioActivity.this.getWindow().setWindowAnimations(0); // No
																				// animation
						Intent myIntent2 = new Intent(InicioActivity.this,
								TutorialActivity.class);
						myIntent2.putExtra("from_welcome", false);
						startActivity(myIntent2);
						break;
					}
					// Returning false here does not affect the navigation already started.
					return false;
				}
			});
			popup.show();
			break;
		case android.R.id.home:
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		// The popup case reaches this point after showing the menu and reports the item as
		// handled.
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		AutomationHost.dispatchKeyEvent(event);
	    return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AutomationHost.startActivityTracking(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}

	public void connectedAndReady(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// Click count and start time are reset before leaving the screen.
		StatsTracker.getInstance(this).resetClicks();
		StatsTracker.getInstance(this).resetStartTime();
		super.onBackPressed();
	}
}
