/*
 * Runnable posted to the UI thread that hides the soft keyboard for one edit field.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsavio.android.AutomationHost;

class HideKeyboardTask implements Runnable {

	Activity activity = null;	
	EditText editText = null;

	public HideKeyboardTask(EditText e) {
		this.activity = null;
		this.editText = e;
	}

	@Override
	public void run() {
		if (activity != null) {
			InputMethodManager imeManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),0);
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		if (editText != null) {
			// Takes the input method service from the root widget's activity. The field's window
			// token says which window to hide the keyboard for.
			InputMethodManager imm = (InputMethodManager) AutomationHost.getRootWidget().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			// Setting TYPE_NULL and then the saved type makes the field re-apply its input type,
			// and it ends with the same type it had.
			int type = editText.getInputType();
			editText.setInputType(InputType.TYPE_NULL);
			editText.setInputType(type);
		}
	}
}
