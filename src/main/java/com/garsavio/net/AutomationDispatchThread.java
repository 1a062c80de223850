/*
 * Builds the command dispatcher for one client session. It is a MessageDispatchThread created with
 * the session's connection and id, with a fixed set of command handlers registered on it. Every
 * handler receives the same element locator taken from the automation host, so all commands in a
 * session share one view of the tracked elements.
 */
package com.garsavio.net;

import com.garsavio.android.AutomationHost;
import com.garsavio.android.ElementLocator;
import com.garsavio.api.Connection;
import com.garsavio.commands.ActionDispatcher;
import com.garsavio.commands.ElementLookupMethod;
import com.garsavio.commands.ElementStateMethod;
import com.garsavio.commands.GestureMethod;
import com.garsavio.commands.GetChildIds;
import com.garsavio.commands.GetChildProperties;
import com.garsavio.commands.GetElementBytes;
import com.garsavio.commands.GetElementProperties;
import com.garsavio.commands.GetElementTree;
import com.garsavio.commands.GetRootId;
import com.garsavio.commands.HandshakeMethod;
import com.garsavio.commands.KeyPressMethod;
import com.garsavio.commands.NoOpCommand;
import com.garsavio.commands.ResetAppMethod;
import com.garsavio.commands.SendDeviceGesture;
import com.garsavio.commands.SendDeviceInput;
import com.garsavio.commands.SetElementPropertyMethod;
import com.garsavio.commands.SetElementValue;
import com.garsavio.commands.SetOrientationMethod;
import com.garsavio.commands.SetRawRecordingMethod;
import com.garsavio.commands.SetWebValueMethod;
import com.garsavio.commands.TouchEventMethod;
import com.garsavio.commands.TypeText;
import com.garsavio.commands.WebDispatchMethod;
import com.garsavio.commands.WebElementMethod;
import com.garsavio.commands.WebViewEvaluate;
import com.garsavio.commands.WebViewScroll;

import java.util.UUID;

public class AutomationDispatchThread extends MessageDispatchThread
{
	public AutomationDispatchThread(final Connection c, final UUID id)
	{
		// The thread name passed up is fixed, so every session's dispatcher thread carries the
		// same name and sessions are told apart only by the UUID.
		super("AutomationMessageDispatchThreadThread", c, id);

		// The locator is fetched once per dispatcher, and every handler registered below uses this
		// same instance.
		ElementLocator locator = AutomationHost.getElementTracker();
		// Twenty-seven handlers are registered, each constructed with the shared locator.
		register(new GetElementTree(locator));
		register(new GetChildIds(locator));
		register(new GetChildProperties(locator));
		register(new GetElementProperties(locator));
		register(new GetRootId(locator));
		register(new TypeText(locator));
		register(new TouchEventMethod(locator));
		register(new SetElementPropertyMethod(locator));
		register(new KeyPressMethod(locator));
		register(new ActionDispatcher(locator));
		register(new SetElementValue(locator));
		register(new GetElementBytes(locator));
		register(new SendDeviceInput(locator));
		register(new SendDeviceGesture(locator));
		register(new SetRawRecordingMethod(locator));
		register(new HandshakeMethod(locator));
		register(new NoOpCommand(locator));
		register(new ResetAppMethod(locator));
		register(new ElementLookupMethod(locator));
		register(new WebViewEvaluate(locator));
		register(new SetWebValueMethod(locator));
		register(new WebViewScroll(locator));
		register(new SetOrientationMethod(locator));
		register(new GestureMethod(locator));
		register(new ElementStateMethod(locator));
		register(new WebDispatchMethod(locator));
		register(new WebElementMethod(locator));
	}
}
