package com.proyecto.avansis.miwifimovistar.router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The phone's Wi-Fi: the current network, joining a network, and the rules for SSIDs and keys.
 */
public class WifiUtils {

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** The SSID as WifiInfo gives it (quotes included), or "" when Wi-Fi is not connected. */
	public static String getCurrentSsid(Context context) {
		if (!isWifiConnected(context)) {
			return "";
		}
		WifiInfo info = wifiManager(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals("<unknown ssid>") || ssid.equals("0x")) {
			return "";
		}
		return ssid;
	}

	/** The signal of the current network, in dBm. */
	public static int getCurrentRssi(Context context) {
		return wifiManager(context).getConnectionInfo().getRssi();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/** The channel of a 2.4 GHz frequency in MHz: 1 to 13 for 2412 to 2472, 14 for 2484. */
	public static int channelIndex(int frequency) {
		return frequency == 2484 ? 14 : (frequency - 2407) / 5;
	}

	/** Joins a network with a WPA key, or a WEP key when wep is set. */
	public static boolean connectSecureNetwork(Context context, String ssid, String key, boolean wep, boolean hidden) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		config.hiddenSSID = hidden;
		if (wep) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = quoted(key);
			config.wepTxKeyIndex = 0;
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = quoted(key);
		}
		return connect(context, config);
	}

	public static boolean connectOpenNetwork(Context context, String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = quoted(ssid);
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return connect(context, config);
	}

	private static String quoted(String text) {
		return "\"" + text + "\"";
	}

	/** Replaces any saved network of the same SSID with the given one, and joins it. */
	private static boolean connect(Context context, WifiConfiguration config) {
		WifiManager manager = wifiManager(context);
		List<WifiConfiguration> saved = manager.getConfiguredNetworks();
		for (int i = 0; saved != null && i < saved.size(); i++) {
			if (config.SSID.equals(saved.get(i).SSID)) {
				manager.removeNetwork(saved.get(i).networkId);
			}
		}
		int id = manager.addNetwork(config);
		boolean enabled = id != -1 && manager.enableNetwork(id, true);
		manager.reconnect();
		return enabled;
	}

	/**
	 * After the router changed the network: registers the receiver for supplicant state changes,
	 * then joins the network of the phone's band again with the SSID, key and cipher stored in the
	 * preferences.
	 */
	public static void reconnectWifi(Context context, BroadcastReceiver receiver, SharedPreferences prefs) {
		context.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		boolean fiveGhz = prefs.getBoolean("connected_wifi_5ghz", false);
		String ssid = prefs.getString(fiveGhz ? "ssid5ghz" : "ssid", "");
		String key = prefs.getString(fiveGhz ? "password5ghz" : "password1", "");
		String cipher = prefs.getString(fiveGhz ? "cifrado5ghz" : "cifrado", "").toLowerCase();
		if (cipher.equals("abierta")) {
			connectOpenNetwork(context, ssid);
		} else {
			connectSecureNetwork(context, ssid, key, cipher.contains("wep"), false);
		}
	}

	/** Percent-encodes UTF-8 text for a URL; a space becomes %20. */
	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** An IPv4 address as DhcpInfo gives it (least significant byte first), as "a.b.c.d". */
	public static String intToIp(int address) {
		return (address & 0xff) + "." + (address >> 8 & 0xff) + "." + (address >> 16 & 0xff) + "." + (address >>> 24);
	}

	/** An SSID is 1 to 32 printable ASCII characters. */
	public static boolean isValidSsid(String ssid) {
		return ssid.matches("[\\x20-\\x7E]{1,32}");
	}

	/**
	 * A key's characters for the cipher row of the key dialogs: printable ASCII, and for rows 0
	 * (WPA2) and 1 (WPA mixed) 8 to 63 of them. Row 2 is WEP, or WPA nuevo on a MiTraStar, whose
	 * lengths the dialogs check.
	 */
	public static boolean isValidPassword(String key, int cipherIndex) {
		return key.matches(cipherIndex == 2 ? "[\\x20-\\x7E]+" : "[\\x20-\\x7E]{8,63}");
	}

	/**
	 * 0 for a key shorter than 8 characters, otherwise the number of kinds of character it mixes
	 * (lower case, upper case, digits, others), at most 3.
	 */
	public static int passwordStrength(String key) {
		if (key.length() < 8) {
			return 0;
		}
		int kinds = 0;
		for (String kind : new String[] {".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^A-Za-z0-9].*"}) {
			kinds += key.matches(kind) ? 1 : 0;
		}
		return Math.min(kinds, 3);
	}

	/** The router's code for a protocol label of the ports form: TCP, UDP, or both. */
	public static String protocolCode(String label) {
		String upper = label.toUpperCase();
		if (upper.contains("TCP") && upper.contains("UDP")) {
			return "TCP%20or%20UDP";
		}
		return upper.contains("UDP") ? "UDP" : "TCP";
	}
}
