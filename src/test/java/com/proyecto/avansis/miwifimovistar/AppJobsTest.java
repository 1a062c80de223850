/*
 * Robolectric tests that drive the app's screens end to end against a RouterStandIn and the phone
 * Wi-Fi that AppHost models. A typical test starts a router of a given model, stores what a
 * finished setup leaves with setUp, joins the phone with joinWifi and opens a screen. It then runs
 * the host with turnUntil until the router's fields, the stored preferences, the next started
 * screen, a toast or a dialog shows the expected result. Helpers find the newest open dialog
 * holding a view, fill the SSID and key dialogs, and read list rows. The router field lives for
 * one test and is stopped after it.
 */
package com.proyecto.avansis.miwifimovistar;

import static com.garsavio.AndroidHost.turnUntil;
import static com.proyecto.avansis.miwifimovistar.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import java.util.List;

import com.garsavio.AndroidHost;
import com.proyecto.avansis.miwifimovistar.hito2.*;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;
import com.proyecto.avansis.miwifimovistar.router.WifiUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Set only by tests that start a router. Tests that stop it before it could reach stopRouter
	 * set it back to null.
	 */
	private RouterStandIn router;

	/**
	 * Runs after every test so no router outlives its test. The null check covers tests that never
	 * start a router and tests that stopped theirs and cleared the field. Tests that switch models
	 * stop the old router themselves before calling router(model) again.
	 */
	@After
	public void stopRouter() {
		if (router != null) {
			router.stop();
		}
	}

	private static String screen(Intent intent) {
		// nextScreen returns null when no activity was started before its timeout. This turns that
		// case into a readable failure instead of a NullPointerException. The result is the class
		// name, which tests compare with Class.getName().
		assertNotNull("no screen was started", intent);
		return intent.getComponent().getClassName();
	}

	/**
	 * Saved configurations keep the SSID in double quotes, so "MiRed" is matched against
	 * "\"MiRed\"". Returns null when no saved network has that name.
	 */
	private static WifiConfiguration savedNetwork(String ssid) {
		for (WifiConfiguration config : ((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				return config;
			}
		}
		return null;
	}

	/**
	 * Checks the splash's four routes in order: empty preferences lead to the welcome screen, and
	 * primeravez "no" without a joined network leads to the network choice. setUp plus joinWifi
	 * lead to home. A stored router MAC that differs from the connected BSSID leads to setup.
	 */
	@Test
	public void splashOpensWelcomeOnTheFirstRunTheNetworkChoiceWithoutWifiHomeForTheKnownRouterAndSetupForAnother() {
		// The splash is torn down right after creation. The following 5 s wait must find no
		// started screen, so leaving early must cancel the pending route.
		Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
		assertNull("a splash left early routes nowhere", nextScreen(5000));
		open(SplashScreenActivity.class);
		assertEquals(AVBienvenidaActivity.class.getName(), screen(nextScreen(30000)));
		prefs().edit().putString("primeravez", "no").commit();
		open(SplashScreenActivity.class);
		assertEquals(AVSeleccionaComparteTuRedActivity.class.getName(), screen(nextScreen(30000)));

		// No router is started here, so setUp stores AppHost.BSSID as "mac", and joinWifi connects
		// the phone to that same BSSID; the stored router and the connected one match.
		setUp("amper", "MiRed");
		joinWifi("MiRed");
		open(SplashScreenActivity.class);
		assertEquals(MainActivity.class.getName(), screen(nextScreen(30000)));

		// Any MAC other than the connected BSSID makes the splash treat the network as another
		// router, which sends it to InicioActivity.
		prefs().edit().putString("mac", "11:22:33:44:55:66").commit();
		open(SplashScreenActivity.class);
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(30000)));
	}

	/**
	 * Welcome leads to the tutorial, whose pager has six pages. Pages 1 to 5 each show their
	 * header from tutorial_headers. On the last page button1 reads tutorial_button_2, ImageView01
	 * steps back one page (5 to 4), and button1 then opens setup.
	 */
	@Test
	public void welcomeThenTheSixTutorialPagesThenSetup() {
		joinWifi("MiRed");
		open(AVBienvenidaActivity.class);
		Intent tutorial = nextScreen(30000);
		assertEquals(TutorialActivity.class.getName(), screen(tutorial));

		// A separate instance is created and recreated only to exercise recreation with the same
		// intent. The assertions use the fresh instance opened on the next line.
		Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().recreate();
		TutorialActivity activity = open(TutorialActivity.class, tutorial);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		String[] headers = activity.getResources().getStringArray(R.array.tutorial_headers);
		for (int page = 1; page < 6; page++) {
			pager.setCurrentItem(page);
			// The condition is never true, so this just runs the host loop for the full 200 ms to
			// let the page change settle before the header is read.
			turnUntil(() -> false, 200);
			assertEquals(headers[page], ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		}
		assertEquals(activity.getString(R.string.tutorial_button_2), ((Button) activity.findViewById(R.id.button1)).getText().toString());
		// From page 5 this click must leave the pager on page 4.
		click(activity, R.id.ImageView01);
		assertEquals(4, pager.getCurrentItem());
		click(activity, R.id.button1);
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(30000)));
	}

	/** In the scanner on top, the user gives what the camera reads. */
	private static void scan(String code) {
		// Relies on the scanner's layout: the first child of the content root is the form, its
		// child 0 the field the code is typed into and its child 1 the control that submits it.
		android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) AndroidHost.top().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(code);
		form.getChildAt(1).performClick();
	}

	/**
	 * Joins the router's networks in two ways, then checks a refusal. seleccionmanual opens the
	 * system picker, where AppHost.pickWifi adds and enables the band 0 network with its key. A
	 * scanned Wi-Fi code joins band 1. A code that is not a Wi-Fi code brings up the refusal
	 * dialog.
	 */
	@Test
	public void theSystemPickerOrAScannedWifiCodeJoinsTheRoutersNetworkAndAnInvalidCodeIsRefused() throws Exception {
		router = router("hgu");
		// The device is given a camera feature before the QR path is taken.
		shadowOf(context().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
		click(AndroidHost.launch(new Intent(context(), AVSeleccionaComparteTuRedActivity.class)), R.id.seleccionmanual);
		assertTrue(turnUntil(() -> AndroidHost.top() instanceof InicioActivity, 30000));
		// The join completes inside AppHost.playWifi on a later host turn, so by the time
		// InicioActivity is on top the connection info reports the band 0 name in quotes.
		assertEquals("\"MOVISTAR_1A2B\"", WifiUtils.getCurrentSsid(context()));

		Activity choose = AndroidHost.launch(new Intent(context(), AVSeleccionaComparteTuRedActivity.class).putExtra("test_connection", false));
		click(choose, R.id.conectarQR);
		assertTrue(turnUntil(() -> AndroidHost.top() instanceof com.dm.zbar.android.scanner.ZBarScannerActivity, 30000));
		// playWifi associates only when the enabled configuration's SSID and key match a band of
		// the router. Reaching band 1 therefore shows the key from the code was carried into the
		// saved network.
		scan("WIFI:S:MOVISTAR_PLUS_1A2B;T:WPA;P:clave5678;;");
		// The extra top() != choose condition requires a new InicioActivity, not the choose screen
		// started above.
		assertTrue(turnUntil(() -> AndroidHost.top() instanceof InicioActivity && AndroidHost.top() != choose, 30000));
		assertEquals("\"MOVISTAR_PLUS_1A2B\"", WifiUtils.getCurrentSsid(context()));

		click(AndroidHost.launch(new Intent(context(), AVSeleccionaComparteTuRedActivity.class).putExtra("test_connection", false)), R.id.conectarQR);
		assertTrue(turnUntil(() -> AndroidHost.top() instanceof com.dm.zbar.android.scanner.ZBarScannerActivity, 30000));
		// A URL has no Wi-Fi payload, so the scanner result must be refused with a dialog holding
		// the message below.
		scan("http://example.invalid/x");
		assertTrue(turnUntil(() -> dialogShows("Este código QR no es válido para conectarse a una Wifi."), 30000));
	}

	private CodigoAccesoRouterActivity typeAccessCode(String code) {
		// Each call opens a fresh access-code screen, so earlier errors do not carry over. Accept
		// is called directly with a null view, and the activity is returned so the caller can read
		// the field's error after the host runs.
		CodigoAccesoRouterActivity access = open(CodigoAccesoRouterActivity.class);
		((EditText) access.findViewById(R.id.editText2)).setText(code);
		access.Accept(null);
		return access;
	}

	/**
	 * With the phone on band 0 of an hgu router, InicioActivity must detect and store the model. A
	 * wrong access code shows an error and a help link. The right code 1234 reaches home and
	 * stores the SSID, the band 0 key and the encrypted router password. A second router model is
	 * then detected from scratch.
	 */
	@Test
	public void setupDetectsTheRouterAndLogsInWithItsAccessCode() throws Exception {
		router = router("hgu");
		joinWifi("MOVISTAR_1A2B");
		InicioActivity inicio = open(InicioActivity.class);
		assertTrue(turnUntil(() -> "hgu".equals(prefs().getString("modelo", null)), 30000));
		inicio.GoToApp(null);
		assertEquals(CodigoAccesoRouterActivity.class.getName(), screen(nextScreen(30000)));

		CodigoAccesoRouterActivity wrong = typeAccessCode("9999");
		// Takes the first shown dialog that has a dialogText view. get() throws if no such dialog
		// was shown after the wrong code was accepted.
		TextView update = ShadowDialog.getShownDialogs().stream().map(dialog -> (TextView) dialog.findViewById(R.id.dialogText)).filter(text -> text != null).findFirst().get();
		// A text layout no taller than its view means every line of the prompt fits.
		assertTrue("the update prompt is cut", update.getLayout().getHeight() <= update.getHeight());
		assertTrue(turnUntil(() -> ((EditText) wrong.findViewById(R.id.editText2)).getError() != null, 30000));
		assertEquals("Contraseña incorrecta.", ((EditText) wrong.findViewById(R.id.editText2)).getError().toString());
		click(wrong, R.id.button1);
		Intent help = nextScreen(30000);
		assertEquals(InformacionActivity.class.getName(), screen(help));
		assertTrue(help.getBooleanExtra("router_alejandra", false));

		typeAccessCode("1234");
		// After a correct login, password1 must hold the router's band 0 key and password_router
		// the access code encrypted with RouterUtils.encryptDefault.
		assertEquals(MainActivity.class.getName(), screen(nextScreen(30000)));
		assertEquals("MOVISTAR_1A2B", prefs().getString("ssid", null));
		assertEquals("clave1234", prefs().getString("password1", null));
		assertEquals("1234", RouterUtils.decryptDefault(prefs().getString("password_router", "")));

		// The preferences are cleared so the stored model of the first router cannot satisfy the
		// wait below; the vg-8050 model must be detected anew.
		router.stop();
		router = router("vg-8050");
		prefs().edit().clear().commit();
		joinWifi(router.ssid[0]);
		open(InicioActivity.class);
		assertTrue(turnUntil(() -> "vg-8050".equals(prefs().getString("modelo", null)), 30000));
	}

	/**
	 * Only the model and router address are stored, with no router password. The first-time access
	 * screen offers the landline route, and a nine-digit number reaches home and is stored as
	 * phone_number.
	 */
	@Test
	public void withoutTheAccessCodeTheLandlineNumberLogsIn() throws Exception {
		router = router("amper");
		joinWifi("MOVISTAR_1A2B");
		prefs().edit().putString("modelo", "amper").putString("ip", RouterUtils.ROUTER_IP).commit();
		CodigoAccesoAppPrimeraVezActivity first = open(CodigoAccesoAppPrimeraVezActivity.class);
		first.OnGoToPhoneNumber(null);
		Intent landline = nextScreen(30000);
		assertEquals(NumeroTelefonoFijoActivity.class.getName(), screen(landline));

		NumeroTelefonoFijoActivity number = open(NumeroTelefonoFijoActivity.class, landline);
		((EditText) number.findViewById(R.id.editText1)).setText("912345678");
		click(number, R.id.aceptar);
		assertEquals(MainActivity.class.getName(), screen(nextScreen(30000)));
		assertEquals("912345678", prefs().getString("phone_number", null));
	}

	/** The dialog shown last that holds the given view. */
	private static Dialog dialogWith(int viewId) {
		// Walks the list from newest to oldest and skips dismissed dialogs. When the key dialog
		// and the cipher dialog are both open, asking for RotuerInformationButtonApply returns the
		// cipher dialog. Asking for RouterChangePskButtonAccept returns the key dialog beneath it.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
				return shown.get(i);
			}
		}
		throw new AssertionError("no dialog shows the view " + viewId);
	}

	/** Whether a dialog on show holds the text. */
	private static boolean dialogShows(String text) {
		// Searches each open dialog's whole view tree, so the text may sit in any nested TextView;
		// a substring match is enough, as with "CONECTAR A".
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean holds(android.view.View view, String text) {
		// Depth first over the tree. The !held test in the loop stops at the first match.
		boolean held = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
		for (int i = 0; !held && view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			held = holds(((android.view.ViewGroup) view).getChildAt(i), text);
		}
		return held;
	}

	/** In the key dialog just opened: picks the cipher row, types the key and accepts. */
	private static void changeKey(int cipherRow, String key) {
		// The cipher dialog exists only after linearLayout1 is clicked, so it must be looked up
		// after that click. Row numbers depend on the model's list. The tests use rows 0 to 3 on
		// hgu for WPA AES, mixed WPA, WEP and open, and row 2 on mitrastar for the new WPA mode.
		Dialog psk = dialogWith(R.id.RouterChangePskButtonAccept);
		psk.findViewById(R.id.linearLayout1).performClick();
		Dialog ciphers = dialogWith(R.id.RotuerInformationButtonApply);
		android.widget.ListView list = (android.widget.ListView) ciphers.findViewById(R.id.RouterInformationListView);
		// performItemClick needs a row view, so one is built from the adapter without a recycled
		// view or parent.
		list.performItemClick(list.getAdapter().getView(cipherRow, null, list), cipherRow, cipherRow);
		ciphers.findViewById(R.id.RotuerInformationButtonApply).performClick();
		// A null key leaves the field as it is, which the open-network case uses.
		if (key != null) {
			((EditText) psk.findViewById(R.id.editText1)).setText(key);
		}
		psk.findViewById(R.id.RouterChangePskButtonAccept).performClick();
	}

	/** In the SSID dialog just opened: types the name and accepts; returns the field. */
	private static EditText changeSsid(String ssid) {
		// Returns the field so the caller can read the error that an invalid name leaves after
		// accept.
		Dialog dialog = dialogWith(R.id.RouterChangeSsidActivityButtonAccept);
		EditText field = (EditText) dialog.findViewById(R.id.editText1);
		field.setText(ssid);
		dialog.findViewById(R.id.RouterChangeSsidActivityButtonAccept).performClick();
		return field;
	}

	/**
	 * An hgu router serves two bands, and home shows both names once loaded. The band 1 name is
	 * changed after a name with "ñ" is refused. The band 0 key is changed while a cipher choice is
	 * cancelled. Then each cipher in turn is applied and the phone must rejoin band 0 each time.
	 * The key-strength label is checked last.
	 */
	@Test
	public void homeCardsShowAndChangeTheNetworkOfEachBand() throws Exception {
		router = router("hgu");
		setUp("hgu", "MOVISTAR_1A2B");
		prefs().edit().putString("password1", "clave1234").putString("cifrado", "WPA AES").commit();
		joinWifi("MOVISTAR_1A2B");
		MainActivity main = open(MainActivity.class);
		// The band 1 name arrives from the router after loading, so the test waits on it. The band
		// 0 name comes from the preferences setUp stored.
		assertTrue(turnUntil(() -> "MOVISTAR_PLUS_1A2B".equals(((TextView) main.findViewById(R.id.wifiname2)).getText().toString()), 30000));
		assertEquals("MOVISTAR_1A2B", ((TextView) main.findViewById(R.id.wifiname)).getText().toString());
		assertTrue(main.findViewById(R.id.card_view2).isShown());

		main.CambiarSSID5ghz(null);
		assertEquals("Tu nombre Wifi tiene caracteres no válidos.", changeSsid("Cañada").getError().toString());
		changeSsid("Casa Plus");
		assertTrue(turnUntil(() -> "Casa Plus".equals(((TextView) main.findViewById(R.id.wifiname2)).getText().toString()), 30000));
		assertEquals("Casa Plus", router.ssid[1]);

		// Row 2 is chosen in the cipher dialog but Cancel is pressed. The key is then accepted,
		// and the router must keep psk2 with the new key.
		main.CambiarPSK(null);
		Dialog kept = dialogWith(R.id.RouterChangePskButtonAccept);
		kept.findViewById(R.id.linearLayout1).performClick();
		Dialog cancelled = dialogWith(R.id.RotuerInformationButtonApply);
		android.widget.ListView rows = (android.widget.ListView) cancelled.findViewById(R.id.RouterInformationListView);
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		cancelled.findViewById(R.id.RouterInformationButtonCancel).performClick();
		((EditText) kept.findViewById(R.id.editText1)).setText("Clave5678!");
		kept.findViewById(R.id.RouterChangePskButtonAccept).performClick();
		assertTrue("a cancelled cipher is not applied", turnUntil(() -> "Clave5678!".equals(router.key[0]), 30000));
		assertEquals("psk2", router.mode[0]);
		// AppHost.playWifi drops the link when the band's name, security, key or channel change.
		// It rejoins only when the app enables a saved network whose key matches, so this wait
		// shows the app re-saved the network with the new key.
		assertTrue(turnUntil(() -> "\"MOVISTAR_1A2B\"".equals(WifiUtils.getCurrentSsid(context())), 30000));

		// Each row gives the cipher row to pick, the key to type, the router mode expected and the
		// cifrado value the app must store. The open row types no key, and the last row restores
		// WPA AES.
		String[][] ciphers = {{"1", "clave-mixta1", "psk-mixed", "WPA MIXTO"}, {"2", "abcdefghijklm", "wep", "WEP"},
				{"3", null, "none", "abierta"}, {"0", "Clave1234!", "psk2", "WPA AES"}};
		for (String[] cipher : ciphers) {
			main.CambiarPSK(null);
			changeKey(Integer.parseInt(cipher[0]), cipher[1]);
			// An open network must leave an empty key both in password1 and in the router, so a
			// null key is compared as "".
			String key = cipher[1] == null ? "" : cipher[1];
			assertTrue(cipher[3], turnUntil(() -> cipher[3].equals(prefs().getString("cifrado", null)) && key.equals(prefs().getString("password1", null)), 30000));
			assertEquals(cipher[2], router.mode[0]);
			assertEquals(key, router.key[0]);
			assertTrue(turnUntil(() -> "\"MOVISTAR_1A2B\"".equals(WifiUtils.getCurrentSsid(context())), 30000));
		}
		// The strength label updates as the text changes: "Abc" must rate "Bajo" and "Abcdefg1!"
		// "Alto".
		main.CambiarPSK(null);
		Dialog psk = dialogWith(R.id.RouterChangePskButtonAccept);
		((EditText) psk.findViewById(R.id.editText1)).setText("Abc");
		assertEquals("Bajo", ((TextView) psk.findViewById(R.id.textView4)).getText().toString());
		((EditText) psk.findViewById(R.id.editText1)).setText("Abcdefg1!");
		assertEquals("Alto", ((TextView) psk.findViewById(R.id.textView4)).getText().toString());
	}

	/**
	 * With 5ghzcompat false stored and the phone on band 0 of an hgu router, home must show an
	 * invitation containing "CONECTAR A". Its positive button moves the phone to band 1, records
	 * connected_wifi_5ghz, leaves home and closes the invitation.
	 */
	@Test
	public void theFiveGhzInvitationMovesThePhoneToTheFiveGhzNetwork() throws Exception {
		router = router("hgu");
		setUp("hgu", "MOVISTAR_1A2B");
		prefs().edit().putString("password1", "clave1234").putString("cifrado", "WPA AES").putBoolean("5ghzcompat", false).commit();
		joinWifi("MOVISTAR_1A2B");
		Activity main = AndroidHost.launch(new Intent(context(), MainActivity.class));
		assertTrue(turnUntil(() -> dialogShows("CONECTAR A"), 30000));
		// The same search as dialogShows, but keeping the dialog so its positive button can be
		// pressed through AlertDialog.
		Dialog invitation = ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog.isShowing() && holds(dialog.getWindow().getDecorView(), "CONECTAR A")).findFirst().get();
		((android.app.AlertDialog) invitation).getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(turnUntil(() -> AndroidHost.top() != main, 30000));
		assertTrue(prefs().getBoolean("connected_wifi_5ghz", false));
		assertEquals("\"MOVISTAR_PLUS_1A2B\"", WifiUtils.getCurrentSsid(context()));
		assertTrue(!dialogShows("CONECTAR A"));
	}

	/**
	 * On a mitrastar router with a firmware value stored, the configure screen shows the band 0
	 * name. Renaming must move the phone onto "MiCasa" and show a confirmation. Cipher row 2 with
	 * a new key must store "WPA NUEVO" and set the router to psk2-new with that key.
	 */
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
		assertTrue(turnUntil(() -> "\"MiCasa\"".equals(WifiUtils.getCurrentSsid(context())) && dialogShows("Has cambiado"), 30000));

		configure.CambiarPSK(null);
		changeKey(2, "nueva-clave-1");
		assertTrue(turnUntil(() -> "WPA NUEVO".equals(prefs().getString("cifrado", null)), 30000));
		assertEquals("psk2-new", router.mode[0]);
		assertEquals("nueva-clave-1", router.key[0]);
	}

	private static String childNames(android.widget.ExpandableListAdapter adapter) {
		// Appends the textView1 text of every child row of every group, each followed by ';'. For
		// example, two devices give "portatil;consola;", and group headers are not included.
		StringBuilder names = new StringBuilder();
		for (int group = 0; group < adapter.getGroupCount(); group++) {
			for (int child = 0; child < adapter.getChildrenCount(group); child++) {
				// Rows are built fresh with no recycled view, so each call inflates a new row.
				android.view.View row = adapter.getChildView(group, child, false, null, null);
				names.append(((TextView) row.findViewById(R.id.textView1)).getText()).append(';');
			}
		}
		return names.toString();
	}

	/**
	 * No router is needed, because sharing encodes the stored SSID, cipher and key. The key holds
	 * ';', ':' and ','. The QR bitmap from the encoder screen is decoded with ZXing, and each of
	 * those characters must come back escaped with a backslash.
	 */
	@Test
	public void sharingShowsTheQrCodeOfTheStoredNetwork() throws Exception {
		setUp("amper", "MiRed");
		prefs().edit().putString("password1", "ab;cd:ef,12").putString("cifrado", "WPA AES").putString("ssid", "MiRed").commit();
		joinWifi("MiRed");
		MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("norecargar", true));
		main.ComparteTuRed(null);
		Intent share = nextScreen(30000);
		Activity encoder = open(com.jwetherell.quick_response_code.EncoderActivity.class, share);
		// The QR image is taken as the first child of the first child of the content root, an
		// ImageView holding a BitmapDrawable.
		android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView)
				((android.view.ViewGroup) ((android.view.ViewGroup) encoder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getDrawable()).getBitmap();
		// getPixels fills ARGB values row by row with a stride equal to the width, the layout
		// RGBLuminanceSource reads.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		com.google.zxing.Result decoded = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
				new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
		assertEquals("WIFI:S:MiRed;T:WPA;P:ab\\;cd\\:ef\\,12;;", decoded.getText());
	}

	/**
	 * The router and AppHost's neighbour network both start on channel 1 (2412 MHz). Optimizing
	 * must move the router to channel 6 and store canal 6, then open the preferred-channel screen.
	 */
	@Test
	public void optimizingMovesTheRouterToTheLeastUsedChannel() throws Exception {
		router = router("amper");
		router.channel = 1;
		setUp("amper", router.ssid[0]);
		prefs().edit().putInt("canal", 1).putString("password1", router.key[0]).putString("cifrado", "WPA AES").commit();
		joinWifi(router.ssid[0]);
		OptimizeWifiActivity optimize = open(OptimizeWifiActivity.class);
		optimize.PreferredChannel(null);
		assertTrue(turnUntil(() -> router.channel == 6, 30000));
		assertTrue(turnUntil(() -> prefs().getInt("canal", 0) == 6, 30000));
		assertEquals(OptimizeWifiPreferredChannelActivity.class.getName(), screen(nextScreen(30000)));
	}

	@Test
	public void theScannerChartsTheNetworksAndSwitchesTheChannel() throws Exception {
		router = router("amper");
		setUp("amper", router.ssid[0]);
		joinWifi(router.ssid[0]);
		open(MainActivity.class);
		// Home is opened first and the test waits for password1, so the router's Wi-Fi settings
		// are stored before the scanner needs them.
		assertTrue(turnUntil(() -> prefs().contains("password1"), 30000));
		AVEscanerCanalWifiActivity scanner = open(AVEscanerCanalWifiActivity.class);
		NetworkLineChartView chart = (NetworkLineChartView) scanner.findViewById(R.id.linechart3);
		// The chart must hold at least two networks from the scan results AppHost sets, the
		// router's bands plus the neighbour.
		assertTrue(turnUntil(() -> chart.getData().size() >= 2, 30000));
		android.widget.ListView channels = (android.widget.ListView) scanner.findViewById(R.id.listView1);
		assertTrue(turnUntil(() -> channels.getAdapter() != null && channels.getAdapter().getCount() == 13, 30000));

		click(scanner, R.id.imageButton2);
		// Runs the host for 500 ms after each control change so the view it brings up is in place
		// before the next spinner is set.
		turnUntil(() -> false, 500);
		((android.widget.Spinner) scanner.findViewById(R.id.spinner1)).setSelection(1);
		turnUntil(() -> false, 500);
		((android.widget.Spinner) scanner.findViewById(R.id.spinnerCanal)).setSelection(10);
		// spinnerCanal index 10 must select channel 11, one more than the index.
		assertTrue(turnUntil(() -> router.channel == 11, 30000));
		assertTrue(turnUntil(() -> prefs().getInt("canal", 0) == 11, 30000));

		String updated = scanner.getString(R.string.actualizacion_correcta);
		assertTrue(turnUntil(() -> ShadowToast.showedToast(updated), 30000));
		// Clears recorded toasts so the last check sees only what follows the failed switch.
		ShadowToast.reset();
		// With the router stopped, the next channel change must fail, report no Wi-Fi connection
		// and show no success toast.
		router.stop();
		router = null;
		((android.widget.Spinner) scanner.findViewById(R.id.spinnerCanal)).setSelection(2);
		assertTrue(turnUntil(() -> ShadowToast.showedToast("No dispones de conexión a tu Wifi"), 30000));
		assertTrue("a failed switch reports no success", !ShadowToast.showedToast(updated));
	}

	private static android.widget.ExpandableListAdapter deviceList(Activity devices, int rows) {
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) devices.findViewById(R.id.expandableListView1);
		// Waits until the rows add up to the expected count. For example,
		// "portatil;consola;".split(";") has 2 elements because split drops the trailing empty
		// string.
		assertTrue(turnUntil(() -> list.getExpandableListAdapter() != null && childNames(list.getExpandableListAdapter()).split(";").length == rows, 30000));
		return list.getExpandableListAdapter();
	}

	/**
	 * A mitrastar router with two known hosts must list exactly those two names, and filter 1 must
	 * leave one row. The router description names its model. Renaming a device from the detail
	 * screen stores the icon and trimmed name under its lowercase MAC. An hgu mitra router with
	 * one incomplete ARP entry must place one device in group 0.
	 */
	@Test
	public void homeDevicesAreListedFilteredRenamedAndTheRouterDescribed() throws Exception {
		router = router("mitrastar");
		router.arp.add("192.168.1.40;aa:bb:cc:dd:ee:40;reachable");
		router.arp.add("192.168.1.41;aa:bb:cc:dd:ee:41;reachable");
		router.hosts.add("192.168.1.40;aa:bb:cc:dd:ee:40;portatil");
		router.hosts.add("192.168.1.41;aa:bb:cc:dd:ee:41;consola");
		router.stations.add("aa:bb:cc:dd:ee:40x;yes;yes;0");
		setUp("mitrastar", "MiRed");
		joinWifi("MiRed");
		AVEquiposHogarActivity devices = open(AVEquiposHogarActivity.class);
		assertEquals("portatil;consola;", childNames(deviceList(devices, 2)));
		// The filter is the action view of the dropdown item in the options menu.
		android.widget.Spinner filter = (android.widget.Spinner) shadowOf(devices).getOptionsMenu().findItem(R.id.dropdown).getActionView();
		filter.setSelection(1);
		deviceList(devices, 1);

		devices.OnClickRouter(null);
		assertEquals("Router Fibra Óptica Mitrastar HGW-2501GN-R2", ((TextView) dialogWith(R.id.modelo).findViewById(R.id.modelo)).getText().toString());

		// The MAC is passed in upper case, yet the stored list is read back under the lower-case
		// key. The name " Salon " must be stored trimmed, with icon index 5, as "[5, Salon]".
		AVEquiposHogarDetalleActivity detail = open(AVEquiposHogarDetalleActivity.class, new Intent(context(), AVEquiposHogarDetalleActivity.class)
				.putExtra("ip", "192.168.1.40").putExtra("mac", "AA:BB:CC:DD:EE:40").putExtra("hostname", "portatil")
				.putExtra("imagendispositivo", "0").putExtra("tipoconexion", "2").putExtra("is5ghz", false));
		assertEquals("Dirección IP: 192.168.1.40", ((TextView) detail.findViewById(R.id.ip)).getText().toString());
		((EditText) detail.findViewById(R.id.nombreBBDD)).setText(" Salon ");
		((android.widget.Spinner) detail.findViewById(R.id.spinnerIcon)).setSelection(5);
		detail.OnAccept(null);
		assertEquals("[5, Salon]", com.proyecto.avansis.miwifimovistar.router.PreferenceListStore.loadList(prefs(), "aa:bb:cc:dd:ee:40").toString());
		android.widget.ExpandableListAdapter renamed = deviceList(open(AVEquiposHogarActivity.class), 2);
		assertTrue(childNames(renamed).contains("Salon"));
		assertNull("the chosen icon is covered", ((android.widget.ImageView) renamed.getChildView(0, 0, false, null, null).findViewById(R.id.imageView1)).getDrawable());

		router.stop();
		router = router("hgu mitra");
		router.arp.add("192.168.1.40;aa:bb:cc:dd:ee:40;reachable");
		router.arp.add("192.168.1.41;aa:bb:cc:dd:ee:41;incomplete");
		router.stations.add("aa:bb:cc:dd:ee:40x;yes;yes;0");
		router.stations.add("aa:bb:cc:dd:ee:41x;yes;yes;0");
		router.hosts.add("192.168.1.40;aa:bb:cc:dd:ee:40;portatil");
		router.hosts.add("192.168.1.41;aa:bb:cc:dd:ee:41;consola");
		prefs().edit().clear().commit();
		setUp("hgu mitra", "MiRed");
		joinWifi("MiRed");
		android.widget.ExpandableListAdapter listed = deviceList(open(AVEquiposHogarActivity.class), 2);
		assertEquals("an incomplete entry goes to the unknown devices", 1, listed.getChildrenCount(0));
	}

	@Test
	public void portRulesAreListedCreatedAndDeleted() throws Exception {
		router = router("mitrastar");
		// Rule rows hold seven ';' fields; the created rule below shows where each form field
		// lands.
		router.rules.add("Juegos;192.168.1.40;3074;3075;3074;3075;TCP or UDP");
		router.rules.add("Otro;192.168.1.99;80;;80;;TCP");
		setUp("mitrastar", "MiRed");
		joinWifi("MiRed");
		Intent forDevice = new Intent(context(), DevicePortsActivity.class).putExtra("id_image", "0").putExtra("name", "portatil")
				.putExtra("ip", "192.168.1.40").putExtra("mac", "aa:bb:cc:dd:ee:40");
		DevicePortsActivity ports = open(DevicePortsActivity.class, forDevice);
		android.widget.ListView rules = (android.widget.ListView) ports.findViewById(R.id.listView1);
		assertTrue(turnUntil(() -> rules.getAdapter() != null && rules.getAdapter().getCount() == 1, 30000));

		ports.OpenPorts(null);
		Intent form = nextScreen(30000);
		// The form's EditText01/EditText02 values (80, 81) come before editText2/editText3 (8080,
		// 8081) in the router's rule. The protocol must default to TCP.
		PortsActivity create = open(PortsActivity.class, form);
		((EditText) create.findViewById(R.id.editText1)).setText("Cámara Web");
		((EditText) create.findViewById(R.id.editText2)).setText("8080");
		((EditText) create.findViewById(R.id.editText3)).setText("8081");
		((EditText) create.findViewById(R.id.EditText01)).setText("80");
		((EditText) create.findViewById(R.id.EditText02)).setText("81");
		create.onAccept(null);
		assertTrue(turnUntil(() -> router.rules.contains("Cámara Web;192.168.1.40;80;81;8080;8081;TCP"), 30000));

		// The checkbox is child 0 of the row view, and checking it before DeletePorts marks the
		// first listed rule for deletion.
		android.view.View row = rules.getAdapter().getView(0, null, rules);
		((android.widget.CheckBox) ((android.view.ViewGroup) row).getChildAt(0)).setChecked(true);
		ports.DeletePorts(null);
		assertTrue(turnUntil(() -> !router.rules.contains("Juegos;192.168.1.40;3074;3075;3074;3075;TCP or UDP"), 30000));

		// Twelve more rules for the device, together with "Cámara Web", give the 13 rows waited
		// for below, so the list has to scroll.
		for (int i = 0; i < 12; i++) {
			router.rules.add("R" + i + ";192.168.1.40;" + (100 + i) + ";;" + (100 + i) + ";;TCP");
		}
		DevicePortsActivity manyRules = open(DevicePortsActivity.class, forDevice);
		android.widget.ListView many = (android.widget.ListView) manyRules.findViewById(R.id.listView1);
		assertTrue(turnUntil(() -> many.getAdapter() != null && many.getAdapter().getCount() == 13 && many.getChildCount() > 0, 30000));
		String first = ((TextView) many.getChildAt(0).findViewById(R.id.nombreRegla)).getText().toString();
		((android.widget.CheckBox) ((android.view.ViewGroup) many.getChildAt(0)).getChildAt(0)).setChecked(true);
		// Selecting position 12 scrolls so the last row is visible and the first is not, so the
		// two checked rows live in different views.
		many.setSelection(12);
		assertTrue(turnUntil(() -> many.getFirstVisiblePosition() > 0 && many.getLastVisiblePosition() == 12, 30000));
		android.view.ViewGroup last = (android.view.ViewGroup) many.getChildAt(many.getChildCount() - 1);
		String lastName = ((TextView) last.findViewById(R.id.nombreRegla)).getText().toString();
		((android.widget.CheckBox) last.getChildAt(0)).setChecked(true);
		manyRules.DeletePorts(null);
		assertTrue(turnUntil(() -> router.rules.stream().noneMatch(rule -> rule.startsWith(lastName + ";")), 30000));
		assertTrue("only the rule checked last is deleted", router.rules.stream().anyMatch(rule -> rule.startsWith(first + ";")));
	}

	/**
	 * The 5 GHz card opens the WPS screen for band 1 with the stored ssid5ghz. Activating it must
	 * switch on WPS for band 1 on the router. Then a second WPS screen for band 0 is created,
	 * paused and destroyed while the first is paused and resumed, and the first one's countdown
	 * text must still change within 2.5 s.
	 */
	@Test
	public void wpsOpensFromTheBandsCardIsSwitchedOnForTheBandAndCountsDown() throws Exception {
		router = router("hgu");
		setUp("hgu", "MiRed");
		prefs().edit().putString("cifrado5ghz", "WPA AES").putString("password5ghz", "clave5678").putString("ssid5ghz", "MiRed5").commit();
		joinWifi("MiRed");
		MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("norecargar", true));
		main.ActivarWps5Ghz(null);
		// The controller is kept so this instance can be paused and resumed by hand below.
		ActivityController<AVActivateWpsActivity> shown = Robolectric.buildActivity(AVActivateWpsActivity.class, nextScreen(30000)).setup();
		AVActivateWpsActivity wps = shown.get();
		assertEquals("MiRed5", ((TextView) wps.findViewById(R.id.ssid)).getText().toString());
		click(wps, R.id.activateWps);
		assertTrue(turnUntil(() -> router.wps[1], 30000));

		shown.pause();
		ActivityController<AVActivateWpsActivity> otherBand = Robolectric.buildActivity(AVActivateWpsActivity.class,
				new Intent(context(), AVActivateWpsActivity.class).putExtra("is_5ghz", false)).setup();
		otherBand.pause();
		shown.resume();
		otherBand.stop().destroy();
		String before = ((TextView) wps.findViewById(R.id.textview)).getText().toString();
		// A never-true condition just runs the host for 2.5 s of countdown.
		turnUntil(() -> false, 2500);
		assertTrue(!before.equals(((TextView) wps.findViewById(R.id.textview)).getText().toString()));
	}

	/**
	 * The tips screen lists four topics. Row 1 must open the screen again at level 1, whose rows
	 * match the consejos_cobertura array. Clicking the image of its row 1 opens a dialog holding
	 * imageView1.
	 */
	@Test
	public void routerTipsOpenTheirSecondLevelAndZoomItsImages() {
		AVConsejosParaTuRouterActivity tips = open(AVConsejosParaTuRouterActivity.class);
		android.widget.ListView topics = (android.widget.ListView) tips.findViewById(R.id.listview);
		assertEquals(4, topics.getAdapter().getCount());
		topics.getAdapter().getView(1, null, topics).performClick();
		Intent level1 = nextScreen(30000);
		assertEquals(1, level1.getIntExtra("extra_nivel", 0));

		AVConsejosParaTuRouterActivity cobertura = open(AVConsejosParaTuRouterActivity.class, level1);
		android.widget.ListView rows = (android.widget.ListView) cobertura.findViewById(R.id.listview);
		assertEquals(cobertura.getResources().getTextArray(R.array.consejos_cobertura).length, rows.getAdapter().getCount());
		android.view.View withImage = rows.getAdapter().getView(1, null, rows);
		withImage.findViewById(R.id.imageView_fila).performClick();
		assertNotNull(dialogWith(R.id.imageView1));
	}

	/**
	 * With home opened without reloading, drawer row 1 must open the tips screen and drawer row 4
	 * must show the about dialog with the version text.
	 */
	@Test
	public void theDrawerNavigatesAndShowsTheAboutDialog() {
		setUp("amper", "MiRed");
		joinWifi("MiRed");
		MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("norecargar", true));
		android.widget.ListView drawer = (android.widget.ListView) main.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
		assertEquals(AVConsejosParaTuRouterActivity.class.getName(), screen(nextScreen(30000)));
		drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
		assertTrue(turnUntil(() -> dialogShows("Versión 1.0"), 30000));
	}

	/**
	 * A router whose password is "cambiada" rejects the "1234" setUp stored, so home must fall
	 * back to setup and remove password_router. The remaining checks need no router: an empty
	 * model, an unreachable router and invalid port-rule input each report their own message.
	 */
	@Test
	public void wrongPasswordUnreachableRouterAndInvalidInputAreReported() throws Exception {
		router = router("amper");
		router.password = "cambiada";
		setUp("amper", "MiRed");
		joinWifi("MiRed");
		open(MainActivity.class);
		assertEquals(InicioActivity.class.getName(), screen(nextScreen(30000)));
		assertTrue(!prefs().contains("password_router"));

		router.stop();
		router = null;
		// An empty model must be refused with the unsupported-router toast when the app is entered
		// from setup.
		prefs().edit().putString("modelo", "").commit();
		open(InicioActivity.class).GoToApp(null);
		assertEquals("La versión actual no es compatible con tu router.",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		prefs().edit().putString("modelo", "hgu").commit();
		// With model hgu stored but the router stopped, the access-code check must end in a
		// connection error on the field.
		CodigoAccesoRouterActivity unreachable = typeAccessCode("1234");
		assertTrue(turnUntil(() -> ((EditText) unreachable.findViewById(R.id.editText2)).getError() != null, 30000));
		assertEquals("No se ha podido realizar la conexión con el equipo.", ((EditText) unreachable.findViewById(R.id.editText2)).getError().toString());

		PortsActivity form = open(PortsActivity.class, new Intent(context(), PortsActivity.class).putExtra("id_image", "0")
				.putExtra("name", "portatil").putExtra("ip", "192.168.1.40").putExtra("mac", "aa:bb:cc:dd:ee:40"));
		((EditText) form.findViewById(R.id.editText2)).setText("8080");
		((EditText) form.findViewById(R.id.EditText01)).setText("80");
		// The rule has ports but no name, so the name field gets the error and nothing else is
		// checked.
		form.onAccept(null);
		assertEquals("Debes escribir un nombre para la regla.", ((EditText) form.findViewById(R.id.editText1)).getError().toString());
		((EditText) form.findViewById(R.id.editText1)).setText("Web");
		((EditText) form.findViewById(R.id.editText3)).setText("8090");
		// 8080 to 8090 spans 10 ports while the other pair has only 80 with no end, so the spans
		// differ and EditText02 gets the error.
		form.onAccept(null);
		assertEquals("La diferencia de puertos externos tiene que ser la misma que en puertos internos.",
				((EditText) form.findViewById(R.id.EditText02)).getError().toString());
	}
}
