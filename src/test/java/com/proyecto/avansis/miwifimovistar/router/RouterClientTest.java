package com.proyecto.avansis.miwifimovistar.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class RouterClientTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = context.getSharedPreferences("miWifiMovistar", 0);
	private RouterStandIn router;

	private void play(String model) throws Exception {
		if (router != null) {
			router.stop();
		}
		// The port passed in is 0; the one actually used is read from router.port() for the stored
		// address.
		router = new RouterStandIn(0, model);
		prefs.edit().putString("modelo", model).putString("ip", "127.0.0.1:" + router.port())
				.putString("password_router", RouterUtils.encryptDefault("1234")).commit();
	}

	/**
	 * Assumes play() ran; a test that never calls it leaves router null here.
	 */
	@After
	public void stopRouter() {
		router.stop();
	}

	@Test
	public void op14ReadsWepOpenMixedAutoAndFirmware() throws Exception {
		play("hgu");
		router.mode[1] = "wep";
		router.key[1] = "abcdefghijklm";
		router.auto = true;
		// Creating the client runs operation 14. Index 1 of mode and key shows up under the 5 GHz
		// keys, and index 0 under "cifrado" and "password1".
		new RouterClient(context, 14, null);
		assertEquals("WEP", prefs.getString("cifrado5ghz", null));
		assertEquals("abcdefghijklm", prefs.getString("password5ghz", null));
		assertTrue(prefs.getBoolean("modoauto", false));
		assertEquals("ES_A12", prefs.getString("firmware", null));

		router.mode[0] = "none";
		router.mode[1] = "psk-mixed";
		new RouterClient(context, 14, null);
		assertEquals("abierta", prefs.getString("cifrado", null));
		assertEquals("", prefs.getString("password1", null));
		assertEquals("WPA MIXTO", prefs.getString("cifrado5ghz", null));
	}

	@Test
	public void anUnknownModelAndARejectedWriteThrowWithAMessage() throws Exception {
		play("amper");
		// Operation 5 with parameter "99" must fail with a message starting with the router's 400
		// answer.
		assertFailure("The router answered 400", 5, "99");
		// Only the stored model changes; the router keeps running, so the failure comes from the
		// missing model configuration.
		prefs.edit().putString("modelo", "triwave").commit();
		assertFailure("No configuration for router model 'triwave'", 14);
	}

	/**
	 * Passes only when the constructor throws an Exception whose message starts with the prefix.
	 * The AssertionError thrown by fail() is an Error, so the catch does not swallow it.
	 */
	private void assertFailure(String message, int op, String... params) {
		try {
			new RouterClient(context, op, params);
			fail();
		} catch (Exception e) {
			assertNotNull(e.getMessage());
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}
}
