/*
 * A mutable pair of an element id and its last seen text, for BoundedTextCache.
 */
package com.garsavio.android.watch;

public class TextEntry {
    public int id;
    public String text;

    public TextEntry(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
