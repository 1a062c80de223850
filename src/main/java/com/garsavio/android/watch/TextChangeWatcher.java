/*
 * Watches the focused EditText fields in the element registry and schedules a SetValueEvent named
 * Text, with delay 1000, when the watched field's text changes. findChangedEditText keeps a per-id
 * text cache to spot which focused field changed. compare then tracks that field in lastEditText
 * and its text in lastText. A switch to another field only resets the baseline, and a text equal
 * to suppressedText is skipped once.
 */
package com.garsavio.android.watch;

import android.view.View;
import android.widget.EditText;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.UiElement;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.android.overlay.ViewElement;
import com.garsavio.net.DispatchScheduler;
import com.garsavio.util.DebugLog;

import java.util.Iterator;
import java.util.List;

public class TextChangeWatcher implements ViewStateMonitor {
	/**
	 * Set from outside; the next posted change producing exactly this text is dropped, and the
	 * value is cleared.
	 */
	public static String suppressedText = null;
    BoundedTextCache recentTexts = new BoundedTextCache(20);
    String lastText = null;
	DispatchScheduler timer = new DispatchScheduler();
	EditText lastEditText = null;

	private EditText findChangedEditText() {
		List l = AutomationHost.getElementRegistry().getEditTexts();
		// Falls back to the field watched last when no focused field changed, so compare keeps
		// watching it.
		EditText result = lastEditText;
		Iterator it = l.iterator();
		while(it.hasNext()) {
			EditText v = (EditText)it.next();
			try {
				if(!v.hasFocus()) {
					continue;
				}
				// An EditText the registry cannot find makes this throw; the exception is logged
				// and the field skipped.
				int elementId = AutomationHost.getElementRegistry().findByView(v).getId();
				// The first sight of a field only stores its text. For id 7 first seen with "ab",
				// a later "abc" is reported as the change.
				if(!recentTexts.containsId(elementId)) {
                    recentTexts.addBounded(
                            new TextEntry(elementId, v.getText().toString()));
					continue;
				}
				String recentText = recentTexts.getTextById(elementId);
				String newText = v.getText().toString();
				if(!recentText.equals(newText)) {
                    recentTexts.updateText(elementId, newText);
					// first focused field whose text changed
					return(v);
				}
			}
			catch(Exception ex) {
				DebugLog.logException(ex);
			}
		}
		return(result);
	}
	
	private void recordText(EditText editText) {
		timer.cancel();
		if(EditText.class.isInstance(editText)) {
			lastText = editText.getText().toString();
		}
	}
	
	private void postEvent(SetValueEvent e) {
		timer.schedule(e, 1000, AutomationHost.getEventCapture());
	}
	
	// true if the current watch edit text is to be suppressed
	private boolean consumeSuppressed(String text) {
		boolean result = false;
		if(text.equals(suppressedText)) {
			suppressedText = null;
			result = true;
		}
		return(result);
	}

	/**
	 * Nothing is stored here; baselines come from recentTexts and from lastText, which compare
	 * updates.
	 */
	public void snapshot(View editText) {
	}

	public void compare(View oldView) {
		EditText edt = findChangedEditText();
		boolean focusSwitch = false;
		// A new field resets the baseline to its current text, and focusSwitch then keeps the
		// switch itself from counting as an edit.
		if(edt != lastEditText) {
			recordText(edt);
			lastEditText = edt;
			focusSwitch = true;
		}
				
		if(edt != null) {
			String newText = edt.getText().toString();
			if(!newText.equals(lastText) && !focusSwitch) {
				UiElement source = AutomationHost.getElementRegistry().findByView(edt);
				if(source == null) {
					source = new ViewElement(edt, null);
				}
	            // For a hidden view, consumeSuppressed is not evaluated, so a suppressed text seen
	            // while hidden stays pending.
	            if(source.getView().isShown() && !consumeSuppressed(newText)) {
					postEvent(new SetValueEvent(source, "Text", newText));
	            }
			}
            // Updated even when nothing was posted, so each change is measured against the text
            // from the previous compare.
            lastText = newText;
		}
	}
}
