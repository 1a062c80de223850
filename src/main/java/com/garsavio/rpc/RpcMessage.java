/*
 * Base for XML-RPC messages that carry an integer id and an ordered parameter list. parse builds a
 * call or a response from a stream through RpcParser. toXml writes the XML declaration, the
 * subclass's opening tag, each parameter and the closing tag.
 */
package com.garsavio.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import redstone.xmlrpc.XmlRpcException;

public abstract class RpcMessage {
	public int id = 0;
    public ArrayList params = new ArrayList();

    public static RpcMessage parse(InputStream stream) throws IOException {
        try {
            RpcParser parser = new RpcParser();
            parser.parse(stream);
            // message stays null unless a methodCall or methodResponse element was seen.
            return parser.message;
        } catch (XmlRpcException ex) {
            // Parser errors are rethrown as IOException carrying only the message, so callers
            // handle a single exception type.
            throw new IOException(ex.getMessage());
        }
    }

    private void writeParam(Object param, redstone.xmlrpc.XmlRpcSerializer writer, StringWriter stream) throws IOException
    {
        stream.write("<param>");
        if (param != null) {
            writer.serialize(param, stream);
        } else {
            // A null parameter is written as an explicit nil value, so it keeps its position in
            // the list.
            stream.write("<value><nil /></value>");
        }
        stream.write("</param>");
    }
    
    private String header()
    {
    	return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + openTag() + "<params>";
    }
    
    private String footer()
    {
    	return "</params>" + closeTag();
    }

    protected abstract String openTag();
    protected abstract String closeTag();

	public String toXml() throws IOException {
        try {
            StringWriter output = new StringWriter();
    		redstone.xmlrpc.XmlRpcSerializer writer = new redstone.xmlrpc.XmlRpcSerializer();

    		output.write(header());
    		for (Object param : this.params) {
                writeParam(param, writer, output);
	        }
	        output.write(footer());

	        return output.toString();
        } catch (XmlRpcException ex) {
			throw new IOException(ex.getMessage());
		}
    }
}
