package com.garsavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class AgentServerTest {
	private static String request(int id, String method, String params) {
		return "<methodCall><id>" + id + "</id><methodName>" + method + "</methodName><params>" + params + "</params></methodCall>";
	}

	@Test
	public void answersHandshakeIncrementAndUnknownMethodsInTurn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (Socket socket = AndroidHost.connect(activity)) {
			assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><id>1</id><params><param><value><string>OK</string></value></param></params></methodResponse>",
					AndroidHost.call(socket, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + request(1, "Handshake", "")));
			assertTrue(AndroidHost.call(socket, request(2, "Increment", "<param><value><i4>41</i4></value></param>"))
					.contains("<id>2</id><params><param><value><i4>42</i4></value>"));
			assertTrue(AndroidHost.call(socket, request(3, "NoSuchThing", ""))
					.contains("<id>3</id><params><param><value><string>Unknown Method: NoSuchThing</string>"));

			String fault = AndroidHost.call(socket, request(4, "GetChildIds", "<param><value><string>x</string></value></param>"));
			assertTrue(fault, fault.contains("<id>4</id><fault>") && fault.contains("Invalid type. Expected Integer"));
			fault = AndroidHost.call(socket, request(5, "GetChildIds", ""));
			assertTrue(fault, fault.contains("<id>5</id><fault>") && fault.contains("Invalid number of Arguments. Expected 1 but got 0"));
		}
	}
}
