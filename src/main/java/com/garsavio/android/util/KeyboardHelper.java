/*
 * Hides the soft keyboard for registered edit fields, and dismisses it when the shared
 * keyboardVisible flag is set. The static fields are shared state for keyboard tracking; this
 * class reads keyboardVisible but never changes it.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.garsavio.android.AutomationHost;
import com.garsavio.util.DebugLog;

import java.util.List;

public class KeyboardHelper{

	public static ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	public static boolean keyboardVisible = false;
	public static View focusedView = null;

	/**
	 * Posts one HideKeyboardTask per edit field to the UI thread and returns without waiting for
	 * them to run. Any error is logged.
	 */
	public static void hideKeyboardForEditTexts(Activity activity) {
		try {
			List<EditText> etList = (List<EditText>) AutomationHost.getElementRegistry().getEditTexts();

			for (EditText e : etList) {
				activity.runOnUiThread(new HideKeyboardTask(e));	
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}


	public static boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	/**
	 * Passes KEYCODE_BACK to InputInjector.pressKey and then waits 200 ms. The flag is not checked
	 * again afterwards.
	 */
	public static void waitForKeyboardHidden() {
		try {
			if (KeyboardHelper.isKeyboardVisible()) {
				android.a.InputInjector.pressKey(KeyEvent.KEYCODE_BACK);
				Thread.sleep(200);
			}
		} catch (Exception ex) {
			DebugLog.logException(ex);
		}
	}
}
