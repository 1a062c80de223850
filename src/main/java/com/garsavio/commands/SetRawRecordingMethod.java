package com.garsavio.commands;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class SetRawRecordingMethod extends AbstractMethod implements Command  {

	public SetRawRecordingMethod(ElementLocator host)
	{
		super.setArgumentTypes(Boolean.class);
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);
		
		boolean disabled = (Boolean)args.get(0);
		
		AutomationHost.getEventCapture().setUseAltRecorder(disabled);
		EventLogger.logInfo("Set raw recoding mode to: " + disabled, 2);
		return null;
	}
}
