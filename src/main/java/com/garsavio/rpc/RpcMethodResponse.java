/*
 * XML-RPC method response carrying the shared id; ofValue builds one holding a single return
 * value.
 */
package com.garsavio.rpc;

public class RpcMethodResponse extends RpcMessage {

	public static RpcMethodResponse ofValue(Object value) {
		RpcMethodResponse response = new RpcMethodResponse();
		// A null value is still added and is later written as nil.
		response.params.add(value);
		return response;
	}

	public static RpcMethodResponse create() {
		return new RpcMethodResponse();
	}

	@Override
	public String openTag() {
		return "<methodResponse><id>" + this.id + "</id>";
	}

	@Override
	public String closeTag() {
		return "</methodResponse>";
	}
}
