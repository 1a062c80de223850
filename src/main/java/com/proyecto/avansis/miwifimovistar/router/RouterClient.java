package com.proyecto.avansis.miwifimovistar.router;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.proyecto.avansis.miwifimovistar.conexiones.Model.Puertos;
import com.proyecto.avansis.miwifimovistar.conexiones.Model.RouterConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One operation on the router, done whole by the constructor on the caller's worker thread: it
 * logs in with the stored password, then sends the requests or reads the pages that the router
 * model's entry in configuracion_routers.txt names. It returns on success and throws on failure.
 *
 * A write field of the configuration is a list of request paths; a read field is a path followed by
 * a regular expression (several such pairs for the home devices). {0}, {1}… stand for the
 * operation's params, {sessionkey} for the session key, {password} for the router password and
 * {band} for the Wi-Fi band, 0 for 2.4 GHz and 1 for 5 GHz.
 */
public class RouterClient {

	/** The port-forwarding rules read by operation 15. */
	public static ArrayList<Puertos> ports = new ArrayList<Puertos>();

	/** Operation 18: the ARP table (ip, value = MAC, extra = ARP state). */
	public ArrayList<Link> entries = new ArrayList<Link>();

	/** Operation 18: the host table (ip, value = MAC, label = host name). */
	public ArrayList<Link> links = new ArrayList<Link>();

	/** Operation 18: the Wi-Fi stations (address, two yes/no flags, enabled on 5 GHz). */
	public ArrayList<PortRule> networks = new ArrayList<PortRule>();

	public static class Link {
		public String ip;
		public String value;
		public String label;
		public String extra;
	}

	public static class PortRule {
		public String address;
		public String externalPort;
		public String channel;
		public boolean enabled;
	}

	private static final String[] SSID_KEYS = {"ssid", "ssid5ghz"};
	private static final String[] PASSWORD_KEYS = {"password1", "password5ghz"};
	private static final String[] CIPHER_KEYS = {"cifrado", "cifrado5ghz"};

	private final SharedPreferences prefs;
	private final RouterConfig config;
	private final String baseUrl;
	private final String password;
	private String sessionKey = "";
	private final Map<String, String> pages = new HashMap<String, String>();

	public RouterClient(Context context, int op, String[] params) throws Exception {
		prefs = context.getSharedPreferences("miWifiMovistar", Context.MODE_PRIVATE);
		config = findConfig(RouterUtils.readRouterConfig(context), prefs.getString("modelo", ""));
		baseUrl = config.protocol + "://" + prefs.getString("ip", RouterUtils.ROUTER_IP);
		password = RouterUtils.decryptDefault(prefs.getString("password_router", ""));
		logIn();
		switch (op) {
		case 1: send(config.enableWpsWpaMixed, params); break;
		case 2: send(config.enableOpenNetwork, params); break;
		case 3: send(config.changeWpaMixed, params); break;
		case 4: send(config.changeWep, params); break;
		case 5: send(config.changeChannel, params); break;
		case 6: send(config.changeSsid, params); break;
		case 7: send(config.changeWpa2, params); break;
		case 8: send(config.enableWpsWpaAes, params); break;
		case 14: readSettings(); break;
		case 15: readPorts(); break;
		// The rule name comes as the user typed it; the other fields come ready for the URL.
		case 16: params[0] = Uri.encode(params[0]); send(config.createPorts, params); break;
		case 17: send(config.deletePorts, params); break;
		case 18: readDevices(); break;
		case 20: send(config.changeWpaNew, params); break;
		}
	}

	private static RouterConfig findConfig(String json, String model) throws Exception {
		if (json != null) {
			for (RouterConfig config : new Gson().fromJson(json, RouterConfig[].class)) {
				if (model.equals(config.model)) {
					return config;
				}
			}
		}
		throw new Exception("No configuration for router model '" + model + "'");
	}

	private void logIn() throws Exception {
		if (request(fill(config.loginUrl, null, null)) == HttpURLConnection.HTTP_UNAUTHORIZED) {
			throw new Exception("pass changed");
		}
		if ("si".equals(config.sessionKeyRequired)) {
			for (int i = 0; i < config.sessionKeyUrl.length; i++) {
				Matcher matcher = Pattern.compile(config.sessionKeyRegex[i]).matcher(page(config.sessionKeyUrl[i]));
				if (!matcher.find()) {
					throw new Exception("The router gave no session key");
				}
				sessionKey = matcher.group(1);
			}
		}
	}

	private void send(String[] requests, String[] params) throws Exception {
		for (String path : requests) {
			int status = request(fill(path, params, null));
			if (status != HttpURLConnection.HTTP_OK) {
				throw new Exception("The router answered " + status + " to " + path);
			}
		}
	}

	/** Op 14: SSID, key and cipher of each band, channel and auto mode, firmware. */
	private void readSettings() throws Exception {
		SharedPreferences.Editor edit = prefs.edit();
		for (int band = 0; band < 2; band++) {
			Matcher ssid = match(config.readSsid, 0, band);
			if (ssid == null) {
				continue;
			}
			edit.putString(SSID_KEYS[band], ssid.group(1));
			Matcher key;
			if (match(config.readOpenNetwork, 0, band) != null) {
				edit.putString(CIPHER_KEYS[band], "abierta").putString(PASSWORD_KEYS[band], "");
			} else if ((key = match(config.readWepPassword, 0, band)) != null) {
				edit.putString(CIPHER_KEYS[band], "WEP").putString(PASSWORD_KEYS[band], key.group(1));
			} else if ((key = match(config.readWpaMixedPassword, 0, band)) != null) {
				edit.putString(CIPHER_KEYS[band], "WPA MIXTO").putString(PASSWORD_KEYS[band], key.group(1));
			} else if ((key = match(config.readWpa2AesPassword, 0, band)) != null) {
				edit.putString(CIPHER_KEYS[band], "WPA AES").putString(PASSWORD_KEYS[band], key.group(1));
			}
		}
		Matcher channel = match(config.readChannelAndMode, 0, 0);
		if (channel != null) {
			edit.putInt("canal", Integer.parseInt(channel.group(1)));
			edit.putBoolean("modoauto", "1".equals(channel.group(2)));
		}
		Matcher firmware = match(config.readFirmware, 0, 0);
		if (firmware != null) {
			edit.putString("firmware", firmware.group(1));
		}
		edit.commit();
	}

	/** Op 15: every port-forwarding rule. */
	private void readPorts() throws Exception {
		ArrayList<Puertos> rules = new ArrayList<Puertos>();
		for (Matcher m = match(config.readPorts, 0, 0); m != null; m = m.find() ? m : null) {
			rules.add(new Puertos(m.group(1), m.group(2), m.group(3), m.group(4), m.group(5), m.group(6), m.group(7)));
		}
		ports = rules;
	}

	/** Op 18: the ARP table, the host table and the Wi-Fi stations. */
	private void readDevices() throws Exception {
		for (Matcher m = match(config.homeDevices, 0, 0); m != null; m = m.find() ? m : null) {
			Link link = new Link();
			link.ip = m.group(1);
			link.value = m.group(2);
			link.extra = m.group(3);
			entries.add(link);
		}
		for (Matcher m = match(config.homeDevices, 1, 0); m != null; m = m.find() ? m : null) {
			Link link = new Link();
			link.ip = m.group(1);
			link.value = m.group(2);
			link.label = m.group(3);
			links.add(link);
		}
		for (Matcher m = match(config.homeDevices, 2, 0); m != null; m = m.find() ? m : null) {
			PortRule station = new PortRule();
			station.address = m.group(1);
			station.externalPort = m.group(2);
			station.channel = m.group(3);
			station.enabled = "1".equals(m.group(4));
			networks.add(station);
		}
	}

	/**
	 * The first match of the read field's pair number {@code pair} (a path and a regular
	 * expression) for the band, or null when the page does not match.
	 */
	private Matcher match(String[] field, int pair, int band) throws Exception {
		String text = page(fill(field[2 * pair], null, band));
		Matcher matcher = Pattern.compile(fill(field[2 * pair + 1], null, band)).matcher(text);
		return matcher.find() ? matcher : null;
	}

	private String fill(String template, String[] params, Integer band) {
		String text = template.replace("{sessionkey}", sessionKey).replace("{password}", Uri.encode(password));
		if (band != null) {
			text = text.replace("{band}", band.toString());
		}
		for (int i = 0; params != null && i < params.length; i++) {
			text = text.replace("{" + i + "}", params[i]);
		}
		return text;
	}

	/** A page of the router, read once per operation. */
	private String page(String path) throws Exception {
		String text = pages.get(path);
		if (text == null) {
			HttpURLConnection connection = open(path);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("The router answered " + connection.getResponseCode() + " to " + path);
			}
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					bytes.write(buffer, 0, n);
				}
				text = bytes.toString("UTF-8");
			}
			pages.put(path, text);
		}
		return text;
	}

	private int request(String path) throws Exception {
		HttpURLConnection connection = open(path);
		int status = connection.getResponseCode();
		connection.disconnect();
		return status;
	}

	private HttpURLConnection open(String path) throws Exception {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.getResponseCode();
			return connection;
		} catch (IOException e) {
			throw new Exception("The router at " + baseUrl + " cannot be reached: " + e, e);
		}
	}
}
