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
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.proyecto.avansis.miwifimovistar.router.RouterUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.RouterStandIn;

/** The phone and the router around the app in tests: Wi-Fi, the router stand-in, time. */
class AppHost {
	static final String BSSID = "aa:bb:cc:dd:ee:ff";

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("miWifiMovistar", 0);
	}

	/** The router stand-in at the address of the system property router.ip. */
	static RouterStandIn router(String model) throws IOException {
		return new RouterStandIn(Integer.parseInt(RouterUtils.ROUTER_IP.substring(RouterUtils.ROUTER_IP.indexOf(':') + 1)), model);
	}

	/** Stores what a finished setup leaves: the model, the router address and its password. */
	static void setUp(String model, String ssid) {
		prefs().edit().putString("primeravez", "true").putString("modelo", model).putString("ip", RouterUtils.ROUTER_IP)
				.putString("mac", BSSID).putString("ssid", ssid).putBoolean("connected_wifi_5ghz", false)
				.putString("password_router", RouterUtils.encryptDefault("1234")).commit();
	}

	/** The phone on the Wi-Fi network ssid of the router, with a neighbour on channel 1 in range. */
	static void joinWifi(String ssid) {
		Context context = context();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setFrequency(2437);
		shadowOf(info).setBSSID(BSSID);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x2101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String[] network : new String[][] {{ssid, BSSID, "2437"}, {"Vecino", "aa:bb:cc:dd:ee:11", "2412"}}) {
			ScanResult result = new ScanResult();
			result.SSID = network[0];
			result.BSSID = network[1];
			result.frequency = Integer.parseInt(network[2]);
			result.level = -50;
			result.capabilities = "[WPA2-PSK-CCMP][ESS]";
			results.add(result);
		}
		shadowOf(wifi).setScanResults(results);
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(context(), screen));
	}

	/** Lets app time and real time pass together until the condition holds. */
	static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Waits for the next screen the app starts, and returns its intent. */
	static Intent nextScreen(long timeoutMs) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
		return next[0];
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
