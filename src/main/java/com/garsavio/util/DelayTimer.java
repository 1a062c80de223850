/*
 * Pads an operation to a minimum duration: start() records the time, and waitRemaining() sleeps
 * only for the part of the duration that has not yet passed.
 */
package com.garsavio.util;

public class DelayTimer
{
  long duration = 0L;
  long startTime = 0L;
  
  public DelayTimer(long duration)
  {
    this.duration = duration;
  }
  
  public void start()
  {
    startTime = System.currentTimeMillis();
  }
  
  public void waitRemaining()
  {
    // Without start(), startTime is 0, so remaining is negative and no sleep happens.
    long remaining = duration - (System.currentTimeMillis() - startTime);
    if (remaining > 0L) {
      ThreadUtil.sleep(remaining);
    }
  }
}
