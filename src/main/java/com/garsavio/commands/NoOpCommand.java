/*
 * Command that does nothing: execute ignores its arguments and returns null, isEnabled reports
 * true, and the constructor ignores the registry.
 */
package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class NoOpCommand extends AbstractMethod implements Command {
	public NoOpCommand(ElementLocator registry) {}
	
	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public Object execute(ArrayList arguments) {
		return null;
	}
}
