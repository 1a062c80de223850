/*
 * Captures the element with the given id by passing the requested format string and integer
 * quality to captureData, with a fixed true third argument, and returns its result.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class GetElementBytes extends AbstractMethod implements Command {
	private ElementLocator registry;

	public GetElementBytes(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, String.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);

		int elementId = (Integer) arguments.get(0);
		UiElement element = registry.findById(elementId);
		
		if (element == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}

		String imageFormat = (String) arguments.get(1);
		Integer quality = (Integer) arguments.get(2);
		// The replay is logged before the capture, so it is recorded even if captureData throws; a
		// missing element is logged and yields null.
		EventLogger.logReplay(element, getName());
		return element.captureData(imageFormat, quality.intValue(), true);
	}
}
