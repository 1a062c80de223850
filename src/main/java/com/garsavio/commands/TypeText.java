/*
 * Presses at a point inside an element, chosen from the element's bounds and the given text, for a
 * duration that is either sent or estimated. It waits for the keyboard to hide, refreshes the
 * registry, finds the element, then presses inline or through TaskScheduler depending on the
 * duration. For EditText targets it then calls watchKeyboard on the view.
 */
package com.garsavio.commands;

import android.widget.EditText;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.KeyboardHelper;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;
import com.garsavio.util.TaskScheduler;

import java.util.ArrayList;

public class TypeText extends AbstractMethod implements Command {
	private ElementLocator registry;

	public TypeText(ElementLocator elementLocator) {
		this.registry = elementLocator;
		
		setArgumentTypes(Integer.class, String.class, Boolean.class);
	}

	/**
	 * Durations below 3000 call press on the calling thread; 3000 or more are submitted to
	 * TaskScheduler as a TypeTextTask. For example, 2999 runs inline and 3000 is scheduled.
	 */
	private void typeWithDelay(Bounds bounds, int duration) {
		if (duration < 3000) {
			//do it in the current thread
			android.a.InputInjector.press(bounds.x, bounds.y, duration);
		} else {
			//hand longer durations to the task scheduler
			TaskScheduler.submit(new TypeTextTask(this, bounds, duration));
		}
	}
	
	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);

		// Retrieve recorded payload
		int elementId = (Integer) arguments.get(0);
		String text = (String) arguments.get(1);
		boolean detailedFeedback = (Boolean) arguments.get(2);

		// Retrieve optional payload parameters
		int duration = (Integer) getArgumentOrDefault(arguments, 3, 0);

		// Estimate type duration if there was no user value
		if (duration == 0) {
			// Only a duration of exactly 0 is replaced: true picks longPressMillis and false picks
			// tapMillis; any nonzero value, even a negative one, is used as sent.
			if (detailedFeedback) {
				duration = android.a.InputInjector.longPressMillis();
			} else {
				duration = android.a.InputInjector.tapMillis();
			}
		}

		// Ensure keyboard does not obscure our target element
		KeyboardHelper.waitForKeyboardHidden();

		registry.refresh();
		UiElement element = registry.findById(elementId);

		if (element == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}
		
		Bounds info = element.getBounds();
		// ElementLocation derives the press point from the element's bounds and the text; its x
		// and y are where the press lands.
		Bounds textElement = new ElementLocation(info, text).getBounds();

		typeWithDelay(textElement, duration);
		
		if (element.getView() instanceof EditText) {
			android.a.InputInjector.watchKeyboard(element.getView());
		}
		EventLogger.logReplay(element, getName());
		return null;
	}
}
