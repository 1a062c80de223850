/*
 * Stand-in for the Redstone XML-RPC library (served by no registry here): a small working
 * replacement under the library's names, with only the members this project calls.
 */
package redstone.xmlrpc;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Writes a Java value as an XML-RPC value element.
 */
public class XmlRpcSerializer {
	static final String DATE_FORMAT = "yyyyMMdd'T'HH:mm:ss";

	public void serialize(Object value, Writer writer) throws XmlRpcException, IOException {
		writer.write("<value>");
		if (value == null) {
			writer.write("<nil/>");
		} else if (value instanceof String || value instanceof Character) {
			writer.write("<string>" + escape(value.toString()) + "</string>");
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			writer.write("<i4>" + value + "</i4>");
		} else if (value instanceof Long) {
			writer.write("<i8>" + value + "</i8>");
		} else if (value instanceof Double || value instanceof Float) {
			writer.write("<double>" + value + "</double>");
		} else if (value instanceof Boolean) {
			writer.write("<boolean>" + ((Boolean) value ? "1" : "0") + "</boolean>");
		} else if (value instanceof Date) {
			writer.write("<dateTime.iso8601>" + new SimpleDateFormat(DATE_FORMAT).format((Date) value) + "</dateTime.iso8601>");
		} else if (value instanceof byte[]) {
			writer.write("<base64>" + Base64.getEncoder().encodeToString((byte[]) value) + "</base64>");
		} else if (value instanceof Map) {
			writer.write("<struct>");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				writer.write("<member><name>" + escape(String.valueOf(entry.getKey())) + "</name>");
				serialize(entry.getValue(), writer);
				writer.write("</member>");
			}
			writer.write("</struct>");
		} else if (value instanceof Collection) {
			writer.write("<array><data>");
			for (Object item : (Collection<?>) value) {
				serialize(item, writer);
			}
			writer.write("</data></array>");
		} else if (value.getClass().isArray()) {
			writer.write("<array><data>");
			for (int i = 0; i < Array.getLength(value); i++) {
				serialize(Array.get(value, i), writer);
			}
			writer.write("</data></array>");
		} else {
			throw new XmlRpcException("Cannot serialize " + value.getClass().getName(), null);
		}
		writer.write("</value>");
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
