package com.wm.net.socket.pool;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one SocketPool per protocol, host, port and client key with its trust settings. A pool is
 * sized by watt.net.maxClientKeepaliveConns (5) and watt.net.clientKeepaliveTimeout (180 s), and
 * resized by the context ("keepalive", "keepAliveTimeout") of a call that gives them. A daemon
 * monitor, started with the first pool, drops stale sockets. A socket given back is closed once its
 * age reaches watt.net.socketPool.agingLimit (ms) or its uses reach watt.net.socketPool.usageLimit;
 * unset, there is no limit. Debug output is on with watt.net.socketPool.debug=true.
 */
public class SocketPoolManager
{
    public static boolean DEBUG = Boolean.parseBoolean(Config.getProperty("watt.net.socketPool.debug"));

    private static final long MONITOR_INTERVAL = 10000L;
    private static final SocketPoolManager current = new SocketPoolManager();

    private final ConcurrentHashMap<String, SocketPool> pools = new ConcurrentHashMap<String, SocketPool>();
    private Thread monitor;

    public static SocketPoolManager getCurrent()
    {
        return current;
    }

    public static boolean isDebug(URL url)
    {
        return DEBUG;
    }

    public static boolean isDebug(String host)
    {
        return DEBUG;
    }

    public static void log(String msg)
    {
        JournalLogger.log(Debug2.LOG_MSG, Debug2.FAC_NETSVC, JournalLogger.INFO, msg);
    }

    /**
     * True for a failure of the connection itself: a SocketException, an EOFException, or a
     * message telling of a reset, a broken pipe or a closed socket. With searchCauses the causes
     * are searched too.
     */
    public static boolean isSocketFailure(Exception e, boolean searchCauses)
    {
        for (Throwable t = e; t != null; t = searchCauses && t.getCause() != t ? t.getCause() : null) {
            if (t instanceof SocketException || t instanceof EOFException) {
                return true;
            }
            String m = t.getMessage() == null ? "" : t.getMessage().toLowerCase();
            if (m.contains("reset") || m.contains("broken pipe") || m.contains("closed")) {
                return true;
            }
        }
        return false;
    }

    /** The age in milliseconds at which a socket is not pooled again; unset, no limit. */
    public long getAgingLimit()
    {
        int limit = Config.getIntProperty(-1, "watt.net.socketPool.agingLimit");
        return limit < 0 ? Long.MAX_VALUE : limit;
    }

    /** The number of uses at which a socket is not pooled again; unset, no limit. */
    public int getUsageLimit()
    {
        return Config.getIntProperty(Integer.MAX_VALUE, "watt.net.socketPool.usageLimit");
    }

    /** A pooled or new socket to host:port; a true "isRetry" in the context always makes a new one. */
    public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake,
                                          String certKey, Values context) throws IOException
    {
        return getPool(host, port, protocol, handshake, certKey, context).getSocketWrapper(context);
    }

    /** Gives a used socket back to its pool, which keeps or closes it. */
    public void put(String host, int port, String protocol, boolean handshake, SocketWrapper sw,
                    String certKey, Values context)
    {
        sw.used();
        getPool(host, port, protocol, handshake, certKey, context).put(sw);
    }

    private SocketPool getPool(String host, int port, String protocol, boolean handshake,
                               String certKey, Values context)
    {
        String key = protocol.toLowerCase() + "://" + host + ":" + port + (certKey == null ? "" : "#" + certKey);
        SocketPool pool = pools.computeIfAbsent(key, k -> {
            SocketPool p = new SocketPool(host, port, protocol, handshake, certKey);
            p.setKey(k);
            p.setMaxKeepAliveConns(Config.getIntProperty(5, "watt.net.maxClientKeepaliveConns"));
            p.setKeepAliveTimeout(Config.getIntProperty(180, "watt.net.clientKeepaliveTimeout"));
            startMonitor();
            return p;
        });
        int conns = context.getInt("keepalive", -1);
        int timeout = context.getInt("keepAliveTimeout", -1);
        if (conns >= 0) {
            pool.setMaxKeepAliveConns(conns);
        }
        if (timeout >= 0) {
            pool.setKeepAliveTimeout(timeout);
        }
        return pool;
    }

    private synchronized void startMonitor()
    {
        if (monitor != null) {
            return;
        }
        monitor = new Thread(() -> {
            while (true) {
                try {
                    Thread.sleep(MONITOR_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
                for (SocketPool p : pools.values()) {
                    p.removeStaleSockets();
                }
            }
        }, "SocketPoolMonitor");
        monitor.setDaemon(true);
        monitor.start();
    }
}
