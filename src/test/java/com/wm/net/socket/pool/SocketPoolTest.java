/*
 * Tests for SocketPool, run against a loopback ServerSocket whose accept thread puts each
 * server-side socket in a queue. Before each test a fresh pool is built for that port, with room
 * for two kept-alive connections and a keep-alive timeout of 60. After each test the pool is
 * flushed, the server and every accepted socket are closed, and the aging and usage limit
 * properties are cleared. Between those steps the tests check reuse and retries, a zero limit, a
 * put made during flush, retirement by age and use, and stale-socket removal.
 */
package com.wm.net.socket.pool;

import static org.junit.jupiter.api.Assertions.*;

import com.wm.util.Values;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
class SocketPoolTest {
    ServerSocket ss;
    /**
     * Holds the server end of each connection in accept order, so a test can poll it and close one
     * from the server side.
     */
    final LinkedBlockingQueue<Socket> accepted = new LinkedBlockingQueue<>();
    SocketPool pool;

    @BeforeEach
    void start() throws IOException {
        // Port 0 lets the system pick a free port, and the pool is later pointed at whatever port
        // was bound.
        ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try {
                while (true) accepted.add(ss.accept());
            } catch (IOException e) {
                // closed
            }
        });
        // A daemon thread does not hold the JVM open; its loop ends when closing ss makes accept
        // throw.
        t.setDaemon(true);
        t.start();
        pool = new SocketPool("127.0.0.1", ss.getLocalPort(), "http", false);
        pool.setMaxKeepAliveConns(2);
        pool.setKeepAliveTimeout(60);
    }

    @AfterEach
    void stop() throws IOException {
        pool.flush();
        ss.close();
        for (Socket s : accepted) s.close();
        // Clearing these keeps the limits set in agingAndUsageLimitsRetireSockets from retiring
        // sockets in the tests that follow.
        System.clearProperty("watt.net.socketPool.agingLimit");
        System.clearProperty("watt.net.socketPool.usageLimit");
    }

    @Test
    void pooledSocketIsReusedButNeverForARetry() throws IOException {
        SocketWrapper a = pool.getSocketWrapper(new Values());
        assertTrue(a.isNew());
        pool.put(a);
        assertSame(a, pool.getSocketWrapper(new Values()));
        pool.put(a);
        // With isRetry "true" the pool opens a new socket instead of handing back the pooled one,
        // so a stays pooled and the size is 1.
        SocketWrapper b = pool.getSocketWrapper(new Values(new Object[][] {{"isRetry", "true"}}));
        assertNotSame(a, b);
        assertEquals(1, pool.getSize());
        b.close();
    }

    @Test
    void limitOfZeroClosesOnPut() throws IOException {
        pool.setMaxKeepAliveConns(0);
        SocketWrapper a = pool.getSocketWrapper(new Values());
        pool.put(a);
        assertTrue(a.getSocket().isClosed());
        assertEquals(0, pool.getSize());
    }

    @Test
    void aPutDuringFlushStaysCounted() throws IOException {
        SocketWrapper later = pool.getSocketWrapper(new Values());
        // the socket that flush closes puts another, as a second thread may meanwhile
        pool.put(new SocketWrapper(new Socket() {
            public synchronized void close() throws IOException {
                super.close();
                pool.put(later);
            }
        }, true));
        pool.flush();
        assertFalse(pool.isEmpty());
        assertEquals(1, pool.getSize());
    }

    @Test
    void agingAndUsageLimitsRetireSockets() throws Exception {
        // With a usage limit of 2, the second used() call makes the next put close the socket.
        System.setProperty("watt.net.socketPool.usageLimit", "2");
        SocketWrapper a = pool.getSocketWrapper(new Values());
        a.used();
        pool.put(a);
        assertSame(a, pool.getSocketWrapper(new Values()));
        a.used();
        pool.put(a);
        assertTrue(a.getSocket().isClosed());
        System.setProperty("watt.net.socketPool.agingLimit", "50");
        SocketWrapper b = pool.getSocketWrapper(new Values());
        // The 100 ms sleep takes b past the aging limit of 50, so put closes it instead of pooling
        // it.
        Thread.sleep(100);
        pool.put(b);
        assertTrue(b.getSocket().isClosed());
        assertEquals(0, pool.getSize());
    }

    @Test
    void removeStaleSocketsDropsIdleAndPeerClosedSockets() throws Exception {
        SocketWrapper live = pool.getSocketWrapper(new Values());
        SocketWrapper dead = pool.getSocketWrapper(new Values());
        // Connections are accepted in the order they were made, so the first poll is live's server
        // end and the second is dead's, which is closed here.
        accepted.poll(5, TimeUnit.SECONDS);
        accepted.poll(5, TimeUnit.SECONDS).close();
        pool.put(live);
        pool.put(dead);
        // The sleep gives the peer's close time to arrive before the stale check runs.
        Thread.sleep(100);
        pool.removeStaleSockets();
        List<SocketPoolInfo> left = pool.getAllSockets(0, pool);
        assertEquals(1, left.size());
        // The remaining entry is matched to live by its local port.
        assertEquals(String.valueOf(live.getSocket().getLocalPort()), left.get(0).getSrcPort());
        assertTrue(dead.getSocket().isClosed());
        // A 1-second timeout and an 1100 ms sleep leave even the healthy socket idle too long.
        pool.setKeepAliveTimeout(1);
        Thread.sleep(1100);
        pool.removeStaleSockets();
        assertTrue(pool.isEmpty());
        assertTrue(live.getSocket().isClosed());
    }
}
