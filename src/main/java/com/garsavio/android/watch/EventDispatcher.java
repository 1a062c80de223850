/*
 * Holds a static list of EventListeners and forwards each dispatched action and target to all of
 * them in registration order.
 */
package com.garsavio.android.watch;

import java.util.ArrayList;

public class EventDispatcher {
    static ArrayList listeners = new ArrayList();

    public static void clearListeners() {
        listeners.clear();
    }

    public static void dispatch(int action, Object target) {
        for(Object l : listeners) {
            ((EventListener)l).onEvent(action, target);
        }
    }

    public static void addListener(EventListener l) {
        // contains uses equals, so registering the same listener twice has no effect.
        if(!listeners.contains(l)) {
            listeners.add(l);
        }
    }
}
