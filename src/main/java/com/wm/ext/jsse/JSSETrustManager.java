/*
 * Decides whether a peer's X.509 chain is accepted in a TLS handshake. A configured trust manager
 * does the path check; on top of it every certificate's validity dates are checked and, for server
 * chains when CRL checking was enabled at construction, each certificate's CRLs are checked. With
 * no trust manager configured, server chains fall back to a JVM default trust manager (the
 * injected one, else a freshly built platform one) if trust-by-default is on, while client chains
 * are refused. Expiry failures can be tolerated through a flag read once at construction.
 */
package com.wm.ext.jsse;

import com.wm.app.b2b.client.ServiceException;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Verifies a certificate chain against a root CA using the default Java Truststore as well as a Truststore providers.
 * watt.security.cert.wmChainVerifier.trustByDefault: watt property to set trust by default value.
 */
public class JSSETrustManager implements X509TrustManager {

    static final String ALLOW_EXPIRED_CHAINS_PROP =
            "watt.security.ssl.ignoreExpiredChains";
    static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT = false;
    static final String TRUST_BY_DEFAULT_PROP = "watt.security.cert.wmChainVerifier.trustByDefault";
    static final boolean TRUST_BY_DEFAULT_DEFAULT = true;

    /**
     * Trust manager that does the path checks; null means no truststore is configured, which
     * switches every check method onto its fallback branch. Replaced by reload.
     */
    private X509TrustManager defaultTrustManager = null;
    /**
     * Fallback used only while defaultTrustManager is null; when it is unset, a platform default
     * is built on each use instead.
     */
    private X509TrustManager jvmDefaultTrustManager = null;
    /**
     * Only the case-insensitive value "true" turns on CRL checks, and crlVerifier is created only
     * in that case, so checkCRL can rely on it being non-null.
     */
    private String checkCRL = "";
    private CRLVerifier crlVerifier;

    protected boolean _allowExpiredChains;
    protected boolean _trustByDefault;

    public JSSETrustManager(X509TrustManager defaultTrustManager){
        this.defaultTrustManager = defaultTrustManager;
        // With no Config value the flag is false; otherwise it comes from Boolean.getBoolean,
        // which reads the JVM system property of that name, not the Config value.
        this._allowExpiredChains = Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP) == null ? false : Boolean.getBoolean(ALLOW_EXPIRED_CHAINS_PROP);
        // Same pattern as above, except that an unset Config value gives true.
        this._trustByDefault = Config.getProperty(TRUST_BY_DEFAULT_PROP) == null ? true : Boolean.getBoolean(TRUST_BY_DEFAULT_PROP);
    }

    public JSSETrustManager(X509TrustManager defaultTrustManager, String checkCRL){
        this(defaultTrustManager);
        this.checkCRL = checkCRL;
        if ("true".equalsIgnoreCase(checkCRL)) {
            crlVerifier = new CRLVerifier();
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        // Client chains have no JVM-default fallback, unlike checkServerTrusted.
        if (defaultTrustManager == null) {
            throw new CertificateException("No Truststore configured");
        }
        // Validity dates are checked only after the path check passes. CertificateExpiredException
        // is a subclass of CertificateException, so its catch must come first or the direct expiry
        // case would fall into the unwrapping catch.
        try{
            defaultTrustManager.checkClientTrusted(certs, authType);
            checkValidity(certs);
        }catch(CertificateExpiredException cee){
            // if allow expired is turned on dont throw the exception
            if (!_allowExpiredChains) {
                throw cee;
            }
        }catch (CertificateException ce) {
            //unwrap CertificateException to CertPathValidatorException to get the cause to check if it is a CertificateExpiredException
            Throwable t = ce.getCause();
            // Tolerated only when the nesting is exactly CertificateException, then
            // CertPathValidatorException, then CertificateExpiredException, and the flag is on;
            // any other shape, such as a not-yet-valid chain, is rethrown.
            if(!(t instanceof CertPathValidatorException)){
                throw ce;
            }
            t = t.getCause();
            if(!(t instanceof CertificateExpiredException)){
                throw ce;
            }
            if (!_allowExpiredChains) {
                throw ce;
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        if(defaultTrustManager == null){
            // Trust-by-default checks against the JVM's default CAs. Other CertificateExceptions
            // from this branch are not caught and fail the handshake.
            if (_trustByDefault) {
                X509TrustManager tm = jvmDefaultTrustManager != null ? jvmDefaultTrustManager : platformDefaultTrustManager();
                try {
                    tm.checkServerTrusted(certs, authType);
                    checkValidity(certs);
                    // CRLs are checked only after path and dates pass; a tolerated expiry skips
                    // the CRL check entirely.
                    checkCRL(certs);
                } catch (CertificateExpiredException certificateExpiredException) {
                    if (!_allowExpiredChains) {
                        throw certificateExpiredException;
                    }
                } catch (ServiceException e) {
                    // A ServiceException from the CRL check is only logged, so the chain is still
                    // accepted.
                    JournalLogger.logError(Debug2.LOG_EXCEPTION, Debug2.FAC_SSL, e.getMessage());
                }
                return;
            }
            else
                throw new CertificateException("No Truststore configured");

        } else { // start verification

            try{
                // Same order as the fallback branch: path, then dates, then CRLs.
                defaultTrustManager.checkServerTrusted(certs, authType);
                checkValidity(certs);
                checkCRL (certs);
            } catch(CertificateExpiredException certificateExpiredException){
                // if allow expired is turned on dont throw the exception
                if(!_allowExpiredChains){
                    throw certificateExpiredException;
                }
            } catch (CertificateException certificateException) {
                // the JDK reports an expired CA-issued chain as a CertificateException whose
                // cause's cause is the CertificateExpiredException
                Throwable t = certificateException.getCause();
                // Example: a chain whose intermediate expired yesterday, with the flag on, matches
                // all three tests and is accepted silently; with the flag off it is rethrown.
                if (!(t instanceof CertPathValidatorException) || !(t.getCause() instanceof CertificateExpiredException)
                        || !_allowExpiredChains) {
                    throw certificateException;
                }
            } catch (ServiceException e) {
                // do not fail, just log the failure
                   JournalLogger.logError(Debug2.LOG_EXCEPTION, Debug2.FAC_SSL, e.getMessage());
            }

        }
    }
    
    /**
     * Runs only for server chains and only when CRL checking was enabled at construction; a null
     * array skips it.
     */
    private void checkCRL(X509Certificate[] certs)throws CertificateException,ServiceException {
        // If the crl check is enabled
        if ("true".equalsIgnoreCase(checkCRL) && certs != null) {
            // self-signed certificate cannot distribute CRLs,
            // so a lone self-signed certificate is rejected
                if (certs.length == 1 && isSelfSigned(certs[0])) {
                    // One certificate whose subject equals its issuer has no CA to publish a CRL,
                    // so it is rejected outright.
                    throw new CertificateException("Self-signed certificate rejected");
                }
                for (X509Certificate certificate : certs) {
                    // Every certificate in the chain, the root included, goes through the
                    // verifier; the first failure stops the loop.
                    crlVerifier.verifyCertificateCRLs(certificate);
                }
        }
    }

    private static X509TrustManager platformDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the JDK's default truststore.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps lookup or init failures so callers see only CertificateException.
            throw new CertificateException(e);
        }
        throw new CertificateException("No Truststore configured");
    }

    private boolean isSelfSigned(X509Certificate certificate) {
        // Compares names only; no signature is checked, so any certificate naming itself as issuer
        // counts.
        return certificate.getSubjectDN().equals(certificate.getIssuerDN());
    }


    @Override
    public X509Certificate[] getAcceptedIssuers(){
        if (defaultTrustManager == null) {
            try {
                return (jvmDefaultTrustManager != null ? jvmDefaultTrustManager : platformDefaultTrustManager()).getAcceptedIssuers();
            } catch (CertificateException e) {
                // A failure to build the platform manager yields an empty issuer list instead of
                // an exception.
                return new X509Certificate[0];
            }
        }
        else
            return defaultTrustManager.getAcceptedIssuers();
    }

    public void reload(X509TrustManager tm) {
        // Takes effect on the next check; passing null switches to the no-truststore behaviour.
        this.defaultTrustManager = tm;
    }

    private void checkValidity (X509Certificate[] certs)throws CertificateExpiredException, CertificateNotYetValidException{
        if(certs != null){
            for(X509Certificate cert : certs){
                // Checks against the current time; the first expired or not-yet-valid certificate
                // throws.
                cert.checkValidity();
            }
        }
    }

    /**
     * Get the JVM default trust manager
     */
    public X509TrustManager getJvmDefaultTrustManager() {
        return jvmDefaultTrustManager;
    }
    /**
     * Sets the JVM default trust manager
     */
    public void setJvmDefaultTrustManager(X509TrustManager jvmDefaultTrustManager) {
        this.jvmDefaultTrustManager = jvmDefaultTrustManager;
    }


}
