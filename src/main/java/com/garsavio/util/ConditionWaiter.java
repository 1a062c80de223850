/*
 * Polls a check supplied by a subclass every 50 ms, looping while checkCondition returns true, and
 * reports whether the loop ended before a timeout.
 */
package com.garsavio.util;

public abstract class ConditionWaiter
{
  long timeout;
  
  public ConditionWaiter(long timeout)
  {
    this.timeout = timeout;
  }
  
  protected abstract boolean checkCondition();
  
  protected void onConditionMet() {}
  
  /**
   * The parameter shadows the constructor's timeout. onConditionMet runs only when at least one
   * poll was needed, so a check that is false at once returns CONDITION_MATCH without calling it.
   */
  public WaitResult waitUntil(long timeout)
  {
    long start = System.currentTimeMillis();
    boolean waited = false;
    while (checkCondition())
    {
      waited = true;
      if (System.currentTimeMillis() - start > timeout) {
        return WaitResult.TIMEOUT;
      }
      ThreadUtil.sleep(50L);
    }
    if (waited) {
      onConditionMet();
    }
    return WaitResult.CONDITION_MATCH;
  }
  
  public WaitResult waitWithTimeout()
  {
    return waitUntil(timeout);
  }
}
