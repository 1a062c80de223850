/*
 * Contract for nodes in the tracked element tree, covering hit testing, tagging, event dispatch,
 * capabilities and tree navigation.
 */
package com.garsavio.android;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.util.Bounds;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Node in the tracked element tree; getView returns the backing view, or null when there is none.
 */
public interface UiElement {

    public abstract UiElement hitTest(float x, float y);

    /**
     * Receives the tag that ElementRegistry.register computes, which is 0 for the root node.
     */
    public abstract void setTag(int hash);

    public abstract void dispatchEvent(MotionEvent motionEvent);

    void invokeMethod(String method, Object arguments, Object returnValue);

    byte[] captureData(String systemEvent, int id, boolean b);

    /**
     * ElementRegistry.addElement uses this value as the element's key.
     */
    int getId();

    UiElement findChildAt(float x, float y);

    void highlight(int duration);

    void setProperty(String key, Object value);

    Properties getCapabilities();

    void loadBasicCapabilities();

    void loadDynamicCapabilities();

    Bounds getBounds();

    View getView();

    UiElement getParentElement();

    /**
     * ElementTracker walks the tree through these lists.
     */
    ArrayList getChildren();

    boolean isVisible();


}
