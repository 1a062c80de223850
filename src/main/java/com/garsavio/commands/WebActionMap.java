package com.garsavio.commands;

import java.util.HashMap;

class WebActionMap extends HashMap 
{
	final WebElementMethod owner;

	{		
		put("gethtml", WebAction.GET_HTML);
		put("getinnerhtml", WebAction.GET_INNER_HTML);
		put("executescript", WebAction.EXECUTE_SCRIPT);
		put("getstyle", WebAction.GET_STYLE);
		put("setstyle", WebAction.SET_STYLE);
		put("performclick", WebAction.PERFORM_CLICK);
	}

	WebActionMap(WebElementMethod owner)
	{
		super();
		this.owner = owner;
	}
}
