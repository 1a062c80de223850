package com.garsavio.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 		Basic class to create an ServerSocket and listen on
 * 		a given port. Needs to be overwritten, to implement
 * 		the actual communication over this port.
 */
public abstract class ListeningServer implements Runnable
{
	/** 	Server socket variable. */
	ServerSocket serverSocket;
	
	/** 	Current connection status. */
	boolean listening = true;
	
	/** 	Whether listening stops after the next accepted connection. */
	boolean stopRequested = false;

	// Port to listen on.
    int port;


	// Separate thread that will listen on port.
    Thread listenThread;


	/**
	 * 	Constructor.
	 * 	Creates a new instance and stores the port.
	 */
	public ListeningServer(int port)
	{
		this.port = port;
		listenThread = new Thread(this,"ListenThread");
	}


	/**
	 * 	Will be called when the connection has been opened
	 * 	by a client. Needs to be overwritten, since the actual
	 * 	communication needs to be implemented.
	 */
	public abstract void OnAccept(Socket client);


	/**
	 * 	Starts the listening process of the server. It will
	 * 	open the thread on the port.
	 */
	public void start()
	{
		listenThread.start();
	}



	public void stop()
	{
		try {
			// set value
			listening = false;

			// close the server
			closeServer();

			serverSocket.close();
		}
		catch (Exception e)
		{
			serverSocket = null;
		}
	}

    public abstract void closeServer();

	/**
	 * 	Opens the server socket on the port and waits for connections.
	 */
	@Override
	public void run()
	{
		serverSocket = null;
		try
		{
			while (listening)
			{
				if (serverSocket == null)
					serverSocket = new ServerSocket(port);

				OnAccept(serverSocket.accept());

				//close the listening loop.
                if (stopRequested)
                    stop();
			}
		}
		catch (IOException e)
		{
			try {
				if (serverSocket != null) {
					serverSocket.close();
				}
			} catch (IOException e1) {
			} finally {
				if (listening)
				{
					listening = false;
					onListenFailed();
				}
			}
		}

	}
	
	public abstract void onListenFailed();
}
