/*
 * Injects one key press from two validated Integers through InputInjector.pressKey and logs a
 * replay with no element; it returns null.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class SendDeviceInput extends AbstractMethod implements Command {
	private ElementLocator registry;

	public SendDeviceInput(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);

		// Index 0 is passed as the key code and index 1 as the flags, so the order matters.
		int keyCode = (Integer) arguments.get(0);
		int keyFlags = (Integer) arguments.get(1);

		android.a.InputInjector.pressKey(keyCode, keyFlags);
		EventLogger.logReplay(null, getName());
		return null;
	}
}
