/*
 * Stand-in for the agent's device service, which on a device is another app that hands out the
 * agent's port. It answers GetAssignedPort with the port of the system property agent.port
 * (-1, no port, when it is not set) and takes status reports without a reply.
 */
package com.garsavio.services.deviceservice;

import android.content.Intent;
import android.util.Log;

import com.garsavio.proxy.IntentServiceProxy;
import com.garsavio.service.IntentHandlerService;

public class DeviceServiceStandIn extends IntentHandlerService {
	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getStringExtra(IntentServiceProxy.ACTION_EXTRA);
		String packageName = intent.getStringExtra(IntentServiceProxy.EXTRA_PARAM0);
		if (IntentServiceProxy.ACTION_GET_ASSIGNED_PORT.equals(action)) {
			Intent response = new Intent(IntentServiceProxy.ACTION_RESPONSE);
			response.setPackage(packageName);
			response.putExtra(IntentServiceProxy.EXTRA_RESPONSE, String.valueOf(Integer.getInteger("agent.port", -1)));
			sendBroadcast(response);
		} else {
			Log.i("DeviceService", packageName + ": " + intent.getStringExtra(IntentServiceProxy.EXTRA_PARAM1));
		}
	}
}
