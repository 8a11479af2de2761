package com.wm.net.socket;

import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * Plain TCP client sockets: direct, or through the SOCKS proxy that the context names as
 * "proxy". The context's "connectTimeout" (ms) bounds the connect.
 */
public class PlainSocketFactory implements ISocketFactory
{
    public void setAutoHandshake(boolean flag)
    {
        // no handshake on a plain socket
    }

    public Socket createSocket(String host, int port, Values context) throws IOException
    {
        Object proxy = context.get("proxy");
        Socket s = proxy instanceof ISProxy && ((ISProxy) proxy).type() == Proxy.Type.SOCKS
            ? JSocksUtil.createJSOCKSSocket(host, port, (ISProxy) proxy) : new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), Math.max(0, context.getInt("connectTimeout", 0)));
        } catch (IOException e) {
            s.close();
            throw e;
        }
        return s;
    }
}
