package com.garsavio.api;

import java.util.ArrayList;

/**
 * Interface representing a command object from the Command pattern.
 * 
 */
public interface Command {
    /**
     * Retrieve the name of the command.
     * @return the name of the command
     */
    public String getName();
	/**
	 * Execute the command.
	 * @param arguments the command arguments
	 * @return the command result
	 * @throws Exception on execution problems
	 */
    public Object execute(ArrayList arguments) throws Exception;
    /**
     * Check if the command is enabled.
     * @return true if the command is enabled
     */
    public boolean isEnabled();
}
