package com.proyecto.avansis.miwifimovistar.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	private void setWifi(boolean connected, String ssid) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected));
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null) {
			shadowOf(info).setSSID(ssid);
		}
		shadowOf(info).setFrequency(2437);
		shadowOf(info).setRssi(-52);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private WifiConfiguration saved(String ssid) {
		WifiConfiguration found = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			if (config.SSID.equals("\"" + ssid + "\"")) {
				assertEquals("one saved network per SSID", null, found);
				found = config;
			}
		}
		return found;
	}

	@Test
	public void currentNetworkWhileConnectedAndAfter() {
		setWifi(true, "MiRed");
		assertTrue(WifiUtils.isWifiConnected(context));
		assertEquals("\"MiRed\"", WifiUtils.getCurrentSsid(context));
		assertEquals(-52, WifiUtils.getCurrentRssi(context));
		assertEquals(6, WifiUtils.channelIndex(wifi.getConnectionInfo().getFrequency()));

		setWifi(true, null);
		assertEquals("", WifiUtils.getCurrentSsid(context));
		setWifi(false, "MiRed");
		assertFalse(WifiUtils.isWifiConnected(context));
		assertEquals("", WifiUtils.getCurrentSsid(context));
	}

	@Test
	public void joiningWpaWepAndOpenNetworks() {
		WifiUtils.connectSecureNetwork(context, "Casa", "vieja123", false, false);
		WifiUtils.connectSecureNetwork(context, "Casa", "clave1234", false, false);
		WifiConfiguration wpa = saved("Casa");
		assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertEquals("\"clave1234\"", wpa.preSharedKey);
		assertEquals(wpa.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		WifiUtils.connectSecureNetwork(context, "Vieja", "abcdefghijklm", true, false);
		WifiConfiguration wep = saved("Vieja");
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"abcdefghijklm\"", wep.wepKeys[0]);

		WifiUtils.connectOpenNetwork(context, "Libre");
		assertTrue(saved("Libre").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals(saved("Libre").networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void reconnectRegistersTheReceiverAndJoinsTheStoredNetworkOfTheBand() {
		SharedPreferences prefs = context.getSharedPreferences("miWifiMovistar", 0);
		prefs.edit().putBoolean("connected_wifi_5ghz", true).putString("ssid5ghz", "Casa5").putString("password5ghz", "nueva5678")
				.putString("cifrado5ghz", "WPA MIXTO").putString("ssid", "Casa").commit();
		final List<String> received = new ArrayList<String>();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent.getAction());
			}
		};

		WifiUtils.reconnectWifi(context, receiver, prefs);

		assertEquals("\"nueva5678\"", saved("Casa5").preSharedKey);
		assertEquals(null, saved("Casa"));
		context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, received.size());

		prefs.edit().putString("cifrado5ghz", "abierta").commit();
		WifiUtils.reconnectWifi(context, receiver, prefs);
		assertTrue(saved("Casa5").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
	}

	private static ScanResult network(String ssid, int frequency, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.frequency = frequency;
		result.level = level;
		return result;
	}

	@Test
	public void channelsOfFrequenciesAndTheLeastUsedChannel() {
		assertEquals(1, WifiUtils.channelIndex(2412));
		assertEquals(13, WifiUtils.channelIndex(2472));
		assertEquals(14, WifiUtils.channelIndex(2484));

		List<ScanResult> results = new ArrayList<ScanResult>();
		results.add(network("Vecino1", 2412, -40));
		results.add(network("Vecino2", 2462, -40));
		results.add(network("MiRed", 2437, -30));
		assertEquals("6", new ChannelAnalyzer(results, "6", "MiRed").getChannel());
	}

	@Test
	public void rulesForSsidsKeysAndTheirStrength() {
		assertTrue(WifiUtils.isValidSsid("Casa de Ana_2.4"));
		assertFalse(WifiUtils.isValidSsid("Cañada"));
		assertFalse(WifiUtils.isValidSsid("123456789012345678901234567890123"));

		assertTrue(WifiUtils.isValidPassword("clave con espacios!", 0));
		assertFalse(WifiUtils.isValidPassword("contraseña1", 1));
		assertTrue(WifiUtils.isValidPassword("abc-EF1234567", 2));
		assertFalse(WifiUtils.isValidPassword("contraseña123", 2));
		assertFalse(WifiUtils.isValidPassword("1234567890123456789012345678901234567890123456789012345678901234", 0));

		assertEquals(0, WifiUtils.passwordStrength("Ab1!"));
		assertEquals(1, WifiUtils.passwordStrength("abcdefgh"));
		assertEquals(2, WifiUtils.passwordStrength("abcdefg1"));
		assertEquals(3, WifiUtils.passwordStrength("Abcdefg1"));

		assertEquals("Mi%20Red%26%C3%B1", WifiUtils.urlEncode("Mi Red&ñ"));
		assertEquals("192.168.1.33", WifiUtils.intToIp(0x2101A8C0));
		assertEquals("TCP%20or%20UDP", WifiUtils.protocolCode("TCP/UDP"));
		assertEquals("UDP", WifiUtils.protocolCode("UDP"));
	}
}
