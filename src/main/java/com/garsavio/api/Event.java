package com.garsavio.api;

/**
 * Common interface for all events.
 *
 */
public interface Event {
}
