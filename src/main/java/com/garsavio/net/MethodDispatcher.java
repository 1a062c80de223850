package com.garsavio.net;

import com.garsavio.api.Command;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;
import com.garsavio.rpc.XmlRpcFaults;
import com.garsavio.util.DebugLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MethodDispatcher 
{

	private Map methods;

	private Command findMethod(String name)
	{
		if (methods.containsKey(name.toLowerCase()))
			return (Command) methods.get(name.toLowerCase());
		else
			return null;
	}

	public MethodDispatcher()
	{
		methods = new HashMap();
	}

	public String dispatch(RpcMessage x) throws IOException
	{
		return dispatchCall(x, false);
	}

	public String dispatchCall(RpcMessage x, boolean asHttp) throws IOException
	{
		if (x instanceof RpcMethodCall)
		{
			RpcMethodCall call = (RpcMethodCall) x;
			Command cmd = findMethod(call.methodName);

			if (cmd == null)
			{
				DebugLog.logError("Unknown Method: " + call.methodName);
				if (asHttp)
					return null;
				else
				{
					RpcMethodResponse unknown = RpcMethodResponse.ofValue("Unknown Method: " + call.methodName);
					unknown.id = x.id;
					return unknown.toXml();
				}
			}
			else
			{
				try
				{
					Object resp = cmd.execute(x.params);
					if (!cmd.isEnabled())
					{
						RpcMethodResponse rpcResp = RpcMethodResponse.ofValue(resp);
						rpcResp.id = x.id;
						return rpcResp.toXml();
					}
				}
				catch (Exception e)
				{
					DebugLog.logErrorWithException(String.format("MethodCall %s encountered an error.", call.methodName), e);
					return XmlRpcFaults.faultResponse(x.id, 1, e.getMessage());
				}
			}
		}
		else
			DebugLog.logError("Expected RpcMethodCall but received RpcMethodResponce.");
		return null;
	}

	public void register(Command x)
	{
		methods.put(x.getName().toLowerCase(), x);
	}
}
