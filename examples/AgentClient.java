// A short client for the app's automation agent: it connects to the agent's port, sends XML-RPC
// requests one at a time and prints the answers. Run it beside the running app:
//   java examples/AgentClient.java 4444
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AgentClient {
	/**
	 * Id of the next request; call takes it and then increments it, so requests carry 1, 2, 3 in
	 * the order they are sent.
	 */
	private static int nextId = 1;
	/**
	 * Text read from the socket but not yet used; it outlives each call, so any bytes after one
	 * answer's closing tag stay here for the next call.
	 */
	private static final StringBuilder received = new StringBuilder();

	public static void main(String[] args) throws Exception {
		// The first argument is the port, 4444 when none is given; the agent is reached on the
		// loopback address only.
		try (Socket socket = new Socket("127.0.0.1", Integer.parseInt(args.length > 0 ? args[0] : "4444"))) {
			System.out.println("Handshake: " + call(socket, "Handshake"));
			List<String[]> tree = tree(socket);
			String[] button = null;
			// Polls the tree once a second until some row has class android.widget.Button; if none
			// ever appears, the loop never ends.
			while ((button = firstButton(tree)) == null) {
				Thread.sleep(1000);
				tree = tree(socket);
			}
			print(tree);
			System.out.println("TypeText on \"" + button[2] + "\": "
					+ call(socket, "TypeText", "<i4>" + button[0] + "</i4>", "<string>Center</string>", "<boolean>0</boolean>"));
			Thread.sleep(3000);
			print(tree(socket));
		}
	}

	/** Sends one request and returns the text of its answer, skipping the events pushed meanwhile. */
	static String call(Socket socket, String method, String... params) throws Exception {
		StringBuilder xml = new StringBuilder("<methodCall><id>" + nextId++ + "</id><methodName>" + method + "</methodName><params>");
		for (String param : params) {
			xml.append("<param><value>").append(param).append("</value></param>");
		}
		OutputStream out = socket.getOutputStream();
		out.write(xml.append("</params></methodCall>").toString().getBytes(StandardCharsets.UTF_8));
		out.flush();
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[65536];
		int end;
		// Reads until the buffer holds a complete closing tag, so one answer may span several
		// reads.
		while ((end = received.indexOf("</methodResponse>")) < 0) {
			int n = in.read(buffer);
			if (n < 0) {
				throw new IllegalStateException("The agent closed the connection");
			}
			received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
		}
		// Starts at the last opening tag before the end: for received
		// "<e/><methodResponse>A</methodResponse><x" the answer is
		// "<methodResponse>A</methodResponse>", and the delete below drops "<e/>" while keeping
		// "<x" for the next call.
		String answer = received.substring(received.lastIndexOf("<methodResponse>", end), end + "</methodResponse>".length());
		received.delete(0, end + "</methodResponse>".length());
		return answer;
	}

	/** GetElementTree, as rows of Id, Classname and Text. */
	static List<String[]> tree(Socket socket) throws Exception {
		String answer = call(socket, "GetElementTree");
		// Every struct element in the answer becomes one row, in document order.
		NodeList structs = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8))).getElementsByTagName("struct");
		List<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < structs.getLength(); i++) {
			// Members that are missing stay empty strings, never null, which firstButton and print
			// rely on.
			String[] row = {"", "", ""};
			NodeList members = ((Element) structs.item(i)).getElementsByTagName("member");
			for (int m = 0; m < members.getLength(); m++) {
				Element member = (Element) members.item(m);
				String name = member.getElementsByTagName("name").item(0).getTextContent();
				String value = member.getElementsByTagName("value").item(0).getTextContent();
				// Other member names are ignored, and a repeated name leaves its last value.
				int column = name.equals("Id") ? 0 : name.equals("Classname") ? 1 : name.equals("Text") ? 2 : -1;
				if (column >= 0) {
					row[column] = value;
				}
			}
			rows.add(row);
		}
		return rows;
	}

	static String[] firstButton(List<String[]> tree) {
		for (String[] row : tree) {
			if (row[1].equals("android.widget.Button")) {
				return row;
			}
		}
		return null;
	}

	static void print(List<String[]> tree) {
		System.out.println("GetElementTree:");
		for (String[] row : tree) {
			if (!row[2].isEmpty()) {
				System.out.println("  " + row[0] + " " + row[1] + " \"" + row[2] + "\"");
			}
		}
	}
}
