/*
 * Map whose entries iterate in ascending order number, where both keys and order numbers must be
 * unique. Entries are kept in a TreeMap keyed by OrderedKey, and lookups by key scan all entries.
 */
package com.garsavio.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class OrderedKeyMap
{
  TreeMap entries = new TreeMap();
  
  private List orders()
  {
    ArrayList result = new ArrayList();
    Iterator iterator = entries.keySet().iterator();
    while (iterator.hasNext()) {
      result.add(Integer.valueOf(((OrderedKey)iterator.next()).getOrder()));
    }
    return result;
  }
  
  /**
   * Compares keys with equals and returns null when no key matches.
   */
  public Object findValue(Object key)
  {
    Iterator iterator = entries.keySet().iterator();
    while (iterator.hasNext())
    {
      OrderedKey orderedKey = (OrderedKey)iterator.next();
      if (orderedKey.getKey().equals(key)) {
        return entries.get(orderedKey);
      }
    }
    return null;
  }
  
  /**
   * Keys come back in ascending order of their order numbers.
   */
  public List keys()
  {
    ArrayList result = new ArrayList();
    Iterator iterator = entries.keySet().iterator();
    while (iterator.hasNext()) {
      result.add(((OrderedKey)iterator.next()).getKey());
    }
    return result;
  }
  
  public void put(int order, Object key, Object value)
  {
    if (keys().contains(key)) {
      throw new IllegalArgumentException("Key already exists.");
    }
    // Needed because OrderedKey compares only by order: a second entry with the same order would
    // otherwise replace the first in the TreeMap. Each put scans all entries twice.
    if (orders().contains(Integer.valueOf(order))) {
      throw new IllegalArgumentException("Order already exists.");
    }
    entries.put(new OrderedKey(order, key), value);
  }
  
  public boolean containsValue(Object value)
  {
    return entries.values().contains(value);
  }
}
