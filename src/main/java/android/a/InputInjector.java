package android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.graphics.Rect;

import com.garsavio.android.util.KeyboardHelper;
import com.garsavio.util.DebugLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Input into this app's own windows: touches, drags and keys are delivered to the window's root
 * view on the UI thread, in screen coordinates. Also lists the app's window root views.
 */
public class InputInjector {
	private static long downTime = 0;

	/**
	 * The root views of the app's windows: activity windows first, the newest first, then the
	 * other windows in the order they were added.
	 */
	public static View[] windowRoots() {
		List<View> activityWindows = new ArrayList<View>();
		List<View> otherWindows = new ArrayList<View>();
		try {
			Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
			Object global = globalClass.getMethod("getInstance").invoke(null);
			Field viewsField = globalClass.getDeclaredField("mViews");
			viewsField.setAccessible(true);
			Object lock = null;
			try {
				Field lockField = globalClass.getDeclaredField("mLock");
				lockField.setAccessible(true);
				lock = lockField.get(global);
			} catch (NoSuchFieldException e) {
				lock = global;
			}
			List<View> views;
			synchronized (lock) {
				views = new ArrayList<View>((List<View>) viewsField.get(global));
			}
			for (View view : views) {
				if (isActivityWindow(view)) {
					activityWindows.add(0, view);
				} else {
					otherWindows.add(view);
				}
			}
		} catch (Exception e) {
			DebugLog.logException(e);
		}
		activityWindows.addAll(otherWindows);
		return activityWindows.toArray(new View[activityWindows.size()]);
	}

	private static boolean isActivityWindow(View view) {
		return view.getLayoutParams() instanceof WindowManager.LayoutParams
				&& ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
	}

	/** The window's flags, or 0 for a view that is no window. */
	private static int flags(View view) {
		return view.getLayoutParams() instanceof WindowManager.LayoutParams ? ((WindowManager.LayoutParams) view.getLayoutParams()).flags : 0;
	}

	/** The shown window that gets keys: the last focusable dialog or popup added, else the newest activity window. */
	private static View topWindow() {
		View[] views = windowRoots();
		View top = null;
		for (View view : views) {
			if (!view.isShown()) {
				continue;
			}
			if ((flags(view) & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) {
				continue;
			}
			if (top == null || !isActivityWindow(view)) {
				top = view;
			}
		}
		return top;
	}

	/** The window that took the last ACTION_DOWN; the rest of that gesture goes to it. */
	private static View touched;

	/**
	 * The window under a touch that starts a gesture, from the top: dialogs and popups, the newest
	 * first, then activity windows. A touch-modal window takes every touch; one that is not lets a
	 * touch outside it go to the windows below, and hears of it as ACTION_OUTSIDE when it watches
	 * for that.
	 */
	private static View touchedWindow(MotionEvent event) {
		List<View> windows = new ArrayList<View>();
		for (View view : windowRoots()) {
			windows.add(isActivityWindow(view) ? windows.size() : 0, view);
		}
		for (View view : windows) {
			int flags = flags(view);
			if (!view.isShown() || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
				continue;
			}
			int[] origin = new int[2];
			view.getLocationOnScreen(origin);
			if (new Rect(origin[0], origin[1], origin[0] + view.getWidth(), origin[1] + view.getHeight()).contains((int) event.getRawX(), (int) event.getRawY())
					|| (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0) {
				return view;
			}
			if ((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
				MotionEvent outside = MotionEvent.obtain(event);
				outside.setAction(MotionEvent.ACTION_OUTSIDE);
				view.dispatchTouchEvent(outside);
				outside.recycle();
			}
		}
		return null;
	}

	/** Runs the task on the UI thread and waits for it, for two seconds at most. */
	private static void runOnUiThread(final Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					task.run();
				} finally {
					done.countDown();
				}
			}
		});
		try {
			done.await(2000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			DebugLog.logException(e);
		}
	}

	/** Injects a motion event given in screen coordinates. */
	public static void injectMotionEvent(final MotionEvent event) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
					touched = touchedWindow(event);
				}
				View window = touched;
				if (window == null) {
					return;
				}
				int[] origin = new int[2];
				window.getLocationOnScreen(origin);
				MotionEvent local = MotionEvent.obtain(event);
				local.offsetLocation(-origin[0], -origin[1]);
				window.dispatchTouchEvent(local);
				local.recycle();
			}
		});
	}

	/** Injects one pointer event (DOWN, MOVE or UP) at a screen point. */
	public static void injectPointer(int x, int y, int action) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		injectMotionEvent(event);
		event.recycle();
	}

	/** Presses at a screen point for the given time. */
	public static void press(float x, float y, int ms) {
		long down = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		injectMotionEvent(event);
		event.recycle();
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pause(ms);
		}
		event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
		injectMotionEvent(event);
		event.recycle();
	}

	/** Waits in real time, as a finger holds still. */
	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			DebugLog.logException(e);
		}
	}

	/** The default long press, in ms. */
	public static int longPressMillis() {
		return ViewConfiguration.getLongPressTimeout() * 2;
	}

	/** The default short tap, in ms. */
	public static int tapMillis() {
		return ViewConfiguration.getTapTimeout() / 2;
	}

	/** Injects a key press, down then up. */
	public static void pressKey(int keyCode) {
		pressKey(keyCode, 0);
	}

	/** Injects a key press, down then up, with the given meta state. */
	public static void pressKey(final int keyCode, final int flags) {
		runOnUiThread(new Runnable() {
			public void run() {
				View window = topWindow();
				if (window == null) {
					return;
				}
				long now = SystemClock.uptimeMillis();
				window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, flags));
				window.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0, flags));
			}
		});
	}

	/** Drags from one screen point to another in the given number of moves. */
	public static void drag(int x1, int y1, int x2, int y2, int steps) {
		injectPointer(x1, y1, MotionEvent.ACTION_DOWN);
		for (int i = 1; i <= steps; i++) {
			injectPointer(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps, MotionEvent.ACTION_MOVE);
			pause(10);
		}
		injectPointer(x2, y2, MotionEvent.ACTION_UP);
	}

	/**
	 * Watches the soft keyboard for the given EditText: it counts as shown while the window's
	 * visible frame is more than a quarter shorter than its root view.
	 */
	public static void watchKeyboard(final View view) {
		runOnUiThread(new Runnable() {
			public void run() {
				final View root = view.getRootView();
				if (KeyboardHelper.layoutListener != null) {
					root.getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardHelper.layoutListener);
				}
				KeyboardHelper.focusedView = view;
				KeyboardHelper.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						Rect frame = new Rect();
						root.getWindowVisibleDisplayFrame(frame);
						KeyboardHelper.keyboardVisible = root.getHeight() - frame.height() > root.getHeight() / 4;
					}
				};
				root.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardHelper.layoutListener);
			}
		});
	}
}
