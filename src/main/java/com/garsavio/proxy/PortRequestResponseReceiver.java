/*
 * Receives the service's reply broadcast and stores the parsed port for
 * IntentServiceProxy.requestPort to poll.
 */
package com.garsavio.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PortRequestResponseReceiver
  extends BroadcastReceiver
{
  /**
   * Stays -1 until a reply is parsed; requestPort reads -1 as no reply yet.
   */
  public int assignedPort = -1;
  final IntentServiceProxy proxy;
  
  public PortRequestResponseReceiver(IntentServiceProxy proxy)
  {
    super();
    this.proxy = proxy;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String response = intent.getStringExtra(IntentServiceProxy.EXTRA_RESPONSE);
    System.out.println("GarsavioService assigned: " + response);
    // A null or non-numeric response makes parseInt throw, and the port stays -1.
    assignedPort = Integer.parseInt(response);
  }
}
