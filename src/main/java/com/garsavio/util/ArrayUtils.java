package com.garsavio.util;

import java.util.ArrayList;
import java.util.Arrays;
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
   * A new list with the same elements, so the caller may go on changing the original.
   */
  public static List copyList(List list)
  {
    return new ArrayList(list);
  }
  
  public static List toList(Object... items)
  {
    return new ArrayList(Arrays.asList(items));
  }
}
