package com.garsavio.android;

public interface ElementLocator {

    /**
     * Starting point for hit testing and for refresh.
     */
    public UiElement getRoot();

    /**
     * Find the UI element at the given x and y coordinates.
     * @param x X coordinate
     * @param y Y coordinate
     * @return The element at the given location.
     */
    public UiElement findAt(float x, float y);

    /**
     * Locate a UI element using the tag. The tag property is set
     * by {@link ElementRegistry#register(UiElement)}.
     * @param tag The property used to locate the element, typically wrapping the hash code of the native element
     * @return UI element located with the given tag, if any
     */
    public UiElement findById(int tag);

    /**
     * Re-walks the element tree from the root; implementations may block while they wait.
     */
    public void refresh();

}
