/*
 * Returns the ids of an element's direct children, in the order getChildren gives them, after
 * checking that one Integer id was sent.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class GetChildIds extends AbstractMethod implements Command {
	private ElementLocator registry;

	public GetChildIds(ElementLocator elementLocator) {
		this.registry = elementLocator;
		setArgumentTypes(Integer.class);
	}

	@Override
	public Object execute(ArrayList arguments) throws Exception {
		super.validateArguments(arguments);
		int rootElementId = (Integer) arguments.get(0);
		UiElement root = registry.findById(rootElementId);

		// A missing element is logged and yields null, not an empty list; unlike ActionDispatcher,
		// the registry is not refreshed before the lookup.
		if (root == null) {
			EventLogger.logError(getName() + ": Could not find element!");
			return null;
		}

		ArrayList ids = new ArrayList();
		ArrayList childElements = root.getChildren();

		for (UiElement curChild : (ArrayList<UiElement>) childElements) {
			ids.add(curChild.getId());
		}

		EventLogger.logReplay(root, getName());
		return ids;
	}
}
