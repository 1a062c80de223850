/*
 * Looks up an element by id and passes the second Integer argument to its highlight method,
 * logging a replay; the result is always null.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class SetElementValue extends AbstractMethod implements Command {
	private ElementLocator registry;

	public SetElementValue(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		
		int elementId = (Integer) arguments.get(0);
		int newValue = (Integer) arguments.get(1);

		UiElement element = registry.findById(elementId);

		// A missing element is logged as an error and nothing is highlighted.
		if (element == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}

		element.highlight(newValue);
		EventLogger.logReplay(element, getName());
		return null;
	}
}
