package com.garsavio.commands;

import java.util.HashMap;

	class WebActionMap2 extends HashMap {
		final ActionDispatcher owner;
		
		WebActionMap2(ActionDispatcher dispatcher)
		{
			this.owner = dispatcher;		
			this.put("gethtml", WebAction2.GET_HTML);
			this.put("executescript", WebAction2.EXECUTE_SCRIPT);
		}
	}
