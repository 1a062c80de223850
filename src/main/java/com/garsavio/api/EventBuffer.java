package com.garsavio.api;

import java.util.List;

/**
 * Interface for event buffers. 
 *
 */
public interface EventBuffer {
	/**
	 * Retrieve the recorded events.
	 * @return the internal event list
	 */
	public List getEvents();

	/**
	 * Add an event to the buffer.
	 * @param event event to add to the buffer
	 */
	public void addEvent(Event event);
}
