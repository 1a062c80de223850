/*
 * Injects a drag from (startX, startY) to (endX, endY), taken from four validated Integer
 * arguments in that order, then logs a replay with no element.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class SendDeviceGesture extends AbstractMethod implements Command {
	private ElementLocator registry;

	public SendDeviceGesture(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, Integer.class, Integer.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);

		int startX = (Integer) arguments.get(0);
		int startY = (Integer) arguments.get(1);
		int endX = (Integer) arguments.get(2);
		int endY = (Integer) arguments.get(3);

		// The final argument is a fixed 10 for every drag.
		android.a.InputInjector.drag(startX, startY, endX, endY, 10);

		EventLogger.logReplay(null, getName());
		return null;
	}
}
