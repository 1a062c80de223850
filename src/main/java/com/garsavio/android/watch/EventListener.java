package com.garsavio.android.watch;

/**
 * Receives each event passed to EventDispatcher.dispatch once added via addListener.
 */
public interface EventListener {
    /**
     * Called by the EventDispatcher for each dispatched event.
     * @param action the MotionEvent action type
     * @param target the event target
     */
    void onEvent(int action, Object target);
}
