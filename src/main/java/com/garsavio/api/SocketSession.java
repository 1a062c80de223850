/*
 * Session contract that attaches sockets under UUIDs, detaches them, flushes and resets.
 */
package com.garsavio.api;

import java.net.Socket;
import java.util.UUID;

public interface SocketSession {
    public void reset();
    public void attach(Socket socket, UUID id);
    public void detach(UUID id);
    public void flush();
}
