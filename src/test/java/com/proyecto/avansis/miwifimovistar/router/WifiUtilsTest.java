/*
 * Checks WifiUtils against Robolectric's WifiManager: saving WEP, open and stored networks,
 * registering a receiver on reconnect, and the rules for SSIDs, keys, key strength and protocol
 * codes. saved() finds a configured network by its quoted SSID and asserts that there is at most
 * one, so connecting twice to the same SSID must replace the entry rather than add another.
 */
package com.proyecto.avansis.miwifimovistar.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

	private WifiConfiguration saved(String ssid) {
		WifiConfiguration found = null;
		for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
			// Configured SSIDs are held in quotes, so "Vieja" is matched as "\"Vieja\"". Returns
			// null when no network matches.
			if (config.SSID.equals("\"" + ssid + "\"")) {
				assertEquals("one saved network per SSID", null, found);
				found = config;
			}
		}
		return found;
	}

	@Test
	public void joiningWepAndOpenNetworks() {
		// The result is a WEP entry: key management NONE and the 13-character key, quoted, in
		// wepKeys[0].
		WifiUtils.connectSecureNetwork(context, "Vieja", "abcdefghijklm", true, false);
		WifiConfiguration wep = saved("Vieja");
		assertTrue(wep.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		assertEquals("\"abcdefghijklm\"", wep.wepKeys[0]);

		WifiUtils.connectOpenNetwork(context, "Libre");
		assertTrue(saved("Libre").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		// The last enabled network is the open one, which shows that connectOpenNetwork also
		// enabled it.
		assertEquals(saved("Libre").networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	@Test
	public void reconnectRegistersTheReceiverAndJoinsTheStoredNetworkOfTheBand() {
		SharedPreferences prefs = context.getSharedPreferences("miWifiMovistar", 0);
		// With connected_wifi_5ghz true and both SSIDs stored, reconnecting must pick the 5 GHz
		// network and its key.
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
		// The broadcast is delivered only once the main looper idles; exactly one receipt shows
		// reconnectWifi registered the receiver for this action.
		context.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, received.size());

		// Reconnecting with the encryption set to "abierta" rewrites the same saved entry as open,
		// and saved() still finds a single one.
		prefs.edit().putString("cifrado5ghz", "abierta").commit();
		WifiUtils.reconnectWifi(context, receiver, prefs);
		assertTrue(saved("Casa5").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
	}

	@Test
	public void rulesForSsidsKeysAndTheirStrength() {
		assertTrue(WifiUtils.isValidSsid("Casa de Ana_2.4"));
		assertFalse(WifiUtils.isValidSsid("Cañada"));
		// This SSID has 33 characters, one more than an SSID may hold.
		assertFalse(WifiUtils.isValidSsid("123456789012345678901234567890123"));

		// Keys with "ñ" are rejected, and a 7-character key fails for type 0, while "abc" passes
		// for type 2.
		assertFalse(WifiUtils.isValidPassword("contraseña1", 1));
		assertFalse(WifiUtils.isValidPassword("1234567", 0));
		assertTrue(WifiUtils.isValidPassword("abc", 2));

		// Length weighs heavily: "Ab1!" mixes four kinds of characters yet scores 0, while the 8
		// lowercase letters "abcdefgh" score 1.
		assertEquals(0, WifiUtils.passwordStrength("Ab1!"));
		assertEquals(1, WifiUtils.passwordStrength("abcdefgh"));
		assertEquals(3, WifiUtils.passwordStrength("Abcdefg1!"));

		// The slash form becomes "TCP or UDP" with its spaces percent-encoded; a single protocol
		// is returned unchanged.
		assertEquals("TCP%20or%20UDP", WifiUtils.protocolCode("TCP/UDP"));
		assertEquals("UDP", WifiUtils.protocolCode("UDP"));
	}
}
