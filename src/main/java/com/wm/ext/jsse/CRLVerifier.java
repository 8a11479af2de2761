/*
 * Decides whether an X.509 certificate has been revoked. The distribution point URIs are read from
 * the certificate's extension, each one is downloaded as a CRL, and each CRL's issuer is compared
 * with the certificate's before its revocation list is checked. The first URI that fails stops the
 * check: revocation throws CertificateException, while decoding, download and issuer failures
 * throw ServiceException.
 */
package com.wm.ext.jsse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1IA5String;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import com.wm.app.b2b.client.ServiceException;

/**
 * Checks a certificate against the CRLs of its CRL Distribution Points extension, fetched over
 * HTTP.
 */
public class CRLVerifier {
	/**
	 * In milliseconds, used for both the connect and the read timeout of every fetch.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Throws CertificateException when a CRL of the certificate's issuer lists it as revoked, and
	 * ServiceException when a CRL cannot be had. A certificate without the extension passes.
	 */
	public void verifyCertificateCRLs(X509Certificate cert) throws CertificateException, ServiceException {
		for (String url : getCrlDistributionPoints(cert)) {
			X509CRL crl = fetchCRL(url);
			// A CRL whose issuer name differs from the certificate's cannot speak for it, so the
			// check fails instead of passing.
			if (!crl.getIssuerX500Principal().equals(cert.getIssuerX500Principal())) {
				throw new ServiceException("The CRL at " + url + " is not issued by " + cert.getIssuerX500Principal());
			}
			if (crl.isRevoked(cert)) {
				throw new CertificateException("The certificate " + cert.getSubjectX500Principal()
						+ " is revoked by the CRL at " + url);
			}
		}
	}

	/** The http and https URIs of the certificate's distribution points. */
	private static List<String> getCrlDistributionPoints(X509Certificate cert) throws ServiceException {
		List<String> urls = new ArrayList<>();
		// getExtensionValue returns the extension wrapped in a DER OCTET STRING, hence the
		// getOctets unwrap before parsing.
		byte[] ext = cert.getExtensionValue(Extension.cRLDistributionPoints.getId());
		if (ext == null) {
			return urls;
		}
		try {
			CRLDistPoint points = CRLDistPoint.getInstance(ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
			for (DistributionPoint point : points.getDistributionPoints()) {
				DistributionPointName name = point.getDistributionPoint();
				// Only full names carry URIs; a point named relative to the CRL issuer is skipped.
				if (name == null || name.getType() != DistributionPointName.FULL_NAME) {
					continue;
				}
				for (GeneralName g : GeneralNames.getInstance(name.getName()).getNames()) {
					if (g.getTagNo() == GeneralName.uniformResourceIdentifier) {
						String uri = ASN1IA5String.getInstance(g.getName()).getString();
						if (uri.toLowerCase().startsWith("http")) {
							urls.add(uri);
						}
					}
				}
			}
		} catch (IOException | RuntimeException e) {
			// RuntimeException is caught as well because the ASN.1 getInstance calls throw
			// unchecked exceptions on input of the wrong shape.
			throw new ServiceException("Cannot read the CRL Distribution Points of " + cert.getSubjectX500Principal(), e);
		}
		return urls;
	}

	private static X509CRL fetchCRL(String url) throws ServiceException {
		try {
			URLConnection c = new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			try (InputStream in = c.getInputStream()) {
				// The cast needs the stream to hold an X.509 CRL; any failure here, the cast
				// included, becomes a ServiceException that names the URL.
				return (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
			}
		} catch (Exception e) {
			throw new ServiceException("Cannot get the CRL at " + url, e);
		}
	}
}
