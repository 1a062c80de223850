package com.garsavio.commands;

import android.widget.EditText;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.Bounds;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.KeyboardHelper;
import com.garsavio.android.util.SwipeGenerator;
import com.garsavio.api.Command;
import com.garsavio.hash.Distance;
import com.garsavio.util.TaskScheduler;

import java.util.ArrayList;

public class GestureMethod extends TypeText implements Command 
{
	private ElementLocator host;

	public GestureMethod(ElementLocator host)
	{
		super(host);
		this.host = host;
		super.setArgumentTypes(Integer.class, String.class, Double.class, String.class, Integer.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);

		int nodeId = (Integer) args.get(0);
		String anchor = (String) args.get(1);
		double distance = (Double) args.get(2);
		String unit = (String) args.get(3);
		int maxSteps = (Integer) args.get(4);
		int duration = (Integer) args.get(5);

		KeyboardHelper.waitForKeyboardHidden();

		host.refresh();
		UiElement target = host.findById(nodeId);

		if (target != null)
		{				
			Bounds area = target.getBounds();

			Bounds wordBounds = new ElementLocation(area, anchor).getBounds();			
			SwipeGenerator swipeGen = new SwipeGenerator();

			int maxDistance = Distance.parse(unit).resolve(area.toRect(), distance);

			ArrayList events = swipeGen.buildSwipePath(wordBounds.x, wordBounds.y, distance, maxDistance, duration, maxSteps);
			TaskScheduler.submit(new GestureTask(this, events));

			if (target.getView() instanceof EditText)
				android.a.InputInjector.watchKeyboard(target.getView());
			EventLogger.logReplay(target, getName());
		}
		else
		{
			EventLogger.logError(this.getName() + ": Could not find element!");
		}
		
		return null;
	}
}
