/*
 * Owns the root node of the element tree and serves lookups against it. findAt hit-tests from the
 * root, while findById reads AutomationHost's element registry, so that registry must exist first,
 * as init arranges. findById and refresh share one lock and first wait on WaitTimer, so lookups
 * and refreshes run one at a time.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.android.util.EventLogger;
import com.garsavio.android.util.WaitTimer;
import com.garsavio.android.overlay.RootNode;

import com.garsavio.android.watch.EventListener;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns the root node and receives refresh events from the watch EventDispatcher, where the constructor registers
 * it.
 */
public class ElementTracker implements EventListener, ElementLocator {
    private final Object lock = new Object();
    private RootNode rootElement;

    public ElementTracker() {
        com.garsavio.android.watch.EventDispatcher.addListener(this);
        rootElement = new RootNode();
    }

    private void registerElement(UiElement elementTracker) {
        // Recurses depth-first over every child of the given element.
        ArrayList children = elementTracker.getChildren();
        for (Iterator iterator = children.iterator(); iterator.hasNext();) {
            UiElement widget = (UiElement) iterator.next();
            registerElement(widget);
        }
    }

    public UiElement getRoot() {
        return rootElement;
    }

    public UiElement findAt(float x, float y) {
        return rootElement.hitTest(x, y);
    }

    public UiElement findById(int id) {
        synchronized (lock) {
            WaitTimer.waitUntilTimeout();
            return AutomationHost.getElementRegistry().findById(id);
        }
    }

    public void onEvent(int eventType, Object object) {
        // event type 0 triggers a refresh
        if (eventType == 0) {
            refresh();
        }
    }

    public void registerActivity(Activity activity) {
        EventLogger.logInfo("Register: " + activity.getLocalClassName(), 2);
        // The same root node is reused for every registered activity.
        rootElement.setActivity(activity);
    }

    public void refresh() {
        synchronized (lock) {
            WaitTimer.waitUntilTimeout();
            registerElement(rootElement);
        }
    }
}
