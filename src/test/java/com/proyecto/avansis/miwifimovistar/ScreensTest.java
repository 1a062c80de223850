/*
 * Opens each of the app's screens under Robolectric and checks that a chosen view is on screen.
 * The test first joins the Wi-Fi "MiRed" and fills the "miWifiMovistar" preferences with a
 * router's settings. It then builds every activity from an intent made by intent(), lets the main
 * looper run for 500 ms, and looks the view up by id. A failure or thrown error is recorded for
 * that screen and the loop goes on, so the one assertion at the end reports every broken screen
 * together.
 */
package com.proyecto.avansis.miwifimovistar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.proyecto.avansis.miwifimovistar.hito2.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("miWifiMovistar", 0);

	/**
	 * Reads extras as name/value pairs: a Boolean or Integer value keeps its type, and anything
	 * else is cast to String, so ("is_5ghz", false) adds a boolean extra. An odd number of
	 * arguments ends in ArrayIndexOutOfBoundsException, and a value of another type ends in
	 * ClassCastException.
	 */
	private static Intent intent(Class<? extends Activity> screen, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		for (int i = 0; i < extras.length; i += 2) {
			if (extras[i + 1] instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			} else if (extras[i + 1] instanceof Integer) {
				intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
			} else {
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
			}
		}
		return intent;
	}

	@Test
	public void everyScreenOpensWithItsMainViews() {
		AppHost.joinWifi("MiRed");
		// commit() writes synchronously, so the values are already stored when each screen reads
		// them during creation.
		prefs.edit().putString("modelo", "hgu").putString("ssid", "MiRed").putString("ssid5ghz", "MiRed5").putString("password1", "clave1234")
				.putString("password5ghz", "clave5678").putString("cifrado", "WPA AES").putString("cifrado5ghz", "WPA AES").putInt("canal", 6)
				.putString("ip", "127.0.0.1:1").putString("primeravez", "no").commit();
		// Each row pairs an intent with the id of the view that must be shown. A null id only
		// checks that the screen opens without throwing. The same class can appear twice with
		// different extras to reach another branch.
		Object[][] screens = {
			{intent(SplashScreenActivity.class), R.id.textView1},
			{intent(AVBienvenidaActivity.class), R.id.imageView4},
			{intent(TutorialActivity.class), R.id.pager},
			{intent(AVSeleccionaComparteTuRedActivity.class), R.id.conectarQR},
			{intent(InicioActivity.class), R.id.textView1},
			{intent(MainActivity.class, "norecargar", true, "show_popup_to_connect_wifi_5ghz", false), R.id.wifiname},
			{intent(AVConfiguraTuRedActivity.class, "is_5ghz", false), R.id.textView3},
			{intent(AVActivateWpsActivity.class, "is_5ghz", true), R.id.activateWps},
			{intent(AVEquiposHogarActivity.class), R.id.expandableListView1},
			{intent(AVEquiposHogarDetalleActivity.class, "ip", "192.168.1.33", "mac", "aa:bb:cc:dd:ee:01", "hostname", "portatil",
					"imagendispositivo", "3", "tipoconexion", "2", "is5ghz", false), R.id.nombreBBDD},
			{intent(AVEquiposHogarDetalleActivity.class, "ip", "192.168.1.34", "mac", "aa:bb:cc:dd:ee:02", "hostname", "tablet"), R.id.nombreBBDD},
			{intent(AVConsejosParaTuRouterActivity.class), R.id.listview},
			{intent(AVConsejosParaTuRouterActivity.class, "extra_nivel", 1, "extra_seleccion_opcion", 0), R.id.listview},
			{intent(AVEscanerCanalWifiActivity.class), R.id.viewFlipper},
			{intent(CodigoAccesoAppPrimeraVezActivity.class), R.id.editText1},
			{intent(CodigoAccesoAppTutorial1Activity.class), R.id.textView6},
			{intent(CodigoAccesoRouterActivity.class), R.id.editText2},
			{intent(NumeroTelefonoFijoActivity.class), R.id.editText1},
			{intent(InformacionActivity.class, "router_alejandra", true), R.id.textView3},
			{intent(OptimizeWifiActivity.class), null},
			{intent(OptimizeWifiPreferredChannelActivity.class), R.id.OptimizeWifiPreferredChannelTextView1},
			{intent(PortsActivity.class, "id_image", "2", "name", "movil", "ip", "192.168.1.33", "mac", "aa:bb:cc:dd:ee:01"), R.id.spinner1},
			{intent(DevicePortsActivity.class, "id_image", "2", "name", "movil", "ip", "192.168.1.33", "mac", "aa:bb:cc:dd:ee:01"), R.id.listView1},
			{intent(GraphActivity.class), R.id.needle},
			{intent(RouterChangePskActivity.class), R.id.editText1},
			{intent(RouterChangeSsidActivity.class), R.id.editText1},
			{intent(RouterInformationSecurityActivity.class), R.id.RouterInformationListView},
		};
		List<String> failures = new ArrayList<String>();
		for (Object[] screen : screens) {
			Intent intent = (Intent) screen[0];
			try {
				// The activity class is recovered from the intent's component because
				// buildActivity needs the type as well as the intent.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// setup() takes the activity through create, start and resume and makes it
				// visible.
				Activity activity = Robolectric.buildActivity(type, intent).setup().get();
				// Moving the clock 500 ms runs posted tasks and delayed ones due in that window,
				// so errors they raise are caught for this screen.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				if (screen[1] != null) {
					View main = activity.findViewById((Integer) screen[1]);
					// isShown() is false unless the view and all its ancestors are visible and
					// attached to a window.
					if (main == null || !main.isShown()) {
						failures.add(intent.getComponent().getShortClassName() + ": main view not shown");
					}
				}
			} catch (Throwable e) {
				// Throwable is caught so that Errors as well as Exceptions are recorded against
				// the screen instead of ending the test.
				failures.add(intent.getComponent().getShortClassName() + ": " + e);
			}
		}
		// Comparing with an empty list makes a failure print every recorded message.
		assertEquals(new ArrayList<String>(), failures);
	}
}
