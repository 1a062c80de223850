/*
 * Appends through addBounded and then removes entries from the head until size is at most
 * capacity, so the oldest entries are dropped first.
 */
package com.garsavio.android.util;

import java.util.LinkedList;

public class BoundedQueue extends LinkedList {
	private int capacity;
	
	public BoundedQueue(int capacity) {
		this.capacity = capacity;
	}
	
	public boolean addBounded(Object e) {
		super.add(e);
		while(size() > capacity)
			super.remove();
		return(true);
	}
}
