package com.proyecto.avansis.miwifimovistar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.garsavio.AndroidHost;
import com.garsavio.android.AutomationHost;
import com.garsavio.net.ListeningServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;

import standin.RouterStandIn;

/**
 * Starts the app with Robolectric as its host: the router stand-in (model: system property
 * router.model, default hgu) with the phone on its Wi-Fi, then the launcher screen; it runs the
 * services and screens the app asks for and turns the main looper until it is stopped or the app
 * kills its own process. It prints the port of the automation agent (system property agent.port).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	/**
	 * Joins the router's Wi-Fi, with the home network in the router's tables (a wired computer and
	 * a laptop on its last band) and a rear camera on the phone, and launches the app.
	 */
	public static RouterStandIn start(RouterStandIn router) throws IOException {
		synchronized (router) {
			router.arp.add("192.168.1.34;00:1e:33:aa:00:34;reachable");
			router.hosts.add("192.168.1.34;00:1e:33:aa:00:34;sobremesa");
			router.arp.add("192.168.1.35;3c:22:fb:aa:00:35;reachable");
			router.hosts.add("192.168.1.35;3c:22:fb:aa:00:35;portatil");
			router.stations.add("3c:22:fb:aa:00:35x;yes;yes;" + (router.bands() - 1));
		}
		shadowOf(AppHost.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		AppHost.joinWifi(router.ssid[0]);
		AndroidHost.launch(new Intent(AppHost.context(), SplashScreenActivity.class));
		if (!AndroidHost.turnUntil(AppRunner::agentListening, 20000)) {
			throw new IOException("The agent did not start on port " + AndroidHost.port());
		}
		return router;
	}

	/** Whether the agent's server socket is bound, read from AutomationHost's server. */
	private static boolean agentListening() {
		try {
			Field server = AutomationHost.class.getDeclaredField("socketServer");
			server.setAccessible(true);
			Object listening = server.get(null);
			if (listening == null) {
				return false;
			}
			Field socket = ListeningServer.class.getDeclaredField("serverSocket");
			socket.setAccessible(true);
			ServerSocket bound = (ServerSocket) socket.get(listening);
			return bound != null && bound.isBound();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void run() throws IOException {
		start(AppHost.router(System.getProperty("router.model", "hgu")));
		System.out.println("App started; its automation agent listens on port " + AndroidHost.port());
		AndroidHost.turnUntil(AndroidHost::killed, Long.MAX_VALUE / 2);
		System.out.println("The app killed its own process; the run ends.");
	}
}
