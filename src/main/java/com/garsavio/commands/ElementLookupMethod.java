package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class ElementLookupMethod extends AbstractMethod implements Command 
{
	ElementLocator host;
	
	public ElementLookupMethod(ElementLocator h)
	{
		host = h;
		super.setArgumentTypes(Integer.class, Integer.class);
	}
	
	@Override
	public Object execute(ArrayList args) throws Exception
	{
		super.validateArguments(args);
		
		int textX = (Integer) args.get(0);
		int textY = (Integer) args.get(1);

		UiElement innerElem = host.findAt(textX, textY);
		return (innerElem != null) ? innerElem.getCapabilities() : null;
	}
}
