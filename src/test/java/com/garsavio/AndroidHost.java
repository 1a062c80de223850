package com.garsavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.RenderNode;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Plays Android's part for the agent in tests: turns the main looper, runs the services the app
 * starts, and talks to the agent's socket.
 */
public class AndroidHost {
	static {
		if (System.getProperty("agent.port") == null) {
			try (ServerSocket probe = new ServerSocket(0)) {
				System.setProperty("agent.port", String.valueOf(probe.getLocalPort()));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static int port() {
		return Integer.getInteger("agent.port");
	}

	/** A screen shown: the screen that started it, and the request code when it asked for a result. */
	private record Screen(ActivityController<? extends Activity> controller, Screen caller, Intent intent, int requestCode) {
	}

	private static final List<Screen> screens = new ArrayList<Screen>();
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private static Object screensOf;
	/** The phone's uptime when the host last turned: it goes on from there when the app starts again. */
	private static long uptime;

	/**
	 * Shows a screen, as the system does when the app starts an activity: the one below pauses,
	 * the new one shows, then the one below stops and its window hides. The task flags count as
	 * on a device: CLEAR_TASK with NEW_TASK closes every screen first, CLEAR_TOP closes the newest
	 * screen of the same class and those above it, and a NO_HISTORY screen goes once covered.
	 */
	public static Activity launch(Intent intent) {
		if (screensOf != RuntimeEnvironment.getApplication()) {
			screens.clear();
			services.clear();
			screensOf = RuntimeEnvironment.getApplication();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(0, uptime - SystemClock.uptimeMillis())));
		}
		Screen caller = screens.isEmpty() ? null : screens.get(screens.size() - 1);
		int requestCode = -1;
		if (caller != null) {
			ShadowActivity.IntentForResult forResult;
			while ((forResult = shadowOf(caller.controller.get()).getNextStartedActivityForResult()) != null && forResult.intent != intent) {
			}
			requestCode = forResult == null ? -1 : forResult.requestCode;
		}
		int flags = intent.getFlags();
		int kept = screens.size();
		if ((flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)) {
			kept = 0;
		} else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = kept - 1; i >= 0 && kept == screens.size(); i--) {
				if (screens.get(i).intent.getComponent().equals(intent.getComponent())) {
					kept = i;
				}
			}
		}
		while (screens.size() > kept) {
			close(screens.remove(screens.size() - 1));
		}
		boolean covered = screens.contains(caller);
		if (covered) {
			caller.controller.pause();
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
			screens.add(new Screen(screen, caller, intent, requestCode));
			if (covered) {
				show(caller.controller.stop().get(), false);
				if ((caller.intent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0) {
					caller.controller.get().finish();
				}
			}
			return screen.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Takes a screen away with its windows: it finishes, stops if it was shown, and is destroyed. */
	private static void close(Screen screen) {
		Activity activity = screen.controller.get();
		if (!activity.isFinishing()) {
			activity.finish();
		}
		if (activity.getWindow().getDecorView().getVisibility() == View.VISIBLE) {
			screen.controller.pause().stop();
		}
		screen.controller.destroy();
		WindowManagerGlobal.getInstance().closeAll(activity.getActivityToken(), activity.getClass().getName(), "Activity");
	}

	/**
	 * Hides a stopped screen's windows, its own and those on it (dialogs, popups), or shows them
	 * again when it comes back, as the system does; a window the app hid itself stays hidden.
	 */
	private static void show(Activity activity, boolean shown) {
		View decor = activity.getWindow().getDecorView();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			IBinder token = ((WindowManager.LayoutParams) window.getLayoutParams()).token;
			if ((window == decor || token == decor.getWindowToken() || token == activity.getActivityToken())
					&& window.getVisibility() == (shown ? View.INVISIBLE : View.VISIBLE)) {
				window.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/** Whether the app has killed its own process, as it does when the agent resets it. */
	public static boolean killed() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	/** The screen on top. */
	public static Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
	}

	/** The phone's own part on each turn (its radio…), played by the app's host. */
	public static Runnable phone = () -> {};
	/** The answer to a system screen that the app opens (an intent that names no class). */
	public static Consumer<Intent> systemScreen = intent -> {};

	/**
	 * Delivers what is due on the main looper and plays the phone; once the host shows the
	 * screens (launch), it also shows the screens the app starts, takes away those
	 * it finishes with their windows and hands their results back, turns the screen as the top one
	 * asks, runs every service started meanwhile and stops those whose work is done; then it plays
	 * a frame, drawing each shown window that changed, where scrolls settle as on a device. As a
	 * device's renderer does, it records the views' display lists and never reads their drawing
	 * caches, which the agent's capture enables and recycles on its own thread.
	 */
	public static void turn() {
		shadowOf(Looper.getMainLooper()).idle();
		uptime = SystemClock.uptimeMillis();
		phone.run();
		if (screensOf != RuntimeEnvironment.getApplication()) {
			return;
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (started.getComponent() != null) {
				launch(started);
			} else {
				systemScreen.accept(started);
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen screen = screens.get(i);
			Activity finished = screen.controller.get();
			if (finished.isFinishing()) {
				boolean wasTop = i == screens.size() - 1;
				screens.remove(i);
				close(screen);
				if (screen.requestCode >= 0 && screens.contains(screen.caller)) {
					shadowOf(screen.caller.controller.get()).receiveResult(screen.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
				}
				if (wasTop && !screens.isEmpty()) {
					show(screens.get(screens.size() - 1).controller.restart().resume().visible().get(), true);
				}
			}
		}
		Activity top = top();
		int requested = top == null ? -1 : top.getRequestedOrientation();
		int rotation = requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Surface.ROTATION_0
				: requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Surface.ROTATION_90
				: requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ? Surface.ROTATION_180
				: requested == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ? Surface.ROTATION_270 : -1;
		Display display = top == null ? null : top.getWindowManager().getDefaultDisplay();
		if (rotation >= 0 && rotation != display.getRotation()) {
			RuntimeEnvironment.setQualifiers(rotation % 2 == 0 ? "+port" : "+land");
			shadowOf(display).setRotation(rotation);
			if (screens.get(screens.size() - 1).controller.configurationChange().visible().get() != top) {
				WindowManagerGlobal.getInstance().closeAll(top.getActivityToken(), top.getClass().getName(), "Activity");
			}
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				services.add(Robolectric.buildService(service, intent).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		services.removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (window.isShown() && window.isDirty() && window.getWidth() > 0 && window.getHeight() > 0) {
				RenderNode frame = new RenderNode("frame");
				window.draw(frame.beginRecording(window.getWidth(), window.getHeight()));
				frame.endRecording();
			}
		}
	}

	/**
	 * Android drops a broadcast still queued for a receiver once the receiver is unregistered
	 * (robolectric.properties names this shadow).
	 */
	@Implements(BroadcastReceiver.class)
	public static class UnregisteredReceiverShadow extends ShadowBroadcastReceiver {
		@RealObject
		private BroadcastReceiver receiver;

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				if (wrapper.broadcastReceiver == receiver) {
					super.onReceive(context, intent, abort);
					return;
				}
			}
			receiver.getPendingResult().finish();
		}
	}

	/**
	 * Turns the looper, in small real-time steps, until the condition holds or the time is up; the
	 * app's clock moves on as much as real time did, as a device's does.
	 */
	public static boolean turnUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		long last = System.currentTimeMillis();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			turn();
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.max(1, now - last)));
			last = now;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Connects to the agent's port. */
	public static Socket connect() throws IOException {
		events.clear();
		pending.setLength(0);
		Socket[] socket = new Socket[1];
		turnUntil(() -> {
			try {
				socket[0] = new Socket("127.0.0.1", port());
				return true;
			} catch (IOException notYet) {
				return false;
			}
		}, 20000);
		if (socket[0] == null) {
			throw new IOException("The agent did not listen on port " + port());
		}
		return socket[0];
	}

	/** The events the agent pushed, as methodCall XML, while a reply was awaited. */
	public static final List<String> events = new ArrayList<String>();

	private static final StringBuilder pending = new StringBuilder();

	/** Turns the looper while reading what the agent sends, its events apart, until the condition holds. */
	private static boolean read(Socket socket, BooleanSupplier condition, long timeoutMs) throws IOException {
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[65536];
		IOException[] failure = new IOException[1];
		boolean held = turnUntil(() -> {
			try {
				while (in.available() > 0) {
					pending.append(new String(buffer, 0, in.read(buffer), StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				failure[0] = e;
				return true;
			}
			int end;
			while ((end = pending.indexOf("</methodCall>")) >= 0 && (pending.indexOf("</methodResponse>") < 0 || end < pending.indexOf("</methodResponse>"))) {
				events.add(pending.substring(0, end + "</methodCall>".length()).trim());
				pending.delete(0, end + "</methodCall>".length());
			}
			return condition.getAsBoolean();
		}, timeoutMs);
		if (failure[0] != null) {
			throw failure[0];
		}
		return held;
	}

	/** Reads what the agent pushes until it has pushed the named event. */
	public static boolean awaitEvent(Socket socket, String methodName, long timeoutMs) throws IOException {
		return read(socket, () -> events.stream().anyMatch(event -> event.contains("<methodName>" + methodName + "</methodName>")), timeoutMs);
	}

	/** Sends one request and returns its reply, keeping the events pushed meanwhile. */
	public static String call(Socket socket, String request) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(request.getBytes(StandardCharsets.UTF_8));
		out.flush();
		if (!read(socket, () -> pending.indexOf("</methodResponse>") >= 0, 30000)) {
			throw new IOException("No reply to " + request);
		}
		int end = pending.indexOf("</methodResponse>") + "</methodResponse>".length();
		String reply = pending.substring(0, end);
		pending.delete(0, end);
		return reply.substring(reply.lastIndexOf("<?xml"));
	}
}
