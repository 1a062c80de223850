/*
 * Pairs a key with an integer order and compares only by order, so instances with equal order
 * compare as equal whatever their keys.
 */
package com.garsavio.util;

public class OrderedKey
  implements Comparable
{
  private int order;
  private Object key;
  
  public OrderedKey(int order, Object key)
  {
    this.order = order;
    this.key = key;
  }
  
  public int compareOrder(OrderedKey other)
  {
    // Comparing the ints as doubles gives the same sign as comparing them directly.
    return Double.compare(getOrder(), other.getOrder());
  }
  
  public Object getKey()
  {
    return key;
  }
  
  public int getOrder()
  {
    return order;
  }
  
  @Override
  public int compareTo(Object other)
  {
    return compareOrder((OrderedKey)other);
  }
}
