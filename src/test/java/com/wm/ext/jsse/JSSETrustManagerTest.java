/*
 * Checks JSSETrustManager as a wrapper around standard trust managers built from in-memory trust
 * stores. The certificates come from the Pki helpers plus a test CA created once. Tests cover the
 * property that lets expired chains pass, a manager with no trust store, and CRL checking against
 * a loopback HTTP server that serves a CRL signed by the CA. The property is cleared after each
 * test.
 */
package com.wm.ext.jsse;

import static com.wm.ext.jsse.Pki.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Date;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JSSETrustManagerTest {
    static KeyPair caKey;
    static X509Certificate ca;

    @BeforeAll
    static void keys() throws Exception {
        setup();
        caKey = rsa();
        // A CA certificate (basic constraints true) that later issues leaves and signs the CRL.
        ca = cert("CN=Test CA", caKey, null, null, -1, 2, Extension.basicConstraints, new BasicConstraints(true));
    }

    @AfterEach
    void clear() {
        // The expired-chain property is global, so it must not reach the other tests.
        System.clearProperty(JSSETrustManager.ALLOW_EXPIRED_CHAINS_PROP);
    }

    static X509TrustManager trusting(X509Certificate... certs) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store to fill in memory.
        ks.load(null, null);
        for (X509Certificate c : certs) {
            // Each alias is the subject name, so two certificates with the same subject would
            // replace each other.
            ks.setCertificateEntry(c.getSubjectX500Principal().getName(), c);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        // The factory for the default algorithm returns one trust manager, which is taken as the
        // X509 one.
        return (X509TrustManager) tmf.getTrustManagers()[0];
    }

    @Test
    void expiredSelfSignedPassesOnlyWhenExpiredChainsAreIgnored() throws Exception {
        // Validity bounds -3 and -1 make this certificate already expired.
        X509Certificate old = cert("CN=old", cliKey, null, null, -3, -1, null, null);
        X509TrustManager tm = trusting(old);
        X509Certificate[] chain = { old };
        // Without the property, expiry is reported as its own exception type.
        assertThrows(CertificateExpiredException.class, () -> new JSSETrustManager(tm).checkServerTrusted(chain, "RSA"));
        System.setProperty(JSSETrustManager.ALLOW_EXPIRED_CHAINS_PROP, "true");
        // A new manager is built after the property is set, so the test does not rely on a change
        // being seen by an existing one.
        new JSSETrustManager(tm).checkServerTrusted(chain, "RSA");
    }

    @Test
    void expiredCaIssuedServerChainPassesWhenExpiredChainsAreIgnored() throws Exception {
        X509Certificate leaf = cert("CN=leaf", cliKey, ca, caKey.getPrivate(), -3, -1, null, null);
        X509TrustManager tm = trusting(ca);
        X509Certificate[] chain = { leaf, ca };
        // Only the broader CertificateException is asserted for the expired leaf under a trusted
        // CA.
        assertThrows(CertificateException.class, () -> new JSSETrustManager(tm).checkServerTrusted(chain, "RSA"));
        System.setProperty(JSSETrustManager.ALLOW_EXPIRED_CHAINS_PROP, "true");
        new JSSETrustManager(tm).checkServerTrusted(chain, "RSA");
    }

    @Test
    void withoutATruststoreAClientIsRefusedAndTheDefaultIssuersAreNamed() {
        JSSETrustManager tm = new JSSETrustManager(null);
        // With no trust manager, a client chain is refused rather than accepted.
        assertThrows(CertificateException.class, () -> tm.checkClientTrusted(new X509Certificate[] { cli }, "RSA"));
        // The manager still names issuers from a default source, not an empty list.
        assertTrue(tm.getAcceptedIssuers().length > 0);
    }

    @Test
    void crlCheckRejectsARevokedLeafAndALoneSelfSignedCertificate() throws Exception {
        HttpServer crlServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try {
            // The URL uses the port the server actually got, because port 0 picks a free one.
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + crlServer.getAddress().getPort() + "/ca.crl";
            CRLDistPoint cdp = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(new DistributionPointName(
                    new GeneralNames(new GeneralName(GeneralName.uniformResourceIdentifier, url))), null, null) });
            X509Certificate revoked = cert("CN=revoked", cliKey, ca, caKey.getPrivate(), -1, 2, Extension.cRLDistributionPoints, cdp);
            X509Certificate good = cert("CN=good", cliKey, ca, caKey.getPrivate(), -1, 2, Extension.cRLDistributionPoints, cdp);
            // The CRL issuer must be the CA's subject for the CRL to match the leaves.
            X509v2CRLBuilder crl = new X509v2CRLBuilder(X500Name.getInstance(ca.getSubjectX500Principal().getEncoded()), new Date());
            crl.addCRLEntry(revoked.getSerialNumber(), new Date(), CRLReason.keyCompromise);
            crl.addCRLEntry(BigInteger.ONE, new Date(), CRLReason.keyCompromise);
            // Signed with the CA key, so the CRL verifies against the trusted CA.
            byte[] der = crl.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey.getPrivate())).getEncoded();
            crlServer.createContext("/ca.crl", ex -> {
                // The exact length is sent so the client reads the whole DER CRL.
                ex.sendResponseHeaders(200, der.length);
                ex.getResponseBody().write(der);
                ex.close();
            });
            crlServer.start();

            // "true" turns on the CRL check; the store trusts both ca and srv.
            JSSETrustManager tm = new JSSETrustManager(trusting(ca, srv), "true");
            CertificateException e = assertThrows(CertificateException.class,
                    () -> tm.checkServerTrusted(new X509Certificate[] { revoked, ca }, "RSA"));
            assertTrue(e.getMessage().contains("revoked"), e.getMessage());
            // The good leaf from the same CA passes, so the check rejects only serials listed in
            // the CRL.
            tm.checkServerTrusted(new X509Certificate[] { good, ca }, "RSA");
            JSSETrustManager byDefault = new JSSETrustManager(null, "true");
            // With no own trust store, the JVM default set here is used, and the CRL check still
            // applies.
            byDefault.setJvmDefaultTrustManager(trusting(ca));
            assertThrows(CertificateException.class, () -> byDefault.checkServerTrusted(new X509Certificate[] { revoked, ca }, "RSA"));
            e = assertThrows(CertificateException.class, () -> tm.checkServerTrusted(new X509Certificate[] { srv }, "RSA"));
            // srv is in the trust store, but alone under the CRL check it is refused with this
            // exact message.
            assertEquals("Self-signed certificate rejected", e.getMessage());
        } finally {
            // Delay 0 stops the server at once, even when an assertion failed.
            crlServer.stop(0);
        }
    }
}
