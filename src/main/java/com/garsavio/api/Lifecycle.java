package com.garsavio.api;

/**
 * Component that can be started and stopped.
 *
 */
public interface Lifecycle {
    /**
     * Start the component.
     */
    public void start();

    /**
     * Stop the component.
     */
    public void stop();
}
