package com.garsavio.net;

import com.garsavio.api.MessageReader;
import com.garsavio.util.DebugLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Arrays;

/**
 * 	Wraps a client socket and writes messages to it.
 */
public class ClientConnection
{
	/** The TCP/IP socket. */
	private Socket socket = null;

	private PrintWriter writer;

	/**
	 * Constructor.
	 * Creates a new ClientConnection.
	 *
	 * @param		_socket		-	An opened TCP/IP socket.
	 *
	 */
	public ClientConnection(Socket _socket) throws IOException
	{
		// remember tcp/ip socket
		socket = _socket;
		writer = new PrintWriter(socket.getOutputStream(), false);
	}

	public PendingCall newRequest(String handle, String commandName, String ... args){
		return new PendingCall(this, commandName, Arrays.asList(args));
	}

	/**
	 * 	Closes the socket.
	 */
	public void close()
	{
		try {
			socket.close();
		} catch (IOException e) {
            DebugLog.logException(e);
		}
	}

	public void send(final MessageReader message) throws IOException {
		if (socket.isClosed())
			throw new IOException("Underlying socket closed.");


		String response = message.read(this);
		writer.println(response);
		writer.flush();
	}
}
