/*
 * Exercises JSSESecureSocketFactory against real loopback TLS connections, using the shared Pki
 * helpers for keys, stores, contexts and a one-shot listener. Each test opens a listener with a
 * context of key store ks1, alias srv and trust store ts1. serveOnce then handles a single
 * connection, and its future yields "none", the client's certificate chain, or the failure as a
 * value. Tests also set system properties that switch on hostname and key-purpose checks or cipher
 * lists, and the after-each hook clears those properties. Key and trust stores registered by a
 * test stay in place for later tests.
 */
package com.wm.ext.jsse;

import static com.wm.ext.jsse.Pki.*;
import static org.junit.jupiter.api.Assertions.*;

import com.wm.net.ISProxy;
import com.wm.security.ClientSecurityCredentials;
import com.wm.security.ISKeyAndCert;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.util.Values;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The client and listener jobs, with the tests playing the listener host. */
@Timeout(60)
class JSSESecureSocketFactoryTest {
    static final String HOSTNAME_PROP = "watt.net.ssl.client.hostnameverification";
    static final String PURPOSE_PROP = "watt.security.ssl.keypurposeverification";
    static final String DEFAULT_KEYSTORE_PROP = "watt.security.ssl.keyStoreAlias";

    @BeforeAll
    static void keys() throws Exception {
        setup();
    }

    @AfterEach
    void clear() {
        // The properties are global, so a setting made in one test must not reach the next.
        System.clearProperty(HOSTNAME_PROP);
        System.clearProperty(PURPOSE_PROP);
        System.clearProperty(JSSESecureSocketFactory.CLIENT_CIPHERS_PROP);
        System.clearProperty(JSSESecureSocketFactory.SERVER_CIPHERS_PROP);
        System.clearProperty(DEFAULT_KEYSTORE_PROP);
    }

    /**
     * Overrides come as key/value pairs after the listener defaults; a later put replaces a
     * default, as in server("trustStore", "ts2").
     */
    static Values server(Object... more) {
        Values v = ctx("keyStore", "ks1", "alias", "srv", "trustStore", "ts1");
        for (int i = 0; i < more.length; i += 2) {
            v.put((String) more[i], more[i + 1]);
        }
        return v;
    }

    static Socket connect(String host, ServerSocket ss, Values c) throws IOException {
        // The same context goes both to the factory and to the call, as a caller of createSocket
        // would pass it.
        return new JSSESecureSocketFactory(c).createSocket(host, ss.getLocalPort(), c);
    }

    static Values withClientKey() {
        // Client credentials carrying cli's private key and a one-certificate chain, for listeners
        // that require a client key.
        return ctx("trustStore", "ts1", "clientSecurityCredentials", new ClientSecurityCredentials(null, null, null,
                new ISKeyAndCert(cliKey.getPrivate(), new X509Certificate[] { cli })));
    }

    /** A client the listener refuses: its own calls may fail or not, the listener's handshake throws. */
    static void assertRefused(ServerSocket ss, JSSESecureSocketFactory sf, Values c) throws Exception {
        // The listener must already be waiting before the client connects, since a handshake
        // blocks until both sides take part.
        Future<Object> r = serveOnce(ss, sf);
        try {
            // Under TLS 1.3 the client may finish its handshake before the listener rejects its
            // certificate, so a client-side IOException is optional here.
            ping(connect("localhost", ss, c));
        } catch (IOException expected) {
        }
        // The future returns the listener's failure rather than throwing it, so the type is
        // checked directly.
        assertInstanceOf(SSLHandshakeException.class, r.get());
    }

    @Test
    void clientEchoesOverTls() throws Exception {
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server())) {
            Future<Object> r = serveOnce(ss, sf);
            Values c = ctx("trustStore", "ts1");
            SSLSocket s = (SSLSocket) connect("localhost", ss, c);
            // Only the two modern protocols may be negotiated by default.
            assertTrue(List.of("TLSv1.3", "TLSv1.2").contains(s.getSession().getProtocol()));
            assertEquals("ping", ping(s));
            // "none" means the listener got no client certificate, since this listener does not
            // set clientAuth.
            assertEquals("none", r.get());
        }
    }

    @Test
    void listenerRequiresATrustedClientKey() throws Exception {
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server("clientAuth", "require"))) {
            // Trust store ts1 alone gives the client no key, so a listener with clientAuth
            // "require" refuses it.
            assertRefused(ss, sf, ctx("trustStore", "ts1"));
            Future<Object> r = serveOnce(ss, sf);
            assertEquals("ping", ping(connect("localhost", ss, withClientKey())));
            // The first certificate the listener sees is cli.
            assertEquals(cli, ((X509Certificate[]) r.get())[0]);
        }
    }

    @Test
    void truststoreReloadLetsARefusedClientIn() throws Exception {
        // ts2 starts with srv only, so cli is not yet trusted by this listener.
        registerTrustStore("ts2", trustStoreFile("ts2", srv));
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server("trustStore", "ts2", "clientAuth", "require"))) {
            assertRefused(ss, sf, withClientKey());
            // The file is rewritten to hold srv and cli; after the reload, the same open listener
            // accepts the client without being rebuilt.
            trustStoreFile("ts2", srv, cli);
            ISKeyStoreManager.getInstance().reloadTrustStore("ts2");
            Future<Object> r = serveOnce(ss, sf);
            assertEquals("ping", ping(connect("localhost", ss, withClientKey())));
            assertEquals(cli, ((X509Certificate[]) r.get())[0]);
        }
    }

    @Test
    void protocolLists() throws Exception {
        String[] modern = { "TLSv1.3", "TLSv1.2" };
        // No context gives the two modern protocols.
        assertArrayEquals(modern, JSSESecureSocketFactory.getEnabledProtocols(false, null));
        // the enabled list goes through the disabled list's "[a, b]" text
        assertArrayEquals(modern, JSSESecureSocketFactory.getEnabledProtocols(false, ctx("jsseEnabledProtocols", "TLSv1.2")));
        try (SSLServerSocket ss = (SSLServerSocket) listen(new JSSESecureSocketFactory(), server("jsseDisabledProtocols", "TLSv1.3"))) {
            List<String> p = Arrays.asList(ss.getEnabledProtocols());
            // jsseDisabledProtocols drops TLSv1.3 from the listener, leaving TLSv1.2 first.
            assertEquals("TLSv1.2", p.get(0));
            assertFalse(p.contains("TLSv1.3"));
        }
    }

    @Test
    void clientCipherPropertyKeepsTheKnownSuite() throws Exception {
        // One known TLS 1.3 suite plus an unknown name; the unknown one must be dropped rather
        // than failing socket setup.
        System.setProperty(JSSESecureSocketFactory.CLIENT_CIPHERS_PROP, "TLS_AES_128_GCM_SHA256,BOGUS");
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server())) {
            serveOnce(ss, sf);
            SSLSocket s = (SSLSocket) connect("localhost", ss, ctx("trustStore", "ts1"));
            // Only the known suite stays enabled, and the ping shows a handshake still succeeds
            // with it.
            assertArrayEquals(new String[] { "TLS_AES_128_GCM_SHA256" }, s.getEnabledCipherSuites());
            assertEquals("ping", ping(s));
        }
    }

    @Test
    void hostnameVerification() throws Exception {
        System.setProperty(HOSTNAME_PROP, "true");
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server())) {
            serveOnce(ss, sf);
            // The IP literal does not match the listener's certificate, and the error names the
            // host that was checked.
            IOException e = assertThrows(IOException.class, () -> connect("127.0.0.1", ss, ctx("trustStore", "ts1")));
            assertTrue(e.getMessage().contains("127.0.0.1"), e.getMessage());
            // Each serveOnce takes a single connection, so the second attempt needs a new one.
            serveOnce(ss, sf);
            assertEquals("ping", ping(connect("localhost", ss, ctx("trustStore", "ts1"))));
        }
    }

    @Test
    void hostnameVerificationInUpperCaseFromTheContext() throws Exception {
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server())) {
            serveOnce(ss, sf);
            // The check is turned on from the context key alone, with "TRUE" in upper case and no
            // system property set.
            assertThrows(IOException.class, () -> connect("127.0.0.1", ss, ctx("trustStore", "ts1", "hostNameVerification", "TRUE")));
        }
    }

    @Test
    void serverKeyForClientAuthOnlyFailsKeyPurposeVerification() throws Exception {
        KeyPair k = rsa();
        // The certificate allows only client authentication, and ts3 trusts it, so the key-purpose
        // check is the only thing that fails.
        X509Certificate c = cert("CN=localhost", k, null, null, -1, 2, Extension.extendedKeyUsage,
                new ExtendedKeyUsage(KeyPurposeId.id_kp_clientAuth));
        keyStore("ks3", "eku", k.getPrivate(), c);
        registerTrustStore("ts3", trustStoreFile("ts3", c));
        System.setProperty(PURPOSE_PROP, "true");
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, ctx("keyStore", "ks3", "alias", "eku", "trustStore", "ts3"))) {
            serveOnce(ss, sf);
            assertThrows(IOException.class, () -> connect("localhost", ss, ctx("trustStore", "ts3")));
        }
    }

    @Test
    void laterCallWithOtherClientCredentialsAuthenticatesWithTheirKey() throws Exception {
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server("clientAuth", "require"))) {
            // The factory is built with cli's credentials, but the second call below passes srv's.
            JSSESecureSocketFactory client = new JSSESecureSocketFactory(withClientKey());
            Future<Object> r = serveOnce(ss, sf);
            ping(client.createSocket("localhost", ss.getLocalPort(), withClientKey()));
            assertEquals(cli, ((X509Certificate[]) r.get())[0]);
            r = serveOnce(ss, sf);
            ping(client.createSocket("localhost", ss.getLocalPort(), ctx("trustStore", "ts1", "clientSecurityCredentials",
                    new ClientSecurityCredentials(null, null, null, new ISKeyAndCert(srvKey.getPrivate(), new X509Certificate[] { srv })))));
            // The listener sees srv, so the credentials of each call are used, not those the
            // factory was built with.
            assertEquals(srv, ((X509Certificate[]) r.get())[0]);
        }
    }

    @Test
    void socketOfACallersContextIsClosedWhenItsHostCheckFails() throws Exception {
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory();
        try (ServerSocket ss = listen(sf, server())) {
            Future<Object> r = serveOnce(ss, sf);
            Values c = ctx("hostNameVerification", "true");
            // An SSLContext built from the listener settings, passed as the caller's own context.
            SSLContext own = new JSSESecureSocketFactory(server()).setupServer();
            // The loopback address fails the hostname check that the context turns on.
            assertThrows(IOException.class, () -> new JSSESecureSocketFactory(c).createSocket(InetAddress.getLoopbackAddress(), ss.getLocalPort(), c, own));
            r.get(10, TimeUnit.SECONDS); // the listener's read ends only when the client closed
        }
    }

    @Test
    void listenerThatFailsItsSetupFreesThePort() throws Exception {
        int port;
        // Binding to port 0 and closing again finds a port that is free now.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // A cipher file that does not exist makes the listener's setup fail after the port was
        // requested.
        System.setProperty(JSSESecureSocketFactory.SERVER_CIPHERS_PROP, dir.resolve("missing-ciphers.txt").toString());
        assertThrows(IOException.class, () -> new JSSESecureSocketFactory().createServerSocket(port, 10, InetAddress.getLoopbackAddress(), server()));
        // Binding the same port succeeds only if the failed listener released it.
        new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close();
    }

    @Test
    void listenerPropertiesKeepAnAliasGivenWithTheDefaultKeystore() throws Exception {
        // Key store ks1 is the default by property, while the context gives only the alias.
        System.setProperty(DEFAULT_KEYSTORE_PROP, "ks1");
        JSSESecureSocketFactory sf = new JSSESecureSocketFactory(ctx("alias", "srv", "trustStore", "ts1"));
        sf.setupServer();
        Values p = sf.getProperties(new Values());
        assertEquals("srv", p.getString("alias"));
        // The alias is kept, and the default key store is not written back as "keyStore".
        assertNull(p.getString("keyStore"));
    }

    @Test
    void tunnelIsClosedWhenTheProxyDoesNotAnswer() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The proxy accepts connections but never answers, so the tunnel request waits until
            // the 300 timeout.
            Values c = ctx("trustStore", "ts1", "timeout", 300, "url", new URL("https://localhost/"), "proxy",
                    new ISProxy(Proxy.Type.HTTP, InetAddress.getLoopbackAddress().getHostAddress(), proxy.getLocalPort(), null, null));
            assertThrows(IOException.class, () -> new JSSESecureSocketFactory(c).createSocket("localhost", 443, c));
            try (Socket in = proxy.accept()) {
                // A 5000 ms read timeout turns a client that never closes into a failure instead
                // of a hang.
                in.setSoTimeout(5000);
                in.getInputStream().readAllBytes(); // reaches the end only when the client closed
            }
        }
    }
}
