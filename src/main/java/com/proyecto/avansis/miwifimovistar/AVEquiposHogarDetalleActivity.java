/*
 * Shows one home-network device described by the launching Intent's extras ("hostname", "mac",
 * "ip", "tipoconexion", "is5ghz", "imagendispositivo") and lets the user give it a name and an
 * icon. onCreate fills the name field, icon spinner and connection labels from those extras and
 * from the "miWifiMovistar" preferences. OnAccept writes the choice under the device's lowercased
 * MAC through PreferenceListStore, sends a stats event and closes the screen. The action-bar item
 * R.id.empty opens a popup whose only handled entry starts DevicePortsActivity with the same
 * device data.
 */
package com.proyecto.avansis.miwifimovistar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.conexiones.lists.DeviceImageAdapter;
import com.proyecto.avansis.miwifimovistar.dialogs.MovistarDialog;
import com.proyecto.avansis.miwifimovistar.router.PreferenceListStore;
import com.proyecto.avansis.miwifimovistar.router.StatsTracker;
import com.proyecto.avansis.miwifimovistar.hito2.DevicePortsActivity;
import com.garsavio.android.AutomationHost;

import java.util.ArrayList;

public class AVEquiposHogarDetalleActivity extends FragmentActivity {
	private EditText nombre;
	private Spinner spinnericon;
	private TextView tipoconexion;
	private TextView textview2;
	private TextView fabricante;
	private TextView ip;
	private TextView mac;
	private SharedPreferences prefs;
	/**
	 * Layout block whose visibility onCreate sets from whether the device already has a usable
	 * name.
	 */
	private RelativeLayout RL1;

	/**
	 * The Up arrow counts a click and goes back, and R.id.empty (from menu_contextual_vacio)
	 * anchors the popup; any other id falls through to the superclass.
	 */
	@Override
	@SuppressLint("NewApi")
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			StatsTracker.getInstance(AVEquiposHogarDetalleActivity.this)
					.countClick();

			onBackPressed();

			result = true;

			break;

		case R.id.empty: {
			View v = findViewById(R.id.empty);
			
			PopupMenu popup = new PopupMenu(this, v);
			popup.inflate(R.menu.menu_equipos_detalle);

			// Wraps each popup title in a black ForegroundColorSpan covering its full length, so
			// every entry of menu_equipos_detalle is recoloured before show().
			for (int i = 0; i < popup.getMenu().size(); i++) {
				MenuItem menuItem = popup.getMenu().getItem(i);
				SpannableString spanString = new SpannableString(popup.getMenu()
						.getItem(i).getTitle().toString());
				spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0,
						spanString.length(), 0); // show the titles in black
				menuItem.setTitle(spanString);
			}
			
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean result;
					switch (item.getItemId()) {

					case R.id.configurarpuertos:
						// The key is the lowercased MAC, the same key OnAccept writes; the Intent
						// must carry "mac" (and "hostname"), or toLowerCase throws
						// NullPointerException.
						if (prefs.contains(getIntent().getStringExtra("mac")
								.toLowerCase())) {
							ArrayList<String> listaAuxiliar = PreferenceListStore
									.loadList(prefs, getIntent().getStringExtra(
											"mac").toLowerCase());

							try {
								String listaAux = listaAuxiliar.toArray()[1]
										.toString();

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							if ((getIntent().getStringExtra("hostname")
									.toString()).equals("Este móvil")) {

							}

						}

						// Forwards "imagendispositivo" as "id_image" and "hostname" as "name",
						// while "ip" and "mac" keep their keys.
						Intent i = new Intent(
								AVEquiposHogarDetalleActivity.this,
								DevicePortsActivity.class);
						i.putExtra("id_image", getIntent().getStringExtra(
								"imagendispositivo"));
						i.putExtra("name",
								getIntent().getStringExtra("hostname"));
						i.putExtra("ip", getIntent().getStringExtra("ip"));
						i.putExtra("mac", getIntent().getStringExtra("mac"));

						startActivity(i);

						result = true;
						break;

					default:
						result = false;
						break;

					}
					return result;
				}
			});
			popup.show(); // showing popup menu
			result = true;
		}

			// Ends the braced R.id.empty case so it does not fall into default.
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Supplies the R.id.empty item that onOptionsItemSelected turns into the popup anchor.
		getMenuInflater().inflate(R.menu.menu_contextual_vacio, menu);
		return true;

	}

	/**
	 * Its (View) signature is the form a layout android:onClick handler needs.
	 */
	public void OnAccept(View v) {
		StatsTracker.getInstance(AVEquiposHogarDetalleActivity.this)
				.countClick();

		if (nombre.getText().length() >= 0) {
			String mac = getIntent().getStringExtra("mac").toLowerCase();
			String hostname = nombre.getText().toString().trim();
			
			// Order is part of the stored format: index 0 is the spinner position as a decimal
			// string, index 1 the trimmed name, so position 3 and " Salon " store ["3", "Salon"].
			ArrayList<String> listaAuxiliar = new ArrayList<String>();

			listaAuxiliar.add(Integer.toString(spinnericon
					.getSelectedItemPosition()));
			listaAuxiliar.add(hostname);

			PreferenceListStore.saveList(prefs, mac, listaAuxiliar);
			
			// get device icon image
			String imageName = "";
			// Maps the spinner position to an image name used only for the stats event; a position
			// outside 0..7 leaves it empty.
			switch(spinnericon.getSelectedItemPosition()) {
						case 0: imageName = "pc90x90"; break;
						case 1: imageName = "router90x90";break;
						case 2: imageName = "movil90x90";break;
						case 3: imageName = "impresora90x90";break;
					    case 4: imageName = "tablet_sinfondo90x90";break;
					    case 5: imageName = "iconotv90";break;
					    case 6: imageName = "iconojuegos90";break;
					    case 7: imageName = "iconoportatil90";break;
			}

			StatsTracker.getInstance(AVEquiposHogarDetalleActivity.this)
					.sendEventWithDeviceNames("39", 
							hostname,
							imageName);

			// Closes the screen after saving; nothing is returned to the caller.
			finish();

		}

	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.equipos_hogar_detalle);

		// The home-as-up arrow is what arrives in onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Same preferences file SplashScreenActivity reads, so saved names and the ssid values are
		// shared.
		prefs = getSharedPreferences("miWifiMovistar", MODE_PRIVATE);

		nombre = (EditText) findViewById(R.id.nombreBBDD);

		spinnericon = (Spinner) this.findViewById(R.id.spinnerIcon);

		tipoconexion = (TextView) findViewById(R.id.tipoConexion);
		textview2 = (TextView) findViewById(R.id.textView2);
		fabricante = (TextView) findViewById(R.id.fabricante);
		ip = (TextView) findViewById(R.id.ip);
		mac = (TextView) findViewById(R.id.mac);
		RL1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

			// The name is prefilled only for "Este móvil" or a device with a saved entry, unless
			// the hostname is the placeholder "Identifica este dispositivo", which stays a hint;
			// setSelection puts the cursor after the text.
			if (getIntent().getStringExtra("hostname").equals("Este móvil")
					|| prefs.contains(getIntent().getStringExtra("mac")
							.toLowerCase())) {
				String nombredispositivo = getIntent().getStringExtra(
						"hostname");
				if (!nombredispositivo
						.equals("Identifica este dispositivo")) {
					nombre.setText(nombredispositivo);
					nombre.setSelection(nombre.getText().length());
				} else {
					nombre.setHint(nombredispositivo);

				}

			} else {
				String nombredispositivo = getIntent().getStringExtra(
						"hostname");
				nombre.setHint(nombredispositivo);
				
			}

		// The adapter must be set before the setSelection calls below so the positions exist.
		DeviceImageAdapter myadapter = new DeviceImageAdapter(
				AVEquiposHogarDetalleActivity.this);
		spinnericon.setAdapter(myadapter);
		
		

		String imagenselected = getIntent().getExtras().getString("imagendispositivo");

		// With no stored icon, "tipoconexion" "1" picks position 0 and any other value, or none,
		// picks 4; a stored value 0..7 selects that same position, any other number keeps the
		// adapter's default, and a non-numeric one throws NumberFormatException.
		if (imagenselected == null || imagenselected.equals("")) {

			if ("1".equals(getIntent().getStringExtra("tipoconexion"))) {
				spinnericon.setSelection(0);
			} else {
				spinnericon.setSelection(4);

			}

		} else {
			if (Integer.parseInt(imagenselected) == 0) {
				spinnericon.setSelection(0);

			} else if (Integer.parseInt(imagenselected) == 1) {
				spinnericon.setSelection(1);

			} else if (Integer.parseInt(imagenselected) == 2) {
				spinnericon.setSelection(2);

			} else if (Integer.parseInt(imagenselected) == 3) {
				spinnericon.setSelection(3);

			} else if (Integer.parseInt(imagenselected) == 4) {
				spinnericon.setSelection(4);

			} else if (Integer.parseInt(imagenselected) == 5) {
				spinnericon.setSelection(5);

			} else if (Integer.parseInt(imagenselected) == 6) {
				spinnericon.setSelection(6);

			} else if (Integer.parseInt(imagenselected) == 7) {
				spinnericon.setSelection(7);

			}

		}

		// "1" shows label3; "2" shows label2, the SSID and label4, or the ssid5ghz value and
		// label5 when "is5ghz" is true; anything else hides the view. The regex strips one pair of
		// surrounding quotes, turning "\"Casa\"" into Casa.
		String strtype = getIntent().getStringExtra("tipoconexion");
		if (strtype != null && strtype.equals("1")) {
			tipoconexion.setText(R.string.detaildevices_label3);
		} else if (strtype != null && strtype.equals("2") && !getIntent().getBooleanExtra("is5ghz", false)) {
			tipoconexion.setText(getResources().getString(R.string.detaildevices_label2) 
					+ " " + prefs.getString("ssid", "").replaceAll("^\"(.*)\"$", "$1") + " " +
					getResources().getString(R.string.detaildevices_label4));
		} else if (strtype != null && strtype.equals("2") && getIntent().getBooleanExtra("is5ghz", false)) {
			tipoconexion.setText(getResources().getString(R.string.detaildevices_label2) 
					+ " " + prefs.getString("ssid5ghz", "").replaceAll("^\"(.*)\"$", "$1") + " " +
					getResources().getString(R.string.detaildevices_label5));
		} else {
			tipoconexion.setVisibility(View.GONE);
		}

		// Html.fromHtml renders the label in bold before the raw ip value.
		ip.setText(Html.fromHtml("<b>" + getResources().getString(R.string.detaildevices_label6) + "</b> " + getIntent().getStringExtra("ip")));
		
		mac.setText(Html.fromHtml("<b>" + getResources().getString(R.string.detaildevices_label7) + "</b> " + getIntent().getStringExtra("mac")));

		spinnericon
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						prefs.edit();

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

			// Same condition as the name prefill: a real name hides RL1, the placeholder shows it,
			// and any other device keeps the layout's default visibility.
			if (getIntent().getStringExtra("hostname").equals("Este móvil")
					|| prefs.contains(getIntent().getStringExtra("mac")
							.toLowerCase())) {

				String namedevice = getIntent().getStringExtra("hostname");

				if (!namedevice.equals("Identifica este dispositivo")) {

					RL1.setVisibility(View.GONE);

				} else {
					RL1.setVisibility(View.VISIBLE);
				}

			}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with pauseActivity in onPause.
		AutomationHost.startActivityTracking(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AutomationHost.pauseActivity(this);
	}

	/**
	 * The neutral "CAMBIAR CLAVE" button dismisses the dialog and opens AVConfiguraTuRedActivity,
	 * passing the stored "connected_wifi_5ghz" (default false) as "is_5ghz".
	 */
	public void OnClickHelp1(View v) {
		
		CharSequence titulo = getResources().getText(R.string.popup_outsider_device_title);
		CharSequence contenido = getResources().getText(R.string.popup_outsider_device_content);
		
		final MovistarDialog dialog = new MovistarDialog(this, titulo, contenido, false, true);

		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "CAMBIAR CLAVE",
				new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();							
						Intent i = new Intent(AVEquiposHogarDetalleActivity.this, 
								AVConfiguraTuRedActivity.class);
						i.putExtra("is_5ghz", prefs.getBoolean("connected_wifi_5ghz", false));
						startActivity(i);
					}
				});
		
		dialog.show();	

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every key event is handed to AutomationHost first, then dispatched normally, and super's
		// result is returned.
		AutomationHost.dispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

}
