package com.proyecto.avansis.miwifimovistar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;

import com.garsavio.AndroidHost;
import com.proyecto.avansis.miwifimovistar.router.RouterUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.RouterStandIn;

/**
 * The phone and the router around the app: the router stand-in, the phone's Wi-Fi on the router's
 * networks (scans, joins and their supplicant broadcasts, the system's Wi-Fi picker) and time.
 */
class AppHost {
	/** The BSSID of a network no router stand-in serves. */
	static final String BSSID = "aa:bb:cc:dd:ee:ff";
	/** The phone's Wi-Fi MAC; its IP is 192.168.1.33. */
	static final String PHONE_MAC = "02:00:00:5a:1e:33";

	private static RouterStandIn router;
	private static Object routerOf;
	private static Pair<Integer, Boolean> joinAsked;
	private static WifiConfiguration joining;
	/** The router network the phone is on (see networkOf), or null, and its band. */
	private static String joined;
	private static int joinedBand;

	static {
		AndroidHost.phone = AppHost::playWifi;
		AndroidHost.systemScreen = AppHost::pickWifi;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("miWifiMovistar", 0);
	}

	private static WifiManager wifi() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	/** The router stand-in at the address of the system property router.ip; the phone's Wi-Fi follows it. */
	static RouterStandIn router(String model) throws IOException {
		router = new RouterStandIn(Integer.parseInt(RouterUtils.ROUTER_IP.substring(RouterUtils.ROUTER_IP.indexOf(':') + 1)), model);
		routerOf = context();
		joining = null;
		joined = null;
		return router;
	}

	/** The router of this run of the app, or null. */
	private static RouterStandIn router() {
		return routerOf == context() ? router : null;
	}

	/** Stores what a finished setup leaves: the model, the router address and its password. */
	static void setUp(String model, String ssid) {
		prefs().edit().putString("primeravez", "true").putString("modelo", model).putString("ip", RouterUtils.ROUTER_IP)
				.putString("mac", router() == null ? BSSID : router().bssid(0)).putString("ssid", ssid).putBoolean("connected_wifi_5ghz", false)
				.putString("password_router", RouterUtils.encryptDefault("1234")).commit();
	}

	/**
	 * The phone on the Wi-Fi network ssid, saved and enabled, the router's when it serves it, with a
	 * neighbour on channel 1 in range.
	 */
	static void joinWifi(String ssid) {
		int band = router() == null ? -1 : Arrays.asList(router().ssid).subList(0, router().bands()).indexOf(ssid);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		int id = wifi().addNetwork(config);
		wifi().enableNetwork(id, false);
		associate(ssid, band, id);
		if (router() == null) {
			shadowOf(wifi()).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
					scanResult(ssid, BSSID, 2437, "[WPA2-PSK-CCMP][ESS]"), neighbour())));
		}
		playWifi();
	}

	/**
	 * The phone on a saved network of the router's band (or another, band -1), with the address the
	 * router gives it and the sticky supplicant state that says so.
	 */
	private static void associate(String ssid, int band, int networkId) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x2101A8C0;
		shadowOf(wifi()).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(networkId);
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(band < 0 ? BSSID : router().bssid(band));
		shadowOf(info).setFrequency(band < 0 ? 2437 : frequency(band));
		shadowOf(info).setRssi(-50);
		supplicant(info, SupplicantState.COMPLETED);
		joined = band < 0 ? null : networkOf(band);
		joinedBand = band;
		if (band >= 0) {
			synchronized (router()) {
				router().arp.removeIf(row -> row.contains(PHONE_MAC));
				router().hosts.removeIf(row -> row.contains(PHONE_MAC));
				router().stations.removeIf(row -> row.startsWith(PHONE_MAC));
				router().arp.add("192.168.1.33;" + PHONE_MAC + ";reachable");
				router().hosts.add("192.168.1.33;" + PHONE_MAC + ";movil");
				router().stations.add(PHONE_MAC + "x;yes;yes;" + band);
			}
		}
	}

	/** The phone's connection, its network's state and the sticky supplicant broadcast, in the given state. */
	private static void supplicant(WifiInfo info, SupplicantState state) {
		shadowOf(info).setMacAddress(PHONE_MAC);
		shadowOf(info).setSupplicantState(state);
		shadowOf(wifi()).setConnectionInfo(info);
		network(state == SupplicantState.COMPLETED);
		context().sendStickyBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state));
	}

	/** What the phone's link on a band of the router rests on: its name, security, key and channel. */
	private static String networkOf(int band) {
		return router().ssid[band] + ";" + router().mode[band] + ";" + router().key[band] + ";" + (band == 0 ? router().channel : 0);
	}

	private static void network(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
	}

	private static int frequency(int band) {
		return band == 0 ? 2407 + 5 * router().channel : 5180;
	}

	/**
	 * The phone's Wi-Fi on each turn of the host: its scans find the router's networks as they are
	 * now; it loses the link when the router changes the network it is on, or when the app disables
	 * or removes that saved network; a network the app
	 * enables is joined when the router serves it with that key (or open): the phone disconnects,
	 * and on the next turn completes the join.
	 */
	static void playWifi() {
		if (router() == null) {
			return;
		}
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (int band = 0; band < router().bands(); band++) {
			String mode = router().mode[band];
			results.add(scanResult(router().ssid[band], router().bssid(band), frequency(band), mode.equals("none") ? "[ESS]"
					: mode.equals("wep") ? "[WEP][ESS]" : mode.equals("psk-mixed") ? "[WPA-PSK-CCMP+TKIP][WPA2-PSK-CCMP+TKIP][ESS]" : "[WPA2-PSK-CCMP][ESS]"));
		}
		results.add(neighbour());
		shadowOf(wifi()).setScanResults(results);

		int networkId = wifi().getConnectionInfo().getNetworkId();
		if (joined != null && (!joined.equals(networkOf(joinedBand)) || shadowOf(wifi()).getWifiConfiguration(networkId) == null
				|| !shadowOf(wifi()).isNetworkEnabled(networkId))) {
			joined = null;
			supplicant(ShadowWifiInfo.newInstance(), SupplicantState.DISCONNECTED);
		}
		Pair<Integer, Boolean> asked = shadowOf(wifi()).getLastEnabledNetwork();
		if (joining != null) {
			for (int band = 0; band < router().bands(); band++) {
				String mode = router().mode[band];
				String key = "\"" + router().key[band] + "\"";
				if (joining.SSID.equals("\"" + router().ssid[band] + "\"") && (mode.equals("none")
						? joining.preSharedKey == null && joining.wepKeys[0] == null : key.equals(mode.equals("wep") ? joining.wepKeys[0] : joining.preSharedKey))) {
					associate(router().ssid[band], band, joining.networkId);
					break;
				}
			}
			joining = null;
		} else if (asked != null && asked != joinAsked && asked.second) {
			joinAsked = asked;
			joining = shadowOf(wifi()).getWifiConfiguration(asked.first);
			joined = null;
			supplicant(ShadowWifiInfo.newInstance(), SupplicantState.DISCONNECTED);
		}
	}

	/**
	 * The phone's Wi-Fi service: reconnect() leaves the join of the enabled network to the phone's
	 * radio (playWifi), which keeps the address the router gave (robolectric.properties names it).
	 */
	@Implements(WifiManager.class)
	public static class PhoneWifiShadow extends ShadowWifiManager {
		@Implementation
		protected boolean reconnect() {
			return true;
		}
	}

	/** The neighbour's network, on channel 1. */
	private static ScanResult neighbour() {
		return scanResult("Vecino", "aa:bb:cc:dd:ee:11", 2412, "[WPA2-PSK-CCMP][ESS]");
	}

	private static ScanResult scanResult(String ssid, String bssid, int frequency, String capabilities) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.frequency = frequency;
		result.level = -50;
		result.capabilities = capabilities;
		return result;
	}

	/** The system's Wi-Fi picker, which the app opens: the user chooses the router's network there and the phone joins it. */
	static void pickWifi(Intent intent) {
		if (router() != null && WifiManager.ACTION_PICK_WIFI_NETWORK.equals(intent.getAction())) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + router().ssid[0] + "\"";
			if (router().mode[0].equals("wep")) {
				config.wepKeys[0] = "\"" + router().key[0] + "\"";
			} else if (!router().mode[0].equals("none")) {
				config.preSharedKey = "\"" + router().key[0] + "\"";
			}
			wifi().enableNetwork(wifi().addNetwork(config), true);
		}
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(context(), screen));
	}

	/** Waits for the next screen the app starts, and returns its intent. */
	static Intent nextScreen(long timeoutMs) {
		Intent[] next = new Intent[1];
		AndroidHost.turnUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
