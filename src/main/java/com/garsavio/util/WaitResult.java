/*
 * Result of a ConditionWaiter wait: the polling ended in time or timed out.
 */
package com.garsavio.util;

public enum WaitResult
{
  CONDITION_MATCH, TIMEOUT;
  
  private WaitResult() {}
}
