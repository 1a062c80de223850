/*
 * XML-RPC method call whose name and id are written into the opening tag.
 */
package com.garsavio.rpc;

import java.util.List;
import java.util.Properties;

public class RpcMethodCall extends RpcMessage {

	public String methodName;

	public RpcMethodCall(String _methodName) {
		methodName = _methodName;
	}

	public static RpcMethodCall fromProperties(Properties container,
			String methodName, List argNames) {
		// methodName is a key into the properties; the value stored under it, not the key itself,
		// becomes the call name.
		final String netCommand = (String) container.get(methodName);
		RpcMethodCall remCall = new RpcMethodCall(netCommand);
		for (Object netarg : argNames) {
			String command = (String) netarg;
			// Each argument name is looked up the same way. For example, names [a, b] with only a
			// set give params [value of a, null], and the null is written as nil.
			if (container.containsKey(command)) {
				remCall.params.add(container.get(command));
			} else {
				remCall.params.add(null);
			}
		}

		return remCall;
	}

	public static RpcMethodCall create() {
		return new RpcMethodCall("");
	}

	@Override
	public String openTag() {
		return "<methodCall><id>" + this.id + "</id><methodName>"
				+ this.methodName + "</methodName>";
	}

	public void setMethodName(String _methodName) {
		this.methodName = _methodName;
	}

	@Override
	public String closeTag() {
		return "</methodCall>";
	}
}
