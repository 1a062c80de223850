package com.garsavio.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmlRpcValuesTest {
	private static RpcMessage parse(String xml) throws IOException {
		return RpcMessage.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void everyValueTypeIsWrittenAndReadBack() throws Exception {
		Map<String, Object> struct = new HashMap<String, Object>();
		struct.put("Name", "a<b & c");
		struct.put("Ids", Arrays.asList(1, 2));
		Date date = new Date(1700000000000L / 1000 * 1000);
		RpcMethodResponse response = RpcMethodResponse.ofValue(7);
		response.id = 9;
		response.params.addAll(Arrays.asList("text", true, 2.5, new byte[] {1, 2, 3}, date, Arrays.asList("x", 3), struct, null));

		RpcMessage read = parse(response.toXml());

		assertEquals(RpcMethodResponse.class, read.getClass());
		assertEquals(9, read.id);
		List params = read.params;
		assertEquals(Arrays.asList(7, "text", true, 2.5), params.subList(0, 4));
		assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) params.get(4));
		assertEquals(date, params.get(5));
		assertEquals(Arrays.asList("x", 3), params.get(6));
		assertEquals(struct, params.get(7));
		assertNull(params.get(8));
	}

	@Test
	public void readsACallWithIntAndUntypedValues() throws Exception {
		RpcMethodCall call = (RpcMethodCall) parse("<methodCall><id>4</id><methodName>TypeText</methodName><params>"
				+ "<param><value><int>-3</int></value></param><param><value>Center</value></param>"
				+ "<param><value><boolean>0</boolean></value></param></params></methodCall>");

		assertEquals("TypeText", call.methodName);
		assertEquals(4, call.id);
		assertEquals(Arrays.asList(-3, "Center", false), call.params);
	}

	@Test
	public void rejectsMalformedMessages() {
		try {
			parse("<methodCall><methodName>Handshake</methodName><params><param><value><i4>x</i4>");
			fail();
		} catch (IOException expected) {
		}
	}
}
