package com.garsavio.commands;

import android.util.Base64;
import android.webkit.WebView;

import com.garsavio.android.ElementLocator;
import com.garsavio.android.UiElement;
import com.garsavio.android.util.EventLogger;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.android.webscript.WebViewWrapper;
import com.garsavio.api.Command;
import com.garsavio.net.AbstractMethod;

import java.util.ArrayList;
import java.util.HashMap;

public class WebElementMethod extends AbstractMethod implements Command 
{
	private ElementLocator host;
	private HashMap actionMap;

	public WebElementMethod(ElementLocator elementLocator)
	{
		this.actionMap = new WebActionMap(this);
		
		this.host = elementLocator;
	}

	private Object executeAction(WebViewWrapper wrapper, int nodeId, WebAction action, ArrayList args) 
	{
		Object resp = null;

		switch (action)
		{
		case GET_HTML:
			resp = Base64.encodeToString(wrapper.getDocumentHtml().getBytes(), 0);
			break;
		case GET_INNER_HTML:	
			resp = Base64.encodeToString(wrapper.getInnerHtml(nodeId).getBytes(), 0);
			break;
		case EXECUTE_SCRIPT:
			resp = wrapper.executeScript((String) args.get(3));
			break;
		case GET_STYLE:
			resp = wrapper.getStyle(nodeId, (String) args.get(3));
			break;
		case SET_STYLE:
			resp = wrapper.setStyle(nodeId, (String) args.get(3), (String) args.get(4));
			break;
		case PERFORM_CLICK:
			wrapper.jsClick(nodeId);
			break;
		default:
			break;
		}

		return resp;
	}

	@Override
	public Object execute(ArrayList args) 
	{
		WebAction action;
		UiElement target = null;

		try
		{
			int nodeId = (Integer) args.get(1);
			int rxId = (Integer) args.get(0);
			String actionString = ((String) args.get(2)).toLowerCase();

			host.refresh();
			target = host.findById(rxId);
			
			if (nodeId < 0 && target != null)
			{
				WebViewWrapper wrapper = WebViewRegistry.getWrapper((WebView)target.getView());
				
				if (wrapper != null)
				{
					if (actionMap.containsKey(actionString))
					{
						action = (WebAction)actionMap.get(actionString);
						return executeAction(wrapper, nodeId, action, args);
					}
				}
			}
			else
			{
				EventLogger.logError(this.getName() + ": Could not find element!");
			}
			return null;
		}
		catch (Exception e)
		{
			EventLogger.logException(e);
			return null;
		}		
	}
}
