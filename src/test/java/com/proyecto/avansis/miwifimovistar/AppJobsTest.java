package com.proyecto.avansis.miwifimovistar;

import static com.proyecto.avansis.miwifimovistar.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.proyecto.avansis.miwifimovistar.hito2.*;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private RouterStandIn router;

	@After
	public void stopRouter() {
		if (router != null) {
			router.stop();
		}
	}

	private static String screen(Intent intent) {
		assertNotNull("no screen was started", intent);
		return intent.getComponent().getClassName();
	}

	private static WifiConfiguration savedNetwork(String ssid) {
		for (WifiConfiguration config : ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	@Test
	public void splashOpensHomeForTheKnownRouterAndSetupForAnother() {
		setUp("amper", "MiRed");
		joinWifi("MiRed");
		open(SplashScreenActivity.class);
		assertEquals(MainActivity.class.getName(), screen(nextScreen(8000)));

		prefs().edit().putString("mac", "11:22:33:44:55:66").commit();
		open(SplashScreenActivity.class);
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(8000)));
	}

	@Test
	public void welcomeThenTheSixTutorialPagesThenSetup() {
		joinWifi("MiRed");
		open(AVBienvenidaActivity.class);
		Intent tutorial = nextScreen(5000);
		assertEquals(TutorialActivity.class.getName(), screen(tutorial));

		TutorialActivity activity = open(TutorialActivity.class, tutorial);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		String[] headers = activity.getResources().getStringArray(R.array.tutorial_headers);
		for (int page = 1; page < 6; page++) {
			pager.setCurrentItem(page);
			waitUntil(() -> false, 200);
			assertEquals(headers[page], ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		}
		assertEquals(activity.getString(R.string.tutorial_button_2), ((Button) activity.findViewById(R.id.button1)).getText().toString());
		click(activity, R.id.ImageView01);
		assertEquals(4, pager.getCurrentItem());
		click(activity, R.id.button1);
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(2000)));
	}

	@Test
	public void aScannedWifiCodeJoinsItsNetworkAndAnInvalidOneIsRefused() {
		shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		AVSeleccionaComparteTuRedActivity activity = open(AVSeleccionaComparteTuRedActivity.class);
		click(activity, R.id.seleccionmanual);
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, nextScreen(2000).getAction());

		click(activity, R.id.conectarQR);
		Intent scan = nextScreen(2000);
		assertEquals("com.dm.zbar.android.scanner.ZBarScannerActivity", screen(scan));
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "WIFI:S:Casa;T:WPA;P:clave1234;;"));
		assertTrue(waitUntil(() -> savedNetwork("Casa") != null, 10000));
		assertEquals("\"clave1234\"", savedNetwork("Casa").preSharedKey);

		joinWifi("Casa");
		shadowOf(((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
		context().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(5000)));

		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://example.invalid/x"));
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private CodigoAccesoRouterActivity typeAccessCode(String code) {
		CodigoAccesoRouterActivity access = open(CodigoAccesoRouterActivity.class);
		((EditText) access.findViewById(R.id.editText2)).setText(code);
		access.Accept(null);
		return access;
	}

	@Test
	public void setupDetectsTheRouterAndLogsInWithItsAccessCode() throws Exception {
		router = router("hgu");
		joinWifi("MOVISTAR_1A2B");
		InicioActivity inicio = open(InicioActivity.class);
		assertTrue(waitUntil(() -> "hgu".equals(prefs().getString("modelo", null)), 10000));
		inicio.GoToApp(null);
		assertEquals(CodigoAccesoRouterActivity.class.getName(), screen(nextScreen(3000)));

		CodigoAccesoRouterActivity wrong = typeAccessCode("9999");
		assertTrue(waitUntil(() -> ((EditText) wrong.findViewById(R.id.editText2)).getError() != null, 10000));
		assertEquals("Contraseña incorrecta.", ((EditText) wrong.findViewById(R.id.editText2)).getError().toString());
		click(wrong, R.id.button1);
		Intent help = nextScreen(2000);
		assertEquals(InformacionActivity.class.getName(), screen(help));
		assertTrue(help.getBooleanExtra("router_alejandra", false));

		typeAccessCode("1234");
		assertEquals(MainActivity.class.getName(), screen(nextScreen(10000)));
		assertEquals("MOVISTAR_1A2B", prefs().getString("ssid", null));
		assertEquals("clave1234", prefs().getString("password1", null));
		assertEquals("1234", RouterUtils.decryptDefault(prefs().getString("password_router", "")));
	}

	@Test
	public void withoutTheAccessCodeTheLandlineNumberLogsIn() throws Exception {
		router = router("amper");
		joinWifi("MOVISTAR_1A2B");
		prefs().edit().putString("modelo", "amper").putString("ip", RouterUtils.ROUTER_IP).commit();
		CodigoAccesoAppPrimeraVezActivity first = open(CodigoAccesoAppPrimeraVezActivity.class);
		first.OnGoToPhoneNumber(null);
		Intent landline = nextScreen(2000);
		assertEquals(NumeroTelefonoFijoActivity.class.getName(), screen(landline));

		NumeroTelefonoFijoActivity number = open(NumeroTelefonoFijoActivity.class, landline);
		((EditText) number.findViewById(R.id.editText1)).setText("912345678");
		click(number, R.id.aceptar);
		assertEquals(MainActivity.class.getName(), screen(nextScreen(10000)));
		assertEquals("912345678", prefs().getString("phone_number", null));
	}

	private static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** In the key dialog just opened: picks the cipher row, types the key and accepts. */
	private static void changeKey(int cipherRow, String key) {
		Dialog psk = latestDialog();
		psk.findViewById(R.id.linearLayout1).performClick();
		Dialog ciphers = latestDialog();
		android.widget.ListView list = (android.widget.ListView) ciphers.findViewById(R.id.RouterInformationListView);
		list.performItemClick(list.getAdapter().getView(cipherRow, null, list), cipherRow, cipherRow);
		ciphers.findViewById(R.id.RotuerInformationButtonApply).performClick();
		if (key != null) {
			((EditText) psk.findViewById(R.id.editText1)).setText(key);
		}
		psk.findViewById(R.id.RouterChangePskButtonAccept).performClick();
	}

	/** In the SSID dialog just opened: types the name and accepts; returns the field. */
	private static EditText changeSsid(String ssid) {
		Dialog dialog = latestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.editText1);
		field.setText(ssid);
		dialog.findViewById(R.id.RouterChangeSsidActivityButtonAccept).performClick();
		return field;
	}

	@Test
	public void homeCardsShowAndChangeTheNetworkOfEachBand() throws Exception {
		router = router("hgu");
		setUp("hgu", "MOVISTAR_1A2B");
		joinWifi("MOVISTAR_1A2B");
		MainActivity main = open(MainActivity.class);
		assertTrue(waitUntil(() -> "MOVISTAR_PLUS_1A2B".equals(((TextView) main.findViewById(R.id.wifiname2)).getText().toString()), 10000));
		assertEquals("MOVISTAR_1A2B", ((TextView) main.findViewById(R.id.wifiname)).getText().toString());
		assertTrue(main.findViewById(R.id.card_view2).isShown());

		main.CambiarSSID5ghz(null);
		assertEquals("Tu nombre Wifi tiene caracteres no válidos.", changeSsid("Cañada").getError().toString());
		changeSsid("Casa Plus");
		assertTrue(waitUntil(() -> "Casa Plus".equals(prefs().getString("ssid5ghz", null)), 10000));
		assertEquals("Casa Plus", router.ssid[1]);

		String[][] ciphers = {{"1", "clave-mixta1", "psk-mixed", "WPA MIXTO"}, {"2", "abcdefghijklm", "wep", "WEP"},
				{"0", "Clave1234!", "psk2", "WPA AES"}, {"3", null, "none", "abierta"}};
		for (String[] cipher : ciphers) {
			main.CambiarPSK(null);
			changeKey(Integer.parseInt(cipher[0]), cipher[1]);
			assertTrue(cipher[3], waitUntil(() -> cipher[3].equals(prefs().getString("cifrado", null)), 10000));
			assertEquals(cipher[2], router.mode[0]);
			assertEquals(cipher[1] == null ? "" : cipher[1], router.key[0]);
		}
		main.CambiarPSK(null);
		((EditText) latestDialog().findViewById(R.id.editText1)).setText("Abc");
		assertEquals("Bajo", ((TextView) latestDialog().findViewById(R.id.textView4)).getText().toString());
		((EditText) latestDialog().findViewById(R.id.editText1)).setText("Abcdefg1!");
		assertEquals("Alto", ((TextView) latestDialog().findViewById(R.id.textView4)).getText().toString());
	}

	@Test
	public void configureYourNetworkChangesNameKeyAndTheNewWpaMode() throws Exception {
		router = router("mitrastar");
		setUp("mitrastar", "MOVISTAR_1A2B");
		prefs().edit().putString("cifrado", "WPA AES").putString("password1", "clave1234").putString("firmware", "ES_A12").commit();
		joinWifi("MOVISTAR_1A2B");
		AVConfiguraTuRedActivity configure = open(AVConfiguraTuRedActivity.class, new Intent(context(), AVConfiguraTuRedActivity.class).putExtra("is_5ghz", false));
		assertEquals("MOVISTAR_1A2B", ((TextView) configure.findViewById(R.id.textView3)).getText().toString());

		configure.CambiarSSIDNew(null);
		changeSsid("MiCasa");
		assertTrue(waitUntil(() -> "MiCasa".equals(router.ssid[0]), 10000));

		configure.CambiarPSK(null);
		changeKey(2, "nueva-clave-1");
		assertTrue(waitUntil(() -> "WPA NUEVO".equals(prefs().getString("cifrado", null)), 10000));
		assertEquals("psk2-new", router.mode[0]);
		assertEquals("nueva-clave-1", router.key[0]);
	}
}
