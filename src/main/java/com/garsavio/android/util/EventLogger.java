/*
 * Adds replay logging to DebugLog, writing to standard output.
 */
package com.garsavio.android.util;

import com.garsavio.android.UiElement;
import com.garsavio.android.events.EventBase;
import com.garsavio.util.DebugLog;

public class EventLogger extends DebugLog
{
    public static void logEvent(UiElement element, EventBase eventObj){
    }

    /**
     * Prints e.g. "EV: Replay tap   Button" for a target whose class is named Button, or "null" in
     * place of the class name when there is no target.
     */
    public static void logReplay(UiElement el, String msg){
        System.out.println("EV: Replay " + msg + "   " + describeTarget(el));
    }

    private static String describeTarget(UiElement el){
        if(el == null){
            return "null";
        }
        return el.getClass().getSimpleName();
    }
}
