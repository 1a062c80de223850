/*
 * Stand-in for the home router (a device, not to be had here): a small HTTP server on loopback
 * with its state in memory. It serves the detection pages the app probes, as the model it is set
 * to play, and the login, session-key, status, write and list requests that
 * src/main/assets/configuracion_routers.txt names. A wrong password is refused with 401.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RouterStandIn {
	public String model;
	public String password = "1234";
	public String[] ssid = {"MOVISTAR_1A2B", "MOVISTAR_PLUS_1A2B"};
	/** Per band: none, wep, psk-mixed, psk2 or psk2-new. */
	public String[] mode = {"psk2", "psk2"};
	public String[] key = {"clave1234", "clave5678"};
	public boolean[] wps = {false, false};
	public int channel = 6;
	public boolean auto = false;
	public String firmware = "ES_A12";
	/** ARP table rows: ip;mac;state. */
	public List<String> arp = new ArrayList<String>();
	/** Host table rows: ip;mac;name. */
	public List<String> hosts = new ArrayList<String>();
	/** Wi-Fi station rows: mac plus one trailing character;associated;authorized;band. */
	public List<String> stations = new ArrayList<String>();
	/** Port rules: name;ip;first start;first end;second start;second end;protocol. */
	public List<String> rules = new ArrayList<String>();

	private final HttpServer server;
	private boolean loggedIn;
	/** The session keys handed out since the last login with the right password. */
	private final java.util.Set<String> sessionKeys = new java.util.HashSet<String>();

	public RouterStandIn(int port, String model) throws IOException {
		this.model = model;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The number of Wi-Fi bands: the HGU models have 5 GHz too. */
	public int bands() {
		return model.contains("hgu") ? 2 : 1;
	}

	/** The router's MAC on a band's network, with the prefix of the vendor of the model it plays. */
	public String bssid(int band) {
		String vendor = Map.of("mitrastar", "b2:46:fc", "hgu mitra", "b0:46:fc", "hgu", "20:35:05", "amper", "8c:0c:a3",
				"wap-5813n", "00:1a:2b", "vg-8050", "f8:8e:85").getOrDefault(model, "aa:bb:cc");
		return vendor + ":1a:2b:3" + (band == 0 ? "c" : "d");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		int status = 200;
		String body;
		if (path.equals("/cgi-bin/mhs/html/logIn_mhs.html") && model.equals("mitrastar")) {
			body = page("Router Fibra Óptica", "");
		} else if (path.equals("/") && model.equals("amper")) {
			body = page("Document Error: Unauthorized", "");
		} else if (path.equals("/") && model.startsWith("hgu")) {
			body = page("movistar", model.equals("hgu") ? "<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">" : "");
		} else if (path.equals("/TLF_Login.html") && (model.equals("vg-8050") || model.equals("wap-5813n"))) {
			body = page("", "");
		} else if (path.equals("/login.cgi")) {
			if (loggedIn != password.equals(query.get("password"))) {
				sessionKeys.clear();
			}
			loggedIn = password.equals(query.get("password"));
			status = loggedIn ? 200 : 401;
			body = loggedIn ? "OK" : "Unauthorized";
		} else if (!isRouterPage(path)) {
			status = 404;
			body = page("404 Not Found", "");
		} else if (!loggedIn) {
			status = 401;
			body = "Unauthorized";
		} else if (path.equals("/sessionkey.html")) {
			String sessionKey = String.valueOf(100000 + new Random().nextInt(900000));
			sessionKeys.add(sessionKey);
			body = "<script>var sessionKey='" + sessionKey + "';</script>";
		} else if (path.endsWith(".cgi") && !sessionKeys.isEmpty() && !sessionKeys.contains(query.get("sessionKey"))) {
			status = 403;
			body = "Bad session key";
		} else {
			try {
				body = answer(path, query);
			} catch (RuntimeException e) {
				status = 400;
				body = "Bad request: " + e.getMessage();
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static boolean isRouterPage(String path) {
		return path.matches("/(sessionkey|status|ports|devices)\\.html|/(wifi|wps|channel|ports)\\.cgi");
	}

	private String answer(String path, Map<String, String> query) {
		switch (path) {
		case "/wifi.cgi": {
			int band = band(query);
			if (query.containsKey("ssid")) {
				ssid[band] = query.get("ssid");
			}
			if (query.containsKey("mode")) {
				if (!query.get("mode").matches("none|wep|psk-mixed|psk2|psk2-new")) {
					throw new IllegalArgumentException("mode");
				}
				mode[band] = query.get("mode");
				key[band] = query.get("key");
			}
			return "OK";
		}
		case "/wps.cgi":
			wps[band(query)] = "1".equals(query.get("enable"));
			return "OK";
		case "/channel.cgi": {
			int requested = Integer.parseInt(query.get("channel"));
			if (requested < 0 || requested > 13) {
				throw new IllegalArgumentException("channel");
			}
			auto = requested == 0;
			channel = auto ? channel : requested;
			return "OK";
		}
		case "/ports.cgi": {
			String[] first = query.get("first").split("-", -1);
			String[] second = query.get("second").split("-", -1);
			if ("add".equals(query.get("action"))) {
				rules.add(String.join(";", query.get("name"), query.get("ip"), first[0], first[1], second[0], second[1], query.get("protocol")));
				return "OK";
			}
			String suffix = ";" + query.get("ip") + ";" + first[0] + ";" + first[1] + ";" + second[0] + ";" + second[1] + ";" + query.get("protocol");
			if (!rules.removeIf(rule -> rule.endsWith(suffix) && rule.indexOf(';') == rule.length() - suffix.length())) {
				throw new IllegalArgumentException("no such rule");
			}
			return "OK";
		}
		case "/status.html": {
			StringBuilder text = new StringBuilder();
			for (int band = 0; band < bands(); band++) {
				text.append("ssid").append(band).append('=').append(ssid[band]).append('\n');
				text.append("mode").append(band).append('=').append(mode[band]).append('\n');
				text.append("key").append(band).append('=').append(key[band]).append('\n');
			}
			text.append("channel=").append(channel).append("\nauto=").append(auto ? 1 : 0).append('\n');
			return text.append("firmware=").append(firmware).append('\n').toString();
		}
		case "/ports.html":
			return lines("rule=", rules);
		default:
			return lines("arp=", arp) + lines("host=", hosts) + lines("station=", stations);
		}
	}

	private int band(Map<String, String> query) {
		int band = Integer.parseInt(query.get("band"));
		if (band < 0 || band >= bands()) {
			throw new IllegalArgumentException("band");
		}
		return band;
	}

	private static String lines(String prefix, List<String> rows) {
		StringBuilder text = new StringBuilder();
		for (String row : rows) {
			text.append(prefix).append(row).append('\n');
		}
		return text.toString();
	}

	private static String page(String title, String head) {
		return "<html><head><title>" + title + "</title>" + head + "</head><body></body></html>";
	}

	private static Map<String, String> parse(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return query;
	}
}
