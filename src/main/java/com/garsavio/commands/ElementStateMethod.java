package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class ElementStateMethod extends AbstractMethod implements Command 
{
	private ElementLocator host;

	public ElementStateMethod(ElementLocator host)
	{
		this.host = host;		
		setArgumentTypes(Integer.class);
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);

		int elementId = (Integer) args.get(0);
		
		host.refresh();
		UiElement uiElement = host.findById(elementId);			

		EventLogger.logReplay(uiElement, getName());

		return (uiElement != null) ? uiElement.isVisible() : false;
	}
}
