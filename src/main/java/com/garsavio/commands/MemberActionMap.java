/*
 * Maps the lowercase names util, callmethod, getmember and setmember to MemberAction values;
 * ActionDispatcher looks them up with a lowercased action name.
 */
package com.garsavio.commands;

import java.util.HashMap;

class MemberActionMap extends HashMap {
	final ActionDispatcher owner;

	MemberActionMap(ActionDispatcher dispatcher) {
		this.owner = dispatcher;
		this.put("util", MemberAction.Util);
		this.put("callmethod", MemberAction.Method);
		this.put("getmember", MemberAction.GetMember);
		this.put("setmember", MemberAction.SetMember);
	}
}
