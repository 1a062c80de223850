/*
 * Extends the XML-RPC SAX parser to build an RpcMessage. The root element decides whether a call
 * or a response is created. Flags set on id and methodName elements route the next character chunk
 * into the message, and each parsed value is appended to its params.
 */
package com.garsavio.rpc;

import com.garsavio.util.DebugLog;

import org.xml.sax.Attributes;

public class RpcParser extends redstone.xmlrpc.XmlRpcParser {

	public RpcMessage message = null;
	private boolean expectingMethodName = false;
	private boolean expectingId = false;

	@Override
	protected void handleParsedValue(Object value) {
		// Values parsed before any root message is created are discarded.
		if (message != null) {
			message.params.add(value);
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Only the first character chunk after the start tag is used, then the flag is cleared;
		// SAX may deliver one text node as several chunks.
		if (expectingMethodName) {
			if (message != null && message instanceof RpcMethodCall) {
				final String methodName = String.valueOf(ch, start, length);
				((RpcMethodCall) message).setMethodName(methodName);
			} else {
				DebugLog.logError("Failed to parse methodname because currently no method is parsed or the call is not of type RpcMethodCall");
			}
			expectingMethodName = false;
		} else if (expectingId) {
			if (message != null) {
				// A non-numeric id makes parseInt throw NumberFormatException out of this
				// callback.
				message.id = Integer.parseInt(String.valueOf(ch, start, length));
			} else {
				DebugLog.logError("Failed to parse method call id because currently no method is getting parsed");
			}
			expectingId = false;
		}
		// The base parser still receives every chunk, so its own value parsing is unaffected.
		super.characters(ch, start, length);
	}

	@Override
	public void endElement(String ns, String name, String raw) {
		super.endElement(ns, name, raw);
	}

	@Override
	public void startElement(String ns, String name, String raw, Attributes atts) {

		if (name.equalsIgnoreCase("methodCall")) {
			message = new RpcMethodCall("");
		}

		if (name.equalsIgnoreCase("id")) {
			expectingId = true;
		}

		if (name.equalsIgnoreCase("methodName")) {
			expectingMethodName = true;
		}

		if (name.equalsIgnoreCase("methodResponse")) {
			message = new RpcMethodResponse();
		}

		super.startElement(ns, name, raw, atts);
	}
}
