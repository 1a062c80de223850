package com.garsavio.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface representing a connection.  
 *
 */
public interface Connection {
    /**
     * Close the connection.
     * @throws IOException on I/O problems
     */
	public void close() throws IOException;

	/**
	 * Open the output for writing.
	 * @return the output stream for the connection
	 * @throws IOException on I/O problems
	 */
	public OutputStream openOutput() throws IOException;

	/**
	 * Open the input for reading.
	 * @return the input stream for the connection
	 * @throws IOException on I/O problems
	 */
	public InputStream openInput() throws IOException;
}
