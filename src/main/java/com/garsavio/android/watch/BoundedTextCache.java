/*
 * Keeps TextEntry records of an id and its last seen text in insertion order, capped at capacity
 * by dropping the oldest from the head. TextChangeWatcher stores one entry per field id via
 * containsId and addBounded, reads it with getTextById and refreshes it with updateText.
 */
package com.garsavio.android.watch;

import java.util.LinkedList;

public class BoundedTextCache extends LinkedList {
	private int capacity;

    public BoundedTextCache(int capacity)
    {
        this.capacity = capacity;
    }

    /**
     * Overwrites the text of every entry with this id; an unknown id changes nothing.
     */
    final void updateText(final int id, String newText) {
        int elementCount = size();

        for(int i = 0; i < elementCount; i++)
        {
            TextEntry te = (TextEntry)get(i);

            if(te.id == id) {
                te.text = newText;
            }
        }
    }

	public boolean containsId(int id) {
		int elementCount = size();
        boolean result = false;

		for(int j = 0; j < elementCount; j++)
		{
			TextEntry te = (TextEntry)get(j);

			if(te.id == id)
			{
				result = true;
				break;
			}
		}

        return result;
	}

    /**
     * With capacity 20, the 21st add evicts the oldest entry, so that id reads as unseen again.
     */
    public boolean addBounded(TextEntry e){
        super.add(e);
		while(size() > capacity)
			super.remove();
		return(true);
	}

	/**
	 * Returns the first match, or null when the id is absent.
	 */
	public String getTextById(int id) {
        String result = null;
		int count = size();

		for(int j = 0; j < count; j++)
		{
			TextEntry te = (TextEntry)get(j);
			
			if(te.id == id)
			{
				result = te.text;
				break;
			}
		}

        return result;
	}
}
