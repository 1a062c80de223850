/*
 * Returns the id of the registry's root element; no argument types are declared and the arguments
 * are not read. The replay is logged with no element before the id is returned.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class GetRootId extends AbstractMethod implements Command {
	ElementLocator registry;

	public GetRootId(ElementLocator elementLocator) {
		this.registry = elementLocator;
	}

	@Override
	public Object execute(ArrayList arguments) {
		UiElement root = registry.getRoot();
		EventLogger.logReplay(null, getName());
		return root.getId();
	}
}
