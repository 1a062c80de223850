/*
 * Returns the capability Properties of one element: basic capabilities always, plus dynamic ones
 * when the Boolean argument is true.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;
import java.util.Properties;

public class GetElementProperties extends AbstractMethod implements Command {
	private ElementLocator registry;
	
	public GetElementProperties(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class, Boolean.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		
		int elementId = (Integer) arguments.get(0);
		boolean getAvailableActivities = (Boolean) arguments.get(1);
		
		UiElement element = registry.findById(elementId);

		if (element == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			// A missing element is logged and answered with an empty Properties object rather than
			// null.
			return new Properties();
		}
		element.loadBasicCapabilities();
		// Dynamic capabilities load after the basic ones, on the same element whose
		// getCapabilities is returned.
		if (getAvailableActivities) {
			element.loadDynamicCapabilities();
		}
		EventLogger.logReplay(element, getName());
		return element.getCapabilities();
	}
}
