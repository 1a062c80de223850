/*
 * Holds a method name and argument names for a later call. invoke looks both up in a Properties
 * object and renders the resulting RPC method call as XML.
 */
package com.garsavio.net;

import com.garsavio.rpc.RpcMethodCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PendingCall
{
	final ClientConnection connection;
	List params;
	String methodName;

	public PendingCall(ClientConnection clientConnection, String commandName,
					   List asList) {
		super();
		this.connection = clientConnection;
		this.params = new ArrayList();
		this.methodName = commandName;
		this.params = asList;
	}

	public String invoke(Properties p) throws IOException
	{
		RpcMethodCall call = RpcMethodCall.fromProperties(p, methodName, params);
		return call.toXml();
	}
}
