/*
 * Stand-in for the Redstone XML-RPC library (served by no registry here): a small working
 * replacement under the library's names, with only the members this project calls.
 */
package redstone.xmlrpc;

public class XmlRpcException extends RuntimeException {
	public XmlRpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
