package com.wm.net.socket.pool;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.PlainSocketFactory;
import com.wm.util.Values;

import java.io.IOException;

/**
 * Gives socket pools the socket factory of their protocol.
 */
public class SocketFactoryManager
{
    private static final SocketFactoryManager instance = new SocketFactoryManager();

    private final ISocketFactory plain = new PlainSocketFactory();

    public static SocketFactoryManager getInstance()
    {
        return instance;
    }

    /** The factory for the protocol; key names the pool asking. */
    public ISocketFactory getScoketFactory(Values context, String key, String protocol) throws IOException
    {
        if ("http".equalsIgnoreCase(protocol)) {
            return plain;
        }
        if ("https".equalsIgnoreCase(protocol)) {
            // A new factory per socket: a factory keeps the TLS context of its first context.
            return new JSSESecureSocketFactory(context);
        }
        throw new IOException("No socket factory for protocol " + protocol);
    }
}
