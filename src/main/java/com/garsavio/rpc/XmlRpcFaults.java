/*
 * Formats an XML-RPC fault response with the given id, code and message. & is escaped before < and
 * >, so "a<b" becomes "a&lt;b" without its entity being escaped again.
 */
package com.garsavio.rpc;

public class XmlRpcFaults {

	public static String faultResponse(int correlationId, int faultCode, String message)
	{
		// A null message is sent as the literal text null.
		if (message == null)
			message = "null";

		// the message is placed inside an XML element
		message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");

		// some error occurred
		return String.format("<?xml version=\"1.0\"?><methodResponse><id>%d</id><fault><value><struct><member><name>faultCode</name><value><int>%d</int></value></member><member><name>faultString</name><value><string>%s</string></value></member></struct></value></fault></methodResponse>", correlationId, faultCode, message);
	}
}
