package com.garsavio.commands;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;

public class ResetAppMethod extends AbstractMethod implements Command 
{
	ElementLocator host;
	
	public ResetAppMethod(ElementLocator myHost)
	{
		this.host = myHost;
	}
	
	@Override
	public Object execute(ArrayList args) 
	{
		try 
		{	
			AutomationHost.shutdown();
		} 
		catch (Exception e) 
		{
			DebugLog.logException(e);
		}
		
		return null;
	}
}
