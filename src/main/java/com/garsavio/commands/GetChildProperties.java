/*
 * Returns one Properties object of basic capabilities for each direct child of the element with
 * the given id, in child order; the parent's own properties are not in the list.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;
import java.util.Properties;

public class GetChildProperties extends AbstractMethod implements Command {
	private ElementLocator registry;

	public GetChildProperties(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		int rootElementId = (Integer) arguments.get(0);	
		UiElement root = registry.findById(rootElementId);
		
		if (root == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}
		
		root.loadBasicCapabilities();
		ArrayList childElements = root.getChildren();
		ArrayList results = new ArrayList();
		
		// With no children the result is an empty list and no replay is logged; a missing element
		// gives null instead.
		if (!childElements.isEmpty()) {
			for (UiElement curChild : (ArrayList<UiElement>) childElements) {
				// Basic capabilities are loaded before each read so that getCapabilities holds
				// them.
				curChild.loadBasicCapabilities();
				Properties current = curChild.getCapabilities();
				results.add(current);
			}
				EventLogger.logReplay(root, getName());
		}

		return results;
	}
}
