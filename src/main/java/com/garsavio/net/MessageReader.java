package com.garsavio.net;

import com.garsavio.rpc.RpcMessage;
import com.garsavio.rpc.RpcMethodCall;
import com.garsavio.rpc.RpcMethodResponse;
import com.garsavio.util.DelimitedBuffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MessageReader
{
	private boolean eof;
	private boolean useLatest;
	private String encoding;
	private byte[] buffer;
	private DelimitedBuffer messageQueue;
	private InputStream input;

	public MessageReader(InputStream inputStream)
	{
		eof = false;
		useLatest = false;
		buffer = new byte[65535];
		messageQueue = null;
		input = null;
		messageQueue = new DelimitedBuffer(5000);
		messageQueue.addTerminator(RpcMethodCall.create().closeTag());
		messageQueue.addTerminator(RpcMethodResponse.create().closeTag());
		input = inputStream;
		encoding = "UTF-8";
	}

	public RpcMessage parseMessage(String xml) throws IOException
	{
		if (xml == null)
		{
			return null;
		}
		RpcMessage result;
		byte[] data = xml.toString().getBytes(encoding);
		ByteArrayInputStream bios = new ByteArrayInputStream(data);
		result = RpcMethodCall.parse(bios);
		return result;
	}

	public boolean isClosed()
	{
		return eof;
	}

	public String readLine() throws IOException
	{
		while (messageQueue.getMessages().isEmpty())
		{
			int size = input.read(buffer, 0, buffer.length);
			if (size == -1 || buffer[0] == 65535)
			{
				eof = true;
				return null;
			}
			messageQueue.append(buffer, size);
		}
		// either keep only the newest complete message or consume them in order
		if (useLatest)
		{
			String se = (String) messageQueue.getMessages().getLast();
			messageQueue.getMessages().clear();
			return se;
		}
		else
		{
			String se = (String) messageQueue.getMessages().getFirst();
			messageQueue.getMessages().removeFirst();
			return se;
		}
	}

	public RpcMessage readMessage() throws IOException
	{
		String se = readLine();
		return parseMessage(se);
	}
}
