/*
 * Maps integer tags to UI elements and collects the EditText views and WebViews found while
 * registering. register derives a tag from the activity or view behind an element, stores the
 * element under that tag and stamps the element with it. addElement instead keys by the element's
 * own getId. ElementTracker.findById looks elements up here, and clear drops all of this before
 * the registry is rebuilt.
 */
package com.garsavio.android;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garsavio.android.overlay.ActivityNode;
import com.garsavio.android.overlay.RootNode;
import com.garsavio.android.webscript.WebViewRegistry;
import com.garsavio.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementRegistry {

    private Map elementsById = new HashMap();
    private Map hashCodes = new HashMap();
    private List editTexts = new ArrayList();

    /**
     * Caches the first hash code seen for each object, so an object keeps the same tag until clear
     * runs, even if its hashCode later changes.
     */
    @SuppressWarnings("unchecked")
    private int hashOf(Object object) {
        if (!hashCodes.containsKey(object)) {
            hashCodes.put(object, object.hashCode());
        }
        return (Integer) hashCodes.get(object);
    }

    @SuppressWarnings("unchecked")
    private void storeHash(UiElement element, int hash) {
        hashCodes.put(element, hash);
    }

    @SuppressWarnings("unchecked")
    private void trackView(UiElement element) {
        if (element.getView() instanceof WebView) {
            WebViewRegistry.ensureWrapper((WebView)element.getView());
        }
        else if (element.getView() instanceof EditText) {
            final EditText editText = (EditText) element.getView();
            // The contains check keeps each EditText listed once.
            if (!editTexts.contains(editText)) {
                editTexts.add(editText);
            }
        }
    }

    public UiElement findById(int id) {
        UiElement element = null;
        // Unknown ids give null.
        if (elementsById.containsKey(id)) {
            element = (UiElement) elementsById.get(id);
        }
        return element;
    }

    public UiElement findByView(View view) {
        // Linear scan comparing each element's view with equals; elements without a view are
        // skipped, and null is returned after logging when nothing matches.
        for (Iterator iterator = elementsById.values().iterator(); iterator.hasNext();) {
            UiElement element = (UiElement) iterator.next();
            if (element.getView() != null && element.getView().equals(view)) {
                return element;
            }
        }
        final String member = view.getClass().getName();
        DebugLog.logError("Could not find element " + member + " (" + view.toString() + ")");
        return null;
    }

    public List getEditTexts() {
        return editTexts;
    }

    public void register(UiElement uiElement) {
        int hash = 0;
        if (uiElement instanceof RootNode) {
            // The root keeps tag 0; its entry in the hash cache is keyed by the element itself.
            storeHash(uiElement, 0);
        }
        else if (uiElement instanceof ActivityNode) {
            hash = hashOf(((ActivityNode) uiElement).getActivity());
        }
        else {
            hash = hashOf(uiElement.getView());
        }
        elementsById.put(hash, uiElement);
        trackView(uiElement);
        uiElement.setTag(hash);
    }

    public void addElement(UiElement tracker) {
        if (tracker != null) {
            // Keyed by the element's getId value; null elements are ignored.
            elementsById.put(tracker.getId(), tracker);
        }
    }

    public void clear() {
        elementsById.clear();
        hashCodes.clear();
        clearCaches();
    }

    public void clearCaches() {
        editTexts.clear();
        WebViewRegistry.clear();
    }
}
