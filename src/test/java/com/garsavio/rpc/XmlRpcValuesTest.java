/*
 * Checks that RpcMessage.parse throws IOException on a truncated methodCall whose i4 value is not
 * a number.
 */
package com.garsavio.rpc;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class XmlRpcValuesTest {
	@Test
	public void rejectsMalformedMessages() {
		try {
			// The i4 holds no digits and the message ends with its elements still open; either may
			// raise the expected IOException, and a normal return reaches fail().
			RpcMessage.parse(new ByteArrayInputStream("<methodCall><methodName>Handshake</methodName><params><param><value><i4>x</i4>"
					.getBytes(StandardCharsets.UTF_8)));
			fail();
		} catch (IOException expected) {
		}
	}
}
