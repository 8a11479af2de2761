package com.wm.net.socket.pool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * A client socket with its creation time, last use and usage count, as kept in a SocketPool.
 */
public class SocketWrapper
{
    /** The host string of the peer, or null when the socket is not connected. */
    public String host;

    private final Socket socket;
    private boolean isNew;
    private final long timeCreated;
    private long lastUsed;
    private int usageCount;

    public SocketWrapper(Socket socket, boolean isNew)
    {
        this.socket = socket;
        this.isNew = isNew;
        timeCreated = lastUsed = System.currentTimeMillis();
        if (socket.getRemoteSocketAddress() instanceof InetSocketAddress) {
            host = ((InetSocketAddress) socket.getRemoteSocketAddress()).getHostString();
        }
    }

    public Socket getSocket() { return socket; }

    /** True until the socket has been used and given back to a pool. */
    public boolean isNew() { return isNew; }

    public long getTimeCreated() { return timeCreated; }

    public int getUsageCount() { return usageCount; }

    /** Records a use that ends now. */
    void used()
    {
        lastUsed = System.currentTimeMillis();
        usageCount++;
        isNew = false;
    }

    /** True when the socket has been idle for longer than keepAliveTimeout seconds. */
    public boolean isExpired(int keepAliveTimeout)
    {
        return System.currentTimeMillis() - lastUsed > keepAliveTimeout * 1000L;
    }

    /** True when the socket has expired, is closed, or was closed by the peer. */
    public boolean isStale(int keepAliveTimeout, boolean isRG)
    {
        return isExpired(keepAliveTimeout) || !isValidRGSocket(socket);
    }

    public void setSoTimeout(int timeout) throws SocketException
    {
        socket.setSoTimeout(timeout);
    }

    public void close()
    {
        close(socket);
    }

    public static void close(Socket s)
    {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * True when the socket is open and its peer has not closed it: a read of 1 ms times out. A
     * socket that has unread data or fails the read is not valid either.
     */
    public static boolean isValidRGSocket(Socket s)
    {
        if (s == null || s.isClosed() || !s.isConnected()) {
            return false;
        }
        try {
            int timeout = s.getSoTimeout();
            s.setSoTimeout(1);
            try {
                s.getInputStream().read();
                return false;
            } finally {
                s.setSoTimeout(timeout);
            }
        } catch (SocketTimeoutException e) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
