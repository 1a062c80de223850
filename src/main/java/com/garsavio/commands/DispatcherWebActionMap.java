/*
 * Maps lower-case command names to web actions; HashMap keys match exactly, so any other casing
 * finds null.
 */
package com.garsavio.commands;

import java.util.HashMap;

	class DispatcherWebActionMap extends HashMap {
		final ActionDispatcher owner;
		
		DispatcherWebActionMap(ActionDispatcher dispatcher)
		{
			this.owner = dispatcher;		
			this.put("gethtml", DispatcherWebAction.GET_HTML);
			this.put("executescript", DispatcherWebAction.EXECUTE_SCRIPT);
		}
	}
