/*
 * Maps lowercase device action names to DeviceAction values for ActionDispatcher.runUtility, which
 * lowercases the name before the lookup, so new keys must be lowercase.
 */
package com.garsavio.commands;

import java.util.HashMap;

	class DeviceActionMap extends HashMap {
		final ActionDispatcher owner;

		DeviceActionMap(ActionDispatcher dispatcher) {
			this.owner = dispatcher;
			// Several names differ from their constants, e.g. "clearappcache" selects DELETE_CACHE
			// and "strictdrawableid" selects FULL_ID_CALC.
			this.put("closekeyboard", DeviceAction.CLOSE_KEYBOARD);
			this.put("deletedir", DeviceAction.DELETE_DIR);
			this.put("clearappcache", DeviceAction.DELETE_CACHE);
			this.put("closeoptionsmenu", DeviceAction.CLOSE_OPTIONS_MENU);
			this.put("closecontextmenu", DeviceAction.CLOSE_CONTEXT_MENU);
			this.put("logging", DeviceAction.LOGGING);
			this.put("strictdrawableid", DeviceAction.FULL_ID_CALC);
		    this.put("defaultdrawableid", DeviceAction.DEFAULT_ID_CALC);
		    this.put("invokemethod", DeviceAction.INVOKE);
		    this.put("setorientation", DeviceAction.SET_ORIENTATION);
		}
	}
