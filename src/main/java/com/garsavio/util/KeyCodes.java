/*
 * Uses reflection to map Android key names to key codes and back, and to map braced IME action
 * names to their codes. A static initializer gathers public KeyEvent fields and IME_ACTION_
 * constants once, and lookups search those collections. Names use a braced form such as "{ENTER}",
 * which toKeyConstant and getKeyName turn into and out of KEYCODE_ constant names.
 */
package com.garsavio.util;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class KeyCodes
{
  static final HashMap imeActionCodes;
  static final ArrayList keycodeFields;
  /**
   * Codes recognised by isSpecialKeyCode: menu, back, home, enter, delete and search.
   */
  static final ArrayList specialKeyCodes;
  
  static
  {
    keycodeFields = new ArrayList();
    specialKeyCodes = new ArrayList();
    imeActionCodes = new HashMap();
    // An exception here is logged, and the collections keep only what was added before it.
    try
    {
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_MENU));
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_BACK));
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_HOME));
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_ENTER));
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_DEL));
      specialKeyCodes.add(Integer.valueOf(KeyEvent.KEYCODE_SEARCH));
      Field[] keyEventFields = KeyEvent.class.getFields();
      int i = 0;
      while (i < keyEventFields.length)
      {
        Field field = keyEventFields[i];
        // Keeps any public field whose name contains KEYCODE, not only names that start with it.
        if (field.getName().contains("KEYCODE")) {
          keycodeFields.add(field);
        }
        i += 1;
      }
      Field[] editorInfoFields = EditorInfo.class.getFields();
      i = 0;
      while (i < editorInfoFields.length)
      {
        Field field = editorInfoFields[i];
        if (field.getName().startsWith("IME_ACTION_"))
        {
          int code = field.getInt(null);
          // Keys keep the full constant name inside braces, e.g. "{IME_ACTION_DONE}", so lookups
          // must pass that exact form.
          imeActionCodes.put("{" + field.getName() + "}", Integer.valueOf(code));
        }
        i += 1;
      }
    }
    catch (Exception e)
    {
      DebugLog.logException(e);
    }
  }
  
  /**
   * Returns 0 for a name not in the map; isImeAction tells that case apart.
   */
  public static int getImeActionCode(String name)
  {
    if (isImeAction(name)) {
      return ((Integer)imeActionCodes.get(name)).intValue();
    }
    return 0;
  }
  
  /**
   * "{enter}" becomes KEYCODE_ENTER and matches regardless of case. A name with no match returns
   * 0; null becomes "null", and no collected field has that name.
   */
  public static int getKeyCode(String name)
  {
    String constantName = toKeyConstant(name);
    Iterator iterator = keycodeFields.iterator();
    while (iterator.hasNext())
    {
      Field field = (Field)iterator.next();
      try
      {
        field.setAccessible(true);
        if (field.getName().equalsIgnoreCase(constantName))
        {
          int code = field.getInt(null);
          return code;
        }
      }
      catch (Exception ignored) {}
    }
    return 0;
  }
  
  /**
   * Reverse of getKeyCode: KEYCODE_ENTER gives "{ENTER}", and a one-character name such as
   * KEYCODE_A stays bare as "A". The first field in getFields order with that value wins; no match
   * returns "".
   */
  public static String getKeyName(int keyCode)
  {
    Iterator iterator = keycodeFields.iterator();
    while (iterator.hasNext())
    {
      Field field = (Field)iterator.next();
      try
      {
        field.setAccessible(true);
        if (field.getInt(null) == keyCode)
        {
          String name = field.getName().replace("KEYCODE_", "");
          if (name.length() > 1)
          {
            name = "{" + name + "}";
          }
          return name;
        }
      }
      catch (Exception e)
      {
        DebugLog.logErrorWithException("Could not convert keycode " + keyCode, e);
      }
    }
    return "";
  }
  
  public static boolean isImeAction(String name)
  {
    return imeActionCodes.containsKey(name);
  }
  
  public static boolean isSpecialKeyCode(int keyCode)
  {
    return specialKeyCodes.contains(Integer.valueOf(keyCode));
  }
  
  public static String toKeyConstant(String name)
  {
    if (name == null) {
      return "null";
    }
    String withoutOpen = name.replace("{", "");
    String withoutBraces = withoutOpen.replace("}", "");
    return "KEYCODE_" + withoutBraces.toUpperCase();
  }
}
