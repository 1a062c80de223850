/*
 * Sends commands to a device service as started-service intents, and for port requests waits for a
 * broadcast reply. sendCommand puts the action and two parameters in extras, resolves the service
 * component and starts the service. requestPort registers a PortRequestResponseReceiver before
 * sending, polls its port field until the field changes or the timeout passes, then unregisters
 * it. reportStatus sends its command and does not wait for a reply.
 */
package com.garsavio.proxy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.garsavio.util.DebugLog;

public class IntentServiceProxy
{
  /**
   * Upper bound for requestPort's polling; at 25 ms per pause that is about 400 polls.
   */
  private static int RESPONSE_TIMEOUT_MS = 10000;
  private static String SERVICE_CLASS_NAME = "com.garsavio.services.deviceservice.GarsavioIntentService";
  public static String ACTION_EXTRA = "action";
  public static String EXTRA_PARAM0 = "param0";
  public static String EXTRA_PARAM1 = "param1";
  public static String EXTRA_RESPONSE = "response";
  public static String ACTION_RESPONSE = "GarsavioServiceResponce";
  public static String ACTION_GET_ASSIGNED_PORT = "GetAssignedPort";
  public static String ACTION_REPORT_STATUS = "ReportStatus";
  Context context;
  PortRequestResponseReceiver portReceiver;
  
  public IntentServiceProxy(Context context)
  {
    this.context = context;
  }
  
  private void pause(int millis)
  {
    try
    {
      Thread.sleep(millis);
      return;
    }
    catch (InterruptedException ignored) {}
  }
  
  /**
   * Turns the implicit intent into an explicit one that names the matching service. If resolution
   * fails, the exception is caught and logged, and the intent is then started without a component.
   */
  private static void resolveServiceComponent(Intent intent, Context context)
  {
    try
    {
      ResolveInfo resolveInfo = context.getPackageManager().resolveService(intent, 0);
      ComponentName component = new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
      intent.setComponent(component);
      return;
    }
    catch (Exception e)
    {
      DebugLog.logErrorWithException("Failed to resolve intent.", e);
    }
  }
  
  private static void sendCommand(Context context, String action, String param0, String param1)
  {
    // The service class name is used as the intent's action string, and resolveService matches
    // against that action.
    Intent intent = new Intent(SERVICE_CLASS_NAME);
    intent.putExtra(ACTION_EXTRA, action);
    intent.putExtra(EXTRA_PARAM0, param0);
    intent.putExtra(EXTRA_PARAM1, param1);
    resolveServiceComponent(intent, context);
    context.startService(intent);
  }
  
  public int requestPort(String param0)
  {
    IntentFilter filter = new IntentFilter(ACTION_RESPONSE);
    filter.addCategory("android.intent.category.DEFAULT");
    // A new receiver is made for each call, so its port starts at -1 and an earlier call's reply
    // is never reused.
    portReceiver = new PortRequestResponseReceiver(this);
    context.registerReceiver(portReceiver, filter);
    long start = System.currentTimeMillis();
    sendCommand(context, ACTION_GET_ASSIGNED_PORT, param0, null);
    // Poll until the service replies or the timeout elapses; -1 means no reply.
    for (long now = start; portReceiver.assignedPort == -1 && now - start < RESPONSE_TIMEOUT_MS; now = System.currentTimeMillis())
    {
      pause(25);
    }
    int port = portReceiver.assignedPort;
    // Unregistered on both the reply path and the timeout path, so the receiver stays registered
    // only for one call.
    context.unregisterReceiver(portReceiver);
    return port;
  }
  
  public void reportStatus(String param0, String param1)
  {
    sendCommand(context, ACTION_REPORT_STATUS, param0, param1);
  }
}
