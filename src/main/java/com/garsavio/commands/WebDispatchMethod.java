package com.garsavio.commands;

import android.webkit.WebView;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.android.webscript.WebViewWrapper;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;

public class WebDispatchMethod extends AbstractMethod implements Command 
{
	private ElementLocator host;

	public WebDispatchMethod(ElementLocator host)
	{
		this.host = host;
		setArgumentTypes(Integer.class, Integer.class);
	}

	@Override
	public Object execute(ArrayList args) throws Exception 
	{
		super.validateArguments(args);

		int rxId = (Integer) args.get(0);
		int nodeId = (Integer) args.get(1);
		
		UiElement target = host.findById(rxId);
		
		if ((nodeId < 0) && (target != null))
		{
			WebViewWrapper wrapper = WebViewRegistry.getWrapper((WebView)target.getView());
			if (wrapper != null)
			{
				wrapper.ensureVisible(nodeId);
			}
		}
		else
			EventLogger.logError(getName() + ": Could not find element!");
		
		return null;
	}
}
