/*
 * Runnable posted to a View; a subclass's run must call finish so that waitFor, which polls every
 * 20 ms, returns early.
 */
package com.garsavio.util;

import android.view.View;

public abstract class ViewPostTask
  implements Runnable
{
  /**
   * Volatile so the polling thread sees the value set by finish.
   */
  volatile boolean finished = false;
  
  private long now()
  {
    return System.currentTimeMillis();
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
   * Waits at most 2000 ms and returns either way; it does not wait if post refuses the task.
   */
  public static void postAndWait(View view, ViewPostTask task)
  {
    if (post(view, task)) {
      task.waitFor(2000L);
    }
  }
  
  public static boolean post(View view, ViewPostTask task)
  {
    if ((view == null) || (task == null)) {
      return false;
    }
    view.post(task);
    return true;
  }
  
  protected void finish()
  {
    finished = true;
  }
  
  public void waitFor(long timeout)
  {
    long start = now();
    while ((!finished) && (now() - start < timeout)) {
      pause(20);
    }
  }
}
