/*
 * Console logging helpers. The error methods always print. The info methods print only when the
 * static enabled flag is set and their level is in enabledLevels. formatBox wraps each message in
 * a dashed frame.
 */
package com.garsavio.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugLog
{
  /**
   * Empty until initLevels runs, so info logging prints nothing before that; clearLevels turns it
   * off again.
   */
  public static final List enabledLevels = new ArrayList();
  protected static boolean enabled = true;
  
  public static void clearLevels()
  {
    enabledLevels.clear();
  }
  
  /**
   * Splits text into 55-character lines between two rulers. For 120 characters, ceil(120 / 55) = 3
   * lines cover 0–55, 55–110 and 110–120. Empty text gives only the two rulers.
   */
  private static String formatBox(String text)
  {
    String box = "------------------------------------------------------|\n";
    int lineCount = (int)Math.ceil(text.length() / 55.0D);
    for (int i = 0; i < lineCount; i++)
    {
      box = box + text.substring(i * 55, Math.min(text.length(), (i + 1) * 55)) + "\n";
    }
    return box + "------------------------------------------------------|\n";
  }
  
  /**
   * Enables levels 0 through 6. Calling it twice adds duplicates, which makes no difference to
   * contains.
   */
  public static void initLevels()
  {
    enabledLevels.add(Integer.valueOf(1));
    enabledLevels.add(Integer.valueOf(3));
    enabledLevels.add(Integer.valueOf(2));
    enabledLevels.add(Integer.valueOf(4));
    enabledLevels.add(Integer.valueOf(5));
    enabledLevels.add(Integer.valueOf(0));
    enabledLevels.add(Integer.valueOf(6));
  }
  
  public static void logError(String message)
  {
    System.out.println(formatBox("E: " + message));
  }
  
  public static void logErrorWithException(String message, Exception exception)
  {
    System.out.println(formatBox("E: " + message));
    // The stack trace goes to standard error, while the box goes to standard output.
    exception.printStackTrace();
    System.out.println("------------------------------------------------------|");
  }
  
  public static void logException(Exception exception)
  {
    System.out.println(formatBox("E: " + exception.getMessage()));
    exception.printStackTrace();
    System.out.println("------------------------------------------------------|");
  }
  
  public static void logInfo(String message, int level)
  {
    if ((enabled) && (enabledLevels.contains(Integer.valueOf(level)))) {
      System.out.println(formatBox("I:[" + new Date().getTime() + "] " + message));
    }
  }
  
  public static void logThreadInfo(String message, Object object, int level)
  {
    if ((enabled) && (enabledLevels.contains(Integer.valueOf(level))))
    {
      long threadId = Thread.currentThread().getId();
      // identityHashCode of null is 0, so a null object is relabelled below.
      String objectId = Integer.valueOf(System.identityHashCode(object)).toString();
      if (object == null) {
        objectId = "null";
      }
      System.out.println(System.currentTimeMillis() + " T(" + threadId + ") ID(" + objectId + ") " + message);
    }
  }
}
