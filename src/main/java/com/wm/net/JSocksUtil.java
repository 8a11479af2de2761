package com.wm.net;

import java.net.Socket;

/**
 * Sockets through a SOCKS proxy.
 */
public class JSocksUtil
{
    /** An unconnected socket that goes through the proxy; the caller connects it to host:port. */
    public static Socket createJSOCKSSocket(String host, int port, ISProxy proxy)
    {
        return new Socket(proxy);
    }
}
