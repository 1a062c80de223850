/*
 * Reads every public field of a class by reflection and appends name–value pairs to a list that
 * grows across calls.
 */
package com.garsavio.util;

import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class StaticFieldCollector
{
  ArrayList values = new ArrayList();
  
  public ArrayList getValues()
  {
    return values;
  }
  
  public void collectStaticFields(Class type)
  {
    Exception lastError = null;
    int errorCount = 0;
    if (type != null)
    {
      for (Field field : type.getFields())
      {
        try
        {
          // Passing null as the instance works only for static fields; instance fields throw, are
          // counted, and only the last error is logged.
          Object value = field.get(null);
          String name = field.getName();
          values.add(new Pair(name, value));
        }
        catch (Exception e)
        {
          lastError = e;
          errorCount += 1;
        }
      }
      if (lastError != null)
      {
        DebugLog.logErrorWithException("StaticClassValueIterator encountered " + errorCount + "errors. Last Error: ", lastError);
      }
    }
  }
}
