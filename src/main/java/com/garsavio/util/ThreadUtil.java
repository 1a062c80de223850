/*
 * Thread helpers: a main-thread check that compares loopers, and a sleep that logs an interruption
 * rather than throwing.
 */
package com.garsavio.util;

import android.os.Looper;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ThreadUtil
{
  public static boolean isMainThread()
  {
    // A thread without a looper has a null myLooper, so it does not count as the main thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }
  
  public static void sleep(long millis)
  {
    try
    {
      Thread.sleep(millis);
      return;
    }
    catch (InterruptedException e)
    {
      Logger.getLogger(ThreadUtil.class.getName()).log(Level.SEVERE, null, e);
    }
  }
}
