package com.wm.ext.jsse;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

/**
 * Host name and key purpose checks on a TLS peer's certificate. With mode "log" a failed check
 * is logged as a warning.
 */
public class EntrustUtils {
	private static final String ANY_EXTENDED_KEY_USAGE = "2.5.29.37.0";
	private static final String SERVER_AUTH = "1.3.6.1.5.5.7.3.1";
	private static final int SAN_DNS = 2;
	private static final int SAN_IP = 7;

	/** True when the leaf certificate has no extended key usage, anyExtendedKeyUsage or serverAuth. */
	public static boolean verifyExtendedKeyPurpose(Certificate[] chain, String mode) throws CertificateException {
		List<String> usages = ((X509Certificate) chain[0]).getExtendedKeyUsage();
		boolean ok = usages == null || usages.contains(ANY_EXTENDED_KEY_USAGE) || usages.contains(SERVER_AUTH);
		if (!ok && "log".equals(mode)) {
			JournalLogger.logWarning(Debug2.LOG_MSG, Debug2.FAC_SSL, "The peer certificate's extended key usage " + usages + " does not allow server authentication");
		}
		return ok;
	}

	/**
	 * Matches the host against the peer certificate: an IP address against the iPAddress names,
	 * a host name against the dNSName names, where a leading "*." stands for one label; the
	 * subject's common name counts only when the certificate has no dNSName.
	 */
	public static HostnameVerifier getEntrusthostnameverifier() {
		return (host, session) -> {
			try {
				return matches(host, (X509Certificate) session.getPeerCertificates()[0]);
			} catch (SSLPeerUnverifiedException | CertificateParsingException e) {
				return false;
			}
		};
	}

	public static boolean verifyHostName(String host, SSLSocket socket, String mode) {
		boolean ok = getEntrusthostnameverifier().verify(host, socket.getSession());
		if (!ok && "log".equals(mode)) {
			JournalLogger.logWarning(Debug2.LOG_MSG, Debug2.FAC_SSL, "The peer certificate does not match the host " + host);
		}
		return ok;
	}

	private static boolean matches(String host, X509Certificate cert) throws CertificateParsingException {
		String name = host.startsWith("[") && host.endsWith("]") ? host.substring(1, host.length() - 1) : host;
		InetAddress ip = ipLiteral(name);
		boolean hasDns = false;
		Collection<List<?>> sans = cert.getSubjectAlternativeNames();
		if (sans != null) {
			for (List<?> san : sans) {
				int type = (Integer) san.get(0);
				if (type == SAN_DNS) {
					hasDns = true;
					if (ip == null && dnsMatches(name, (String) san.get(1))) {
						return true;
					}
				} else if (type == SAN_IP && ip != null && ip.equals(ipLiteral((String) san.get(1)))) {
					return true;
				}
			}
		}
		return !hasDns && dnsMatches(name, commonName(cert));
	}

	private static boolean dnsMatches(String host, String pattern) {
		if (pattern == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		pattern = pattern.toLowerCase(Locale.ROOT);
		if (pattern.startsWith("*.")) {
			int dot = host.indexOf('.');
			return dot > 0 && host.substring(dot).equals(pattern.substring(1));
		}
		return host.equals(pattern);
	}

	/** The address of an IPv4 or IPv6 literal, else null; no name is looked up. */
	private static InetAddress ipLiteral(String s) {
		if (!s.matches("[0-9.]+") && s.indexOf(':') < 0) {
			return null;
		}
		try {
			return InetAddress.getByName(s);
		} catch (UnknownHostException e) {
			return null;
		}
	}

	private static String commonName(X509Certificate cert) {
		try {
			for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					return rdn.getValue().toString();
				}
			}
		} catch (InvalidNameException e) {
			// no common name
		}
		return null;
	}
}
