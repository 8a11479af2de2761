package com.wm.net.socket;

import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;

/**
 * Makes the connected client sockets of a socket pool.
 */
public interface ISocketFactory
{
    void setAutoHandshake(boolean flag);

    Socket createSocket(String host, int port, Values context) throws IOException;
}
