package com.garsavio.util;

/**
 * A check that runs once on a background thread, period ms after each schedule() call. The check
 * schedules itself again when it should repeat.
 */
public abstract class PeriodicTask
{
  long period;
  
  public PeriodicTask(long period)
  {
    this.period = period;
  }
  
  public abstract void check();
  
  public void schedule()
  {
    TaskScheduler.submit(new Runnable()
    {
      public void run()
      {
        ThreadUtil.sleep(period);
        try
        {
          check();
        }
        catch (Exception e)
        {
          DebugLog.logException(e);
        }
      }
    });
  }
}
