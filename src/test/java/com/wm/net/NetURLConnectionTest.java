/*
 * Drives HttpURLConnection against a loopback HttpServer whose single handler records every
 * request in seen and then dispatches on the path. Depending on the path it redirects, sets a
 * cookie, runs a digest challenge, runs an NTLM handshake or echoes the body. The echo also
 * returns the method and the Authorization header as response headers. Tests read seen to check
 * what went over the wire, and compare client ports to tell a reused pooled socket from a new
 * connection. Tests that need control over the response bytes use raw ServerSocket peers instead.
 * stop clears the global SSRF properties and the auth listener that some tests set.
 */
package com.wm.net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.util.Values;
import com.zallador.net.NetUtil;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(30)
class NetURLConnectionTest {
    /**
     * Holds one recorded request. header returns the first value or null, and names have to be
     * given in the server's normalised form, an upper-case first letter followed by lower case,
     * such as Content-length.
     */
    record Req(String path, int port, String method, Map<String, List<String>> headers) {
        String header(String name) {
            List<String> v = headers.get(name);
            return v == null ? null : v.get(0);
        }
    }

    HttpServer srv;
    String base;
    /**
     * Server threads write to this list while the test thread reads it.
     */
    final List<Req> seen = new CopyOnWriteArrayList<>();

    @BeforeEach
    void start() throws IOException {
        srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/", ex -> {
            seen.add(new Req(ex.getRequestURI().getPath(), ex.getRemoteAddress().getPort(), ex.getRequestMethod(),
                    new HashMap<>(ex.getRequestHeaders())));
            // Reads the body in full before replying, even on paths that ignore it.
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/redirect" -> redirect(ex, "/echo");
                case "/away" -> redirect(ex, "http://localhost:" + srv.getAddress().getPort() + "/echo");
                case "/set-cookie" -> {
                    ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
                    reply(ex, 200, new byte[0]);
                }
                // The root path also runs the digest check, which the query-only URL test relies
                // on.
                case "/digest", "/" -> digest(ex);
                case "/ntlm" -> ntlm(ex);
                default -> {
                    ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
                    // String.valueOf turns a missing header into the text null.
                    ex.getResponseHeaders().add("X-Auth", String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
                    reply(ex, 200, body);
                }
            }
        });
        srv.start();
        // base uses the numeric loopback address, and tests that need a different host name build
        // their URL with localhost.
        base = "http://127.0.0.1:" + srv.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        srv.stop(0);
        for (String p : new String[] {"watt.net.http.ssrf.allowlist", "watt.net.http.connect.performSSRFcheck",
                "watt.net.http.redirect.performSSRFcheck"}) {
            System.clearProperty(p);
        }
        HttpURLConnection.setAuthListener(null);
    }

    static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        // Length -1 tells HttpServer there is no body; otherwise the exact byte count is fixed up
        // front.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    static void redirect(HttpExchange ex, String to) throws IOException {
        ex.getResponseHeaders().add("Location", to);
        reply(ex, 302, new byte[0]);
    }

    /**
     * Returns MD5 as two lower-case hex digits per byte of the UTF-8 input. A missing algorithm is
     * wrapped in IOException, so callers only declare that exception.
     */
    static String md5(String s) throws IOException {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Challenges, then checks the MD5 qop=auth answer for user u, password p. */
    static void digest(HttpExchange ex) throws IOException {
        // An unauthenticated request gets both a Basic and a Digest challenge, so the client has
        // to choose Digest.
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null || !a.startsWith("Digest ")) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"t\"");
            ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"t\", nonce=\"n1\", qop=\"auth,auth-int\", opaque=\"o\"");
            reply(ex, 401, new byte[0]);
            return;
        }
        Map<String, String> p = new HashMap<>();
        // Parses key=value pairs where the value is either quoted or bare. Group 2 holds quoted
        // values and group 3 holds bare ones such as nc.
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(a);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        // The expected response for qop=auth is MD5(HA1:n1:nc:cnonce:auth:HA2). HA1 is MD5 of
        // u:t:p, and HA2 is MD5 of GET joined to the uri the client sent.
        String expect = md5(md5("u:t:p") + ":n1:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + md5("GET:" + p.get("uri")));
        // The uri in the header also has to equal the request URI as received, query included, and
        // the opaque value has to come back unchanged; any mismatch gives 403.
        boolean ok = expect.equals(p.get("response")) && "o".equals(p.get("opaque")) && ex.getRequestURI().toString().equals(p.get("uri"));
        reply(ex, ok ? 200 : 403, new byte[0]);
    }

    static void ntlm(HttpExchange ex) throws IOException {
        String a = ex.getRequestHeaders().getFirst("Authorization");
        if (a == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
            reply(ex, 401, new byte[0]);
            return;
        }
        // Strips the five characters of NTLM and its space before decoding.
        byte[] msg = Base64.getDecoder().decode(a.substring(5));
        // Byte 8 follows the eight-byte signature and gives the message type. With 1 the server
        // replies with a challenge; any other message is read as the final one, and its domain,
        // user and workstation are echoed.
        if (msg[8] == 1) {
            Type2Message t2 = new Type2Message(new Type1Message(msg), new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "DOM");
            ex.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(t2.toByteArray()));
            reply(ex, 401, new byte[0]);
        } else {
            Type3Message t3 = new Type3Message(msg);
            reply(ex, 200, (t3.getDomain() + "\\" + t3.getUser() + "@" + t3.getWorkstation()).getBytes(UTF_8));
        }
    }

    /** Reads a request head from s and answers 200 with a Content-Length of the given rest. */
    static void answer(Socket s, String rest) throws IOException {
        InputStream in = s.getInputStream();
        // Counts consecutive CR, LF, CR, LF bytes, resetting on any other byte, so that it stops
        // after the blank line ending the request head or at end of stream.
        for (int n = 0, b; n < 4 && (b = in.read()) >= 0;) n = b == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0;
        // rest supplies the length value and everything after it, so a caller can declare more
        // body bytes than it sends.
        s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + rest).getBytes(UTF_8));
    }

    static Values ctx(Object... kv) {
        Values v = new Values();
        // Every context gets a 10-second timeout, and later pairs can override it, as the drain
        // test does with 500.
        v.put("timeout", 10000);
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1]);
        return v;
    }

    HttpURLConnection get(String path, Values ctx) throws IOException {
        return HttpURLConnection.getHttpURLConnection(new URL(base + path), ctx);
    }

    static String body(HttpURLConnection c) throws IOException {
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    void postWithBasicAuthIsEchoed() throws IOException {
        // An empty context, so unlike ctx() it carries no timeout entry.
        HttpURLConnection c = HttpURLConnection.getHttpURLConnection(new URL(base + "/echo"), new Values());
        c.setRequestMethod("POST");
        c.setHttpAuth("u", "p");
        try (OutputStream os = c.getOutputStream()) {
            os.write("hello".getBytes(UTF_8));
        }
        // The response code is -1 until the response is read, and reading the body is what
        // completes the exchange.
        assertEquals(-1, c.getResponseCode());
        assertEquals("hello", body(c));
        assertEquals(200, c.getResponseCode());
        assertEquals("POST", c.getHeaderField("x-method"));
        // The Basic credentials set by setHttpAuth come back in the echoed X-Auth header.
        assertEquals("Basic dTpw", c.getHeaderField("x-auth"));
        // The five-byte body is sent with a fixed Content-Length, not chunked.
        assertEquals("5", seen.get(0).header("Content-length"));
        c.disconnect();
    }

    @Test
    void ssrfAllowListGuardsConnect() throws IOException {
        // Entries may be exact hosts or wildcard patterns such as *.example.com.
        System.setProperty("watt.net.http.ssrf.allowlist", "*.example.com,127.0.0.1");
        assertTrue(HttpURLConnection.isHostAllowed("api.example.com"));
        assertFalse(HttpURLConnection.isHostAllowed("example.org"));
        System.setProperty("watt.net.http.connect.performSSRFcheck", "true");
        // localhost reaches the same server but is not listed, so the connect check refuses it
        // before any request is sent; the empty seen list confirms this.
        HttpURLConnection denied = HttpURLConnection.getHttpURLConnection(
                new URL("http://localhost:" + srv.getAddress().getPort() + "/echo"), ctx());
        assertThrows(IOException.class, denied::getInputStream);
        assertTrue(seen.isEmpty());
        HttpURLConnection allowed = get("/echo", ctx());
        allowed.getInputStream();
        assertEquals(200, allowed.getResponseCode());
    }

    @Test
    void allowListEntriesAreTrimmed() {
        System.setProperty("watt.net.http.ssrf.allowlist", "a.com, b.com");
        // The space after the comma must not stop b.com from matching.
        assertTrue(HttpURLConnection.isHostAllowed("b.com"));
    }

    @Test
    void keepAliveReusesOneSocket() throws IOException {
        for (int i = 0; i < 2; i++) {
            HttpURLConnection c = get("/echo", ctx());
            body(c);
            c.disconnect();
        }
        // Both requests came from one client port, so the first socket was pooled and reused; by
        // default no Connection header is sent.
        assertEquals(seen.get(0).port(), seen.get(1).port());
        assertNull(seen.get(0).header("Connection"));
    }

    @Test
    void withoutKeepAliveEachRequestClosesItsSocket() throws IOException {
        for (int i = 0; i < 2; i++) {
            // keepalive 0 turns pooling off, so each request sends Connection: close and opens a
            // new socket.
            HttpURLConnection c = get("/echo", ctx("keepalive", "0"));
            body(c);
            c.disconnect();
        }
        assertNotEquals(seen.get(0).port(), seen.get(1).port());
        assertEquals("close", seen.get(0).header("Connection"));
        assertEquals("close", seen.get(1).header("Connection"));
    }

    @Test
    void redirectIsFollowedUnlessTurnedOff() throws IOException {
        HttpURLConnection c = get("/redirect", ctx());
        assertEquals("", body(c));
        assertEquals(200, c.getResponseCode());
        // seen.get(0) is the hit on /redirect and seen.get(1) is the followed /echo request.
        assertEquals("/echo", seen.get(1).path());
        HttpURLConnection off = get("/redirect", ctx("followRedirect", "false"));
        off.getInputStream();
        // With followRedirect false, the 302 is handed to the caller unchanged.
        assertEquals(302, off.getResponseCode());
    }

    @Test
    void redirectOffTheAllowListThrows() throws IOException {
        System.setProperty("watt.net.http.ssrf.allowlist", "127.0.0.1");
        System.setProperty("watt.net.http.redirect.performSSRFcheck", "true");
        HttpURLConnection c = get("/away", ctx());
        assertThrows(IOException.class, c::getInputStream);
        // Only the first request reached the server, because the redirect target localhost is off
        // the list and is refused before connecting.
        assertEquals(1, seen.size());
    }

    @Test
    void cookiesAreStoredAndSentAgain() throws IOException {
        HttpURLConnection c = get("/set-cookie", ctx());
        c.getInputStream();
        assertEquals(1, c.getCookies().size());
        HttpURLConnection next = get("/echo", ctx());
        // The stored cookie is handed to the next connection explicitly, and it is sent back as
        // name and value only, without its Path attribute.
        next.setCookies(c.getCookies());
        next.getInputStream();
        assertEquals("sid=abc", seen.get(1).header("Cookie"));
    }

    @Test
    void chunkedBodyFromAStreamArrivesWhole() throws IOException {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        HttpURLConnection c = get("/echo", ctx());
        c.setRequestMethod("POST");
        // With Transfer-Encoding set and an InputStream as the source, the 10000 bytes go out in
        // chunks; the echo proves they arrive complete and in order.
        c.setRequestProperty("Transfer-Encoding", "chunked");
        c.getOutputStream(new ByteArrayInputStream(data));
        assertArrayEquals(data, c.getInputStream().readAllBytes());
        assertEquals("chunked", seen.get(0).header("Transfer-encoding"));
    }

    @Test
    void patchIsSentWithTheOverrideHeader() throws IOException {
        HttpURLConnection c = get("/echo", ctx());
        c.setRequestMethod("PATCH");
        // PATCH is sent as the request method and also in an X-HTTP-Method-Override header.
        c.getOutputStream().write('x');
        assertEquals("x", body(c));
        assertEquals("PATCH", seen.get(0).method());
        assertEquals("PATCH", seen.get(0).header("X-http-method-override"));
    }

    @Test
    void failureOnAPooledSocketIsRetriedOnANewOne() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Serves two connections, each receiving one response before it is closed. The socket
            // pooled after the first request is therefore dead when the second request takes it.
            Thread t = new Thread(() -> {
                for (int i = 0; i < 2; i++) {
                    try (Socket s = ss.accept()) {
                        InputStream in = s.getInputStream();
                        int n = 0;
                        while (n < 4) n = in.read() == (n % 2 == 0 ? '\r' : '\n') ? n + 1 : 0;
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes(UTF_8));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            t.start();
            URL u = new URL("http://127.0.0.1:" + ss.getLocalPort() + "/");
            for (int i = 0; i < 2; i++) {
                HttpURLConnection c = HttpURLConnection.getHttpURLConnection(u, ctx("keepalive", "5"));
                assertEquals("ok", body(c));
                assertEquals(200, c.getResponseCode());
                c.disconnect();
            }
            t.join(5000);
            // The thread ends only after two accepts, so the second request must have been retried
            // on a new socket.
            assertFalse(t.isAlive());
        }
    }

    @Test
    void aBodyThatFailsToDrainIsNotPooled() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread t = new Thread(() -> {
                // The first answer declares ten body bytes but sends two, so draining on
                // disconnect cannot complete.
                try (Socket first = ss.accept()) {
                    answer(first, "10\r\n\r\nok");
                    try (Socket second = ss.accept()) {
                        answer(second, "2\r\n\r\nok");
                    }
                } catch (IOException e) {
                    // closed
                }
            });
            t.start();
            URL u = new URL("http://127.0.0.1:" + ss.getLocalPort() + "/");
            // The 500 ms timeout makes the stalled drain give up quickly.
            HttpURLConnection c = HttpURLConnection.getHttpURLConnection(u, ctx("keepalive", "5", "timeout", 500));
            c.getInputStream();
            c.disconnect();
            // Succeeds only over a new connection, which the server thread answers with a complete
            // two-byte body.
            assertEquals("ok", body(HttpURLConnection.getHttpURLConnection(u, ctx("keepalive", "5", "timeout", 500))));
        }
    }

    @Test
    void digestChallengeIsAnswered() throws IOException {
        List<String> told = new CopyOnWriteArrayList<>();
        // The listener is global and is cleared in stop; it records the scheme and user of each
        // authentication the client performs.
        HttpURLConnection.setAuthListener((url, scheme, user) -> told.add(scheme + " " + user));
        HttpURLConnection c = get("/digest", ctx("isDigestAuthentication", "true", "digestUser", "u", "digestPassword", "p"));
        c.getInputStream();
        assertEquals(200, c.getResponseCode());
        // Only Digest is reported, although the server also offered Basic.
        assertEquals(List.of("Digest u"), told);
        // The URL has a query but no path, and the digest uri must still match what the server
        // receives.
        HttpURLConnection noPath = get("?x=1", ctx("isDigestAuthentication", "true", "digestUser", "u", "digestPassword", "p"));
        noPath.getInputStream();
        assertEquals(200, noPath.getResponseCode());
    }

    @Test
    void ntlmRunsOnOneConnection() throws IOException {
        // The user given as DOM\bob supplies the domain DOM and the user bob for the handshake.
        HttpURLConnection c = get("/ntlm", ctx("NTLM", "true"));
        c.setHttpAuth("DOM\\bob", "pw");
        // The workstation that is sent is the local name reported by NetUtil.
        assertEquals("DOM\\bob@" + NetUtil.getUniqueIPAddressName(), body(c));
        assertEquals(200, c.getResponseCode());
        // There are three requests: the unauthenticated one, the type 1 message and the type 3
        // message. The last two share a client port, and the type 1 request asks for keep-alive,
        // because the handshake has to finish on one socket.
        assertEquals(3, seen.size());
        assertEquals(seen.get(1).port(), seen.get(2).port());
        assertEquals("keep-alive", seen.get(1).header("Connection"));
    }
}
