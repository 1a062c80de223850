package com.garsavio.commands;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.OrientationNames;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class SetOrientationMethod extends AbstractMethod implements Command  {

	public SetOrientationMethod(ElementLocator host)
	{
		super.setArgumentTypes(String.class);
	}

	private void setOrientation(String value) throws Exception
	{
		int disabled = OrientationNames.getRotationValue(value);

		if (disabled < 0){
			throw new Exception("Failed to change device orientation to " + value + ". Not supported.");
		}
		else{
			AutomationHost.getRootWidget().getActivity().setRequestedOrientation(disabled);
		}
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);
		String orientationName = (String) args.get(0);
		setOrientation(orientationName);
		EventLogger.logInfo("Set orientation to: " + orientationName, 2);
		return null;
	}
}
