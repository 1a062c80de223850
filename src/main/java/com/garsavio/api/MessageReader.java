package com.garsavio.api;

import java.io.IOException;

import com.garsavio.net.ClientConnection;

/**
 * Reads a single message from a client connection.
 */
public interface MessageReader {

	/**
	 * Reads one message of the connection.
	 * @param clientConnection the connection holding the client message to be read
	 * @return the message read from the connection. 
	 * @throws IOException on read problems
	 */
	public String read(ClientConnection clientConnection) throws IOException;

}
