/*
 * Helpers around JSSE sockets and certificates: a cached check for an OpenJSSE security provider,
 * conversion of legacy javax.security.cert or generic certificates into
 * java.security.cert.X509Certificate, and post-handshake checks on a client socket.
 * extendedCertificateValidations runs hostname verification first and extended key purpose
 * verification second, each switched by an argument or server property, where "true" fails with an
 * IOException and "log" runs the check without failing here.
 */
package com.wm.ext.jsse;

import com.wm.net.NetException;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.util.Config;
import com.wm.util.text.Strings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.CertificateEncodingException;

public class JSSEUtils
{
    /**
     * Cached detection result; only meaningful once isInit is set.
     */
    private static boolean isOpenJSSE = false;
	private static boolean isInit = false;
	
    private static synchronized void init()
	{
		// Re-checked under the lock because isOpenJSSE tests isInit without it.
		if (isInit) return;
		
		isOpenJSSE = false;
		Provider providers[] = Security.getProviders();
		for (Provider element : providers)
		{
			// Case-insensitive prefix match; any one matching provider sets the flag. Providers
			// registered after the first call are never seen.
			if (element.getName().toLowerCase().startsWith("openjsse"))
			{
				isOpenJSSE = true;
			}
		}
		isInit = true;
	}

	public static boolean isOpenJSSE()
	{
		// Unsynchronized fast path; after the first call no lock is taken.
		if (!isInit) init();
		return isOpenJSSE;
	}


    @Deprecated(forRemoval = true)
    public static X509Certificate[] convert(
            javax.security.cert.X509Certificate[] javaxcerts) {
        // Output has the same length as the input; entries whose conversion fails are null.
        X509Certificate[] javacerts =
                new X509Certificate[javaxcerts.length];
        for (int i = 0; i < javacerts.length; i++) {
            javacerts[i] = convertCert(javaxcerts[i]);
        }
        return javacerts;
    }

    private static X509Certificate convertCert(
            javax.security.cert.X509Certificate cert) {
        try {
            // Converts by re-parsing the certificate's encoded bytes with an X.509
            // CertificateFactory.
            byte[] encoded = cert.getEncoded();
            ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
            CertificateFactory cf =
                    CertificateFactory.getInstance("X.509");
            return (X509Certificate) cf.generateCertificate(bis);
        }
        catch (CertificateEncodingException | CertificateException e) {
            // a certificate that cannot be converted yields null
        }
        return null;
    }

    public static void extendedCertificateValidations(
            Socket socket, String host, String hostNameVerification) throws IOException, CertificateException {
        // Hostname verification
        if (Strings.isEmpty(hostNameVerification)) {
            // An empty argument defers to the server property, defaulting to "false"; only the
            // exact lowercase values "true" and "log" enable the check.
            String checkHostName = Config.getProperty("false", "watt.net.ssl.client.hostnameverification");
            if ("true".equals(checkHostName) || "log".equals(checkHostName)) {
                hostNameVerification(socket, host, checkHostName);
            }
        }else if("true".equalsIgnoreCase(hostNameVerification)){
            // An explicit "true", in any case, forces a strict check; any other non-empty
            // argument, including "log", skips hostname verification.
            hostNameVerification(socket, host, "true");
        }

        // Extended Key Purpose Verification
        String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification");
        // Same "true"/"log" rule as the property above, with no per-call override.
        if ("true".equals(checkExtendedKeyPurpose) || "log".equals(checkExtendedKeyPurpose)) {
            Certificate certs[] = null;
            SSLSocket sslsock = (SSLSocket) socket;
            // Throws SSLPeerUnverifiedException if the peer was not authenticated.
            certs = sslsock.getSession().getPeerCertificates();
            boolean isCertsEmpty = certs == null || certs.length == 0 || certs[0] == null;
            // With no usable leaf certificate the purpose check is short-circuited; either failure
            // throws only in "true" mode, while "log" passes.
            if ((isCertsEmpty || !EntrustUtils.verifyExtendedKeyPurpose(certs, checkExtendedKeyPurpose)) && "true".equals(checkExtendedKeyPurpose)) {
                final NetException ae = new NetException(ServerListenerExceptionBundle_en.class,
                        ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED, null);
                throw new IOException(ae.getMessage());
            }
        }
    }

    private static void hostNameVerification(Socket socket, String host, String hostNameVerification) throws IOException, CertificateException {
        // Hostname verification
        if (socket instanceof SSLSocket sslsock) {
            // JSSE sockets
            SSLSession sslsession = sslsock.getSession();
            // A failed match builds the message arguments: the peer's subject name and the
            // expected host.
            if (!EntrustUtils.getEntrusthostnameverifier().verify(host, sslsession)) {
                java.security.cert.Certificate certs[] = sslsession.getPeerCertificates();
                String subjectDN = ((X509Certificate)certs[0]).getSubjectDN().toString();
                int cnEnd = subjectDN.indexOf(",");
                // Assumes the DN starts with a three-character prefix such as "CN=": "CN=alpha,
                // O=beta" gives "alpha", and a DN without a comma keeps everything after the
                // prefix.
                Object args[] = {subjectDN.substring(3, cnEnd < 0 ? subjectDN.length() : cnEnd), host};
                // In "log" mode a mismatch returns normally.
                if ("true".equals(hostNameVerification)) {
                    final NetException ae = new NetException(ServerListenerExceptionBundle_en.class,
                            ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
                    throw new IOException(ae.getMessage());
                }
            }
        } else {
            //JDK sockets
            if (!EntrustUtils.verifyHostName(host, (SSLSocket) socket, hostNameVerification)) {
                Object args[] = {getPeerCertificateCN((SSLSocket) socket), host};
                if ("true".equals(hostNameVerification)) {
                    final NetException ae = new NetException(ServerListenerExceptionBundle_en.class,
                            ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
                    throw new IOException(ae.getMessage());
                }
            }
        }
    }
    private static String getPeerCertificateCN(SSLSocket socket) throws CertificateException, SSLPeerUnverifiedException {
        // Only the leaf certificate, at index 0, is examined.
        X509Certificate[] certs = convertCertToX509(socket.getSession().getPeerCertificates());
        try {
            LdapName ldapDN = new LdapName(certs[0].getSubjectX500Principal().getName());
            // LdapName lists RDNs from the rightmost one, so with several CN attributes the one
            // last in the DN string is returned; none, or an unparsable name, gives "".
            for (Rdn rdn : ldapDN.getRdns()) {
                if("CN".equals(rdn.getType())){
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            return "";
        }
        return "";
    }

    public static X509Certificate[] convertCertToX509(Certificate[] certificates) throws CertificateException {
        // An empty input gives an empty array; any certificate that does not parse as X.509 throws
        // CertificateException.
        X509Certificate[] x509Certificates = new X509Certificate[certificates.length];
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < x509Certificates.length; i++) {
            ByteArrayInputStream bis = new ByteArrayInputStream(certificates[i].getEncoded());
            x509Certificates[i] = (X509Certificate)cf.generateCertificate(bis);
        }
        return x509Certificates;
    }



}
