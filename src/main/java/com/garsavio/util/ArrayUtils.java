package com.garsavio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArrayUtils
{
  /**
   * The arguments of a reflective call, as a new array.
   */
  public static Object[] toArgumentArray(Object[] arguments)
  {
    return Arrays.copyOf(arguments, arguments.length);
  }
  
  /**
   * A new list with the same elements in reverse order, so the caller may go on changing the
   * original: windows that are sorted to the bottom come first, to be drawn first.
   */
  public static List copyList(List list)
  {
    List copy = new ArrayList(list);
    Collections.reverse(copy);
    return copy;
  }
  
  public static List toList(Object... items)
  {
    return new ArrayList(Arrays.asList(items));
  }
}
