package com.garsavio.commands;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.EventLogger;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class TouchEventMethod extends AbstractMethod implements Command 
{
	private ElementLocator host;
	public TouchEventMethod(ElementLocator host)
	{
		this.host = host;
		super.setArgumentTypes(Integer.class, String.class, String.class);
	}

	private int toTouchAction(String str)
	{
		if (str.equalsIgnoreCase("touchstart")){
			return MotionEvent.ACTION_DOWN;
		}
		else if (str.equalsIgnoreCase("touchend")){
			return MotionEvent.ACTION_UP;
		}
		return MotionEvent.ACTION_MOVE;
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);

		long now = SystemClock.uptimeMillis();
		int motionEventKey = this.toTouchAction((String)args.get(2));			

		int nodeId = (Integer) args.get(0);	
		host.refresh();
		UiElement target = host.findById(nodeId);

		if (target != null)
		{
			ElementLocation location = new ElementLocation(target.getBounds(), (String)args.get(1));
			MotionEvent event = MotionEvent.obtain(now, now, motionEventKey, location.getX(), location.getY(), 0);
			target.dispatchEvent(event);
			EventLogger.logReplay(target, getName());
		}
		else
		{
			EventLogger.logError(this.getName() + ": Could not find element!");
		}
		
		
		return null;
	}
}
