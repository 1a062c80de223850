package com.garsavio.commands;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class HandshakeMethod extends AbstractMethod implements Command 
{

	public HandshakeMethod(ElementLocator host)
	{
	}

	@Override
	public Object execute(ArrayList args) 
	{
		EventLogger.logInfo("Initial Handshake.", 1);
		return "OK";
	}
}
