/*
 * Starts a loopback HTTPS server for each test; its handler records the client's source port and
 * replies ok. GETs go through HttpURLConnection with context pairs that name trust stores, key
 * stores and proxy aliases, and equal recorded ports show that a pooled socket was reused. For the
 * proxy tests, proxy opens a local server socket registered under the alias tp and answers every
 * CONNECT with a fixed status line. It tunnels bytes in both directions only when that status is
 * 200. stop shuts the server and the proxy and clears the alias, so no test leaks them into the
 * next.
 */
package com.wm.net;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.ext.jsse.Pki;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.net.ssl.SSLHandshakeException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** HTTPS requests through the socket pool's TLS factory, direct and through a CONNECT proxy. */
@Timeout(60)
class HttpsTest {
    HttpsServer srv;
    ServerSocket proxy;
    /**
     * Holds the request line of each CONNECT. The proxy thread writes to it while the test thread
     * reads, which is why the list is copy-on-write.
     */
    final List<String> connects = new CopyOnWriteArrayList<>();
    /**
     * Holds the remote port of each request the server handled. Equal entries mean the client sent
     * both requests over one pooled socket.
     */
    final List<Integer> clientPorts = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws Exception {
        Pki.setup();
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        srv = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.setHttpsConfigurator(new HttpsConfigurator(
                new JSSESecureSocketFactory(Pki.ctx("keyStore", "ks1", "alias", "srv", "trustStore", "ts1")).setupServer()));
        srv.createContext("/", ex -> {
            clientPorts.add(ex.getRemoteAddress().getPort());
            // The declared length of 2 matches the two bytes of ok written next.
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        srv.start();
    }

    @AfterEach
    void stop() throws IOException {
        srv.stop(0);
        if (proxy != null) {
            proxy.close();
        }
        // Replaces the tp registration made by proxy, so later tests start without that proxy.
        ISProxy.register("tp", null);
    }

    /**
     * Builds the context from the pairs, requests the root path and checks that the body is ok
     * before returning the status. disconnect runs even when the check fails.
     */
    int get(Object... ctx) throws IOException {
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(
                new URL("https://localhost:" + srv.getAddress().getPort() + "/"), Pki.ctx(ctx));
        try {
            assertEquals("ok", new String(c.getInputStream().readAllBytes()));
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }

    /** A proxy thread that answers each CONNECT with the status line, and tunnels on 200. */
    void proxy(String status) throws IOException {
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ISProxy.register("tp", new ISProxy(Proxy.Type.HTTP, InetAddress.getLoopbackAddress().getHostAddress(),
                proxy.getLocalPort(), null, null));
        new Thread(() -> {
            try {
                // Serves one CONNECT at a time. The loop ends only when closing the socket in stop
                // makes accept throw, and that exception is swallowed below.
                while (true) {
                    Socket in = proxy.accept();
                    BufferedReader r = new BufferedReader(new InputStreamReader(in.getInputStream(), "ISO-8859-1"));
                    String request = r.readLine();
                    // Skips the remaining request headers up to the blank line that ends them.
                    while (!r.readLine().isEmpty()) {
                    }
                    connects.add(request);
                    // The reply adds a zero Content-Length and the blank line that closes the
                    // response head.
                    in.getOutputStream().write((status + "\r\nContent-Length: 0\r\n\r\n").getBytes());
                    if (status.contains(" 200 ")) {
                        // The CONNECT target is host:port, so for example localhost:54321 splits
                        // into the host and the port to dial.
                        String[] target = request.split(" ")[1].split(":");
                        Socket out = new Socket(target[0], Integer.parseInt(target[1]));
                        // Two pipe threads copy each direction until a side closes.
                        pipe(out.getInputStream(), in.getOutputStream());
                        pipe(in.getInputStream(), out.getOutputStream());
                    }
                }
            } catch (IOException closed) {
            }
        }).start();
    }

    /**
     * Copies one stream into the other on its own thread; an IOException from a closed socket just
     * ends that thread.
     */
    static void pipe(InputStream from, OutputStream to) {
        new Thread(() -> {
            try {
                from.transferTo(to);
            } catch (IOException closed) {
            }
        }).start();
    }

    @Test
    void httpsRequestThroughTheTlsFactory() throws Exception {
        assertEquals(200, get("trustStore", "ts1"));
    }

    @Test
    void socketsOfOneClientKeyOrTrustAreNotPooledForAnother() throws Exception {
        get("trustStore", "ts1", "keepalive", "5", "keyStore", "ks1", "alias", "srv");
        get("trustStore", "ts1", "keepalive", "5", "keyStoreAlias", "ks1", "keyAlias", "srv");
        get("trustStore", "ts1", "keepalive", "5", "keyStore", "ks1", "alias", "other");
        // The first two requests name the same key store and alias through different context keys,
        // so the second one reuses the first socket; the third names another alias and gets a new
        // socket.
        assertEquals(clientPorts.get(0), clientPorts.get(1));
        assertNotEquals(clientPorts.get(0), clientPorts.get(2));
        // A trust store built from Pki.cli alone does not let the client verify this server, so
        // the handshake fails.
        Pki.registerTrustStore("cliOnly", Pki.trustStoreFile("cliOnly", Pki.cli));
        assertThrows(SSLHandshakeException.class, () -> get("trustStore", "cliOnly", "keepalive", "5", "keyStore", "ks1", "alias", "srv"));
    }

    @Test
    void httpsRequestThroughAConnectTunnel() throws Exception {
        proxy("HTTP/1.1 200 Connection established");
        assertEquals(200, get("trustStore", "ts1", "proxyAlias", "tp"));
        // The proxy receives the host name from the URL, not a resolved address.
        assertEquals("CONNECT localhost:" + srv.getAddress().getPort() + " HTTP/1.1", connects.get(0));
    }

    @Test
    void proxyAskingForAuthenticationFailsTheRequest() throws Exception {
        proxy("HTTP/1.1 407 Proxy Authentication Required");
        IOException e = assertThrows(IOException.class, () -> get("trustStore", "ts1", "proxyAlias", "tp"));
        // The proxy's status line without the protocol version becomes the exception message.
        assertEquals("407 Proxy Authentication Required", e.getMessage());
    }
}
