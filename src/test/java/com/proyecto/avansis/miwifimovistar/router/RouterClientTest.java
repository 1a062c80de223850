package com.proyecto.avansis.miwifimovistar.router;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.proyecto.avansis.miwifimovistar.conexiones.Model.Puertos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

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
		router = new RouterStandIn(0, model);
		prefs.edit().putString("modelo", model).putString("ip", "127.0.0.1:" + router.port())
				.putString("password_router", RouterUtils.encryptDefault("1234")).commit();
	}

	@After
	public void stopRouter() {
		router.stop();
	}

	@Test
	public void op14ReadsBothBandsChannelAndFirmware() throws Exception {
		play("hgu");
		router.mode[1] = "wep";
		router.key[1] = "abcdefghijklm";
		router.auto = true;

		new RouterClient(context, 14, null);

		assertEquals("MOVISTAR_1A2B", prefs.getString("ssid", null));
		assertEquals("WPA AES", prefs.getString("cifrado", null));
		assertEquals("clave1234", prefs.getString("password1", null));
		assertEquals("MOVISTAR_PLUS_1A2B", prefs.getString("ssid5ghz", null));
		assertEquals("WEP", prefs.getString("cifrado5ghz", null));
		assertEquals("abcdefghijklm", prefs.getString("password5ghz", null));
		assertEquals(6, prefs.getInt("canal", 0));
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
	public void wifiWritesChangeTheRouter() throws Exception {
		play("hgu");
		new RouterClient(context, 6, new String[] {"Casa%20Nueva", "1"});
		assertEquals("Casa Nueva", router.ssid[1]);

		String[][] cipherOps = {{"7", "psk2"}, {"3", "psk-mixed"}, {"4", "wep"}, {"20", "psk2-new"}};
		for (String[] op : cipherOps) {
			new RouterClient(context, Integer.parseInt(op[0]), new String[] {"clave%26" + op[0], "0"});
			assertEquals(op[0], op[1], router.mode[0]);
			assertEquals("clave&" + op[0], router.key[0]);
		}
		new RouterClient(context, 2, new String[] {"0"});
		assertEquals("none", router.mode[0]);

		new RouterClient(context, 5, new String[] {"11"});
		assertEquals(11, router.channel);
		assertFalse(router.auto);
		new RouterClient(context, 5, new String[] {"0"});
		assertTrue(router.auto);

		new RouterClient(context, 1, new String[] {"clave1234", "0"});
		new RouterClient(context, 8, new String[] {"clave5678", "1"});
		assertArrayEquals(new boolean[] {true, true}, router.wps);
	}

	@Test
	public void portRulesAreCreatedListedAndDeleted() throws Exception {
		play("mitrastar");
		new RouterClient(context, 16, new String[] {"Juegos", "192.168.1.40", "TCP%20or%20UDP", "3074", "3075", "3074", ""});
		new RouterClient(context, 15, null);
		assertEquals(1, RouterClient.ports.size());
		Puertos rule = RouterClient.ports.get(0);
		assertEquals(Arrays.asList("Juegos", "192.168.1.40", "3074", "3075", "3074", "", "TCP or UDP"),
				Arrays.asList(rule.getRuleName(), rule.getIp(), rule.getFirstPortStart(), rule.getFirstPortEnd(),
						rule.getSecondPortStart(), rule.getSecondPortEnd(), rule.getProtocol()));

		new RouterClient(context, 17, new String[] {"192.168.1.40", "3074", "", "TCP%20or%20UDP", "3074", "3075"});
		new RouterClient(context, 15, null);
		assertTrue(RouterClient.ports.isEmpty());
	}

	@Test
	public void op18ListsArpHostsAndStations() throws Exception {
		play("hgu mitra");
		router.arp.add("192.168.1.33;aa:bb:cc:dd:ee:01;incomplete");
		router.hosts.add("192.168.1.33;aa:bb:cc:dd:ee:01;portatil");
		router.stations.add("aa:bb:cc:dd:ee:01x;yes;no;1");

		RouterClient client = new RouterClient(context, 18, new String[] {"1"});

		assertEquals("aa:bb:cc:dd:ee:01", client.entries.get(0).value);
		assertEquals("incomplete", client.entries.get(0).extra);
		assertEquals("portatil", client.links.get(0).label);
		assertEquals("aa:bb:cc:dd:ee:01x", client.networks.get(0).address);
		assertEquals("yes", client.networks.get(0).externalPort);
		assertTrue(client.networks.get(0).enabled);
	}

	@Test
	public void failuresThrowWithAMessage() throws Exception {
		play("amper");
		router.password = "otra";
		assertFailure("pass changed", 14);

		prefs.edit().putString("modelo", "triwave").commit();
		assertFailure("No configuration for router model 'triwave'", 14);

		prefs.edit().putString("modelo", "amper").putString("ip", "127.0.0.1:1").commit();
		assertFailure("The router at http://127.0.0.1:1 cannot be reached", 14);

		play("amper");
		assertFailure("The router answered 400", 5, "99");
	}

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
