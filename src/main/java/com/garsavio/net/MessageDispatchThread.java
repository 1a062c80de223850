package com.garsavio.net;

import com.garsavio.api.Command;
import com.garsavio.api.Completable;
import com.garsavio.api.Connection;
import com.garsavio.rpc.RpcMessage;
import com.garsavio.util.DebugLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.UUID;

public class MessageDispatchThread extends Thread
{
	private MessageReader reader = null;
	private static final Object dispatchLock = new Object();
	private Connection connection = null;
	private boolean running = true;
	protected Completable listener = null;
	private MethodDispatcher dispatch = null;
	private UUID sessionId;

	public MessageDispatchThread(String name, Connection conn, UUID session)
	{
		super(name);
		connection = conn;
		dispatch = new MethodDispatcher();
		sessionId = session;
		register(new IncrementMethod());
	}

	private void writeChunked(PrintWriter writer, String string, int chunkSize)
	{
		synchronized (SyncLock.writeLock)
		{
			int size = string.length();

			for (int i = 0; i < size; i += chunkSize)
			{
				int endIndex = Math.min(i + chunkSize, size);

				writer.write(string, i, endIndex - i);
				writer.flush();
			}
		}
	}

	protected MessageReader createReader(Connection conn) throws IOException
	{
		return new MessageReader(connection.openInput());
	}

	public void setListener(Completable target)
	{
		listener = target;
	}

	public void register(Command x)
	{
		dispatch.register(x);
	}

	public boolean isRunning()
	{
		return running;
	}

	protected PrintWriter createWriter(Connection conn) throws IOException
	{
		return new PrintWriter(conn.openOutput(), true);
	}

	public UUID getSessionId()
	{
		return sessionId;
	}

	public void shutdown()
	{
		running = false;
		try
		{
			connection.close();
		}
		catch (Exception e)
		{
			connection = null;
			reader = null;
		}
	}

	@Override
	public void run()
	{
		try
		{
			PrintWriter writer = createWriter(connection);
			reader = createReader(connection);

			while (running)
			{
				try
				{
					RpcMessage msg = reader.readMessage();
					if (msg == null)
					{
						if (reader.isClosed())
						{
							running = false;
							continue;
						}
						continue;
					}
					long startTime = System.currentTimeMillis();
					String resp;
					synchronized (dispatchLock)
					{
						resp = dispatch.dispatch(msg);
					}
					if (resp != null)
						writeChunked(writer, resp, 1024);

					DebugLog.logInfo("Exection of " + msg.toString() + " took " + (System.currentTimeMillis() - startTime)
							+ "ms", 0);
				}
				catch (Exception e)
				{
					DebugLog.logInfo("MessageDispatchThread shutdown.", 1);
					shutdown();
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.logErrorWithException("Shutdown of MessageDispatchThread.run() failed.", e);
			running = false;
		}
		finally
		{
			if (listener != null)
				listener.onComplete();
		}
	}
}
