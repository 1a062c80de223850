/*
 * Stand-in for the Redstone XML-RPC library (served by no registry here): a small working
 * replacement under the library's names, with only the members this project calls.
 */
package redstone.xmlrpc;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the values of an XML-RPC message and hands each top-level value to handleParsedValue.
 * Elements are matched on their SAX local name.
 */
public abstract class XmlRpcParser extends DefaultHandler {
	/** One value being read: its type element, text, and for array or struct its container. */
	private static class Frame {
		String type;
		StringBuilder text = new StringBuilder();
		List<Object> array;
		Map<String, Object> struct;
		String memberName;
		boolean typeClosed;
	}

	private final LinkedList<Frame> frames = new LinkedList<Frame>();
	private StringBuilder name;

	protected abstract void handleParsedValue(Object value);

	public void parse(InputStream stream) throws XmlRpcException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(stream, this);
		} catch (Exception e) {
			throw new XmlRpcException("Could not parse the XML-RPC message: " + e.getMessage(), e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		Frame frame = frames.peek();
		if (localName.equals("value")) {
			frames.push(new Frame());
		} else if (localName.equals("name")) {
			name = new StringBuilder();
		} else if (frame != null && !localName.equals("data") && !localName.equals("member")) {
			frame.type = localName;
			frame.text.setLength(0);
			if (localName.equals("array")) {
				frame.array = new ArrayList<Object>();
			} else if (localName.equals("struct")) {
				frame.struct = new HashMap<String, Object>();
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (name != null) {
			name.append(ch, start, length);
		} else if (!frames.isEmpty() && !frames.peek().typeClosed) {
			frames.peek().text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (localName.equals("name") && name != null) {
			frames.peek().memberName = name.toString();
			name = null;
		} else if (localName.equals("value")) {
			Object value = valueOf(frames.pop());
			Frame parent = frames.peek();
			if (parent == null) {
				handleParsedValue(value);
			} else if (parent.array != null) {
				parent.array.add(value);
			} else if (parent.struct != null) {
				parent.struct.put(parent.memberName, value);
			}
		} else if (!frames.isEmpty() && localName.equals(frames.peek().type)) {
			frames.peek().typeClosed = true;
		}
	}

	private static Object valueOf(Frame frame) {
		String text = frame.text.toString();
		if (frame.type == null || frame.type.equals("string")) {
			return text;
		}
		switch (frame.type) {
		case "i4":
		case "int":
			return Integer.valueOf(text.trim());
		case "i8":
			return Long.valueOf(text.trim());
		case "boolean":
			return text.trim().equals("1") || text.trim().equalsIgnoreCase("true");
		case "double":
			return Double.valueOf(text.trim());
		case "base64":
			return Base64.getMimeDecoder().decode(text.trim());
		case "dateTime.iso8601":
			try {
				return new SimpleDateFormat(XmlRpcSerializer.DATE_FORMAT).parse(text.trim());
			} catch (java.text.ParseException e) {
				throw new XmlRpcException("Bad date: " + text, e);
			}
		case "array":
			return frame.array;
		case "struct":
			return frame.struct;
		case "nil":
			return null;
		default:
			throw new XmlRpcException("Unknown value type: " + frame.type, null);
		}
	}
}
