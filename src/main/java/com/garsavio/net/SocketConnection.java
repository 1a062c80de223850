package com.garsavio.net;

import com.garsavio.api.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketConnection implements Connection
{

	Socket socket;
	public SocketConnection(Socket sock)
	{
		socket = sock;
	}
	@Override
	public void close() throws IOException
	{
		socket.close();
	}

	@Override
	public OutputStream openOutput() throws IOException
	{
		return socket.getOutputStream();
	}

	@Override
	public InputStream openInput() throws IOException
	{
		return socket.getInputStream();
	}

}
