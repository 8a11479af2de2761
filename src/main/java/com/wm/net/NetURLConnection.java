/*
 * Drives one HTTP exchange through a loop: connect takes a pooled socket and wraps it in
 * HttpOutputStream and HttpInputStream, sendRequest writes the header and any buffered body, and
 * readResponse reads past interim responses and stores cookies. getInputStream repeats that cycle
 * for a failed socket, a redirect, one Digest answer and a two-round NTLM handshake, then returns
 * the body stream. A chunked body written straight to the socket sets bodyStreamed, which stops
 * every resend. The pool key for client certificates is computed once, at construction.
 */
package com.wm.net;

import com.wm.net.resources.NetExceptionBundle;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Base64;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.zallador.net.IPAddressUtil;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

/**
 * The HTTP/1.1 client engine. It takes its socket from the socket pool, sends the request with
 * its buffered or chunked body, and reads the response: cookies are stored, redirects followed,
 * Digest and NTLM challenges answered, and a request that failed on a reused socket is sent
 * again on a new one.
 */
public class NetURLConnection extends HttpURLConnection
{
    /** Set once the body went to the socket as it was written; it cannot be sent again. */
    private boolean bodyStreamed;
    /**
     * Kept only by setHttpAuth while NTLM is enabled; an NTLM challenge is answered only when
     * ntlmUser is set.
     */
    private String ntlmUser;
    private String ntlmPassword;

    public NetURLConnection(URL u, Values context)
    {
        super(u, context);
        // Computed once, so context changes after construction do not change the pool key.
        certKey = clientKey(context);
    }

    /**
     * The client key and trust settings the context names, so that sockets opened with one are
     * pooled apart from those of another: the credentials' in-memory key, else "keyStore:alias",
     * then "|trustStore|checkCRL|hostNameVerification", as the TLS socket factory reads them;
     * null without any.
     */
    private static String clientKey(Values context)
    {
        ClientSecurityCredentials c = (ClientSecurityCredentials) context.get("clientSecurityCredentials");
        // The trust part is always present; a value that comes back null is written as the text
        // null, so a context naming nothing gives |null|null|null.
        String trust = "|" + (c != null && !Strings.isEmpty(c.getTrustStoreAlias()) ? c.getTrustStoreAlias() : context.getString("trustStore"))
            + "|" + context.getString("checkCRL") + "|" + context.getString("hostNameVerification");
        if (c != null && c.getKeyAndCert() != null) {
            // An in-memory key is told apart by the identity hash of its object, so two credential
            // objects holding equal keys pool apart.
            return "key@" + System.identityHashCode(c.getKeyAndCert()) + trust;
        }
        // Context entries win, keyStore over keyStoreAlias and alias over keyAlias; the
        // credentials fill only what is still empty.
        String keyStore = context.getString("keyStore") != null ? context.getString("keyStore") : context.getString("keyStoreAlias");
        String alias = context.getString("alias") != null ? context.getString("alias") : context.getString("keyAlias");
        if (c != null) {
            keyStore = Strings.isEmpty(keyStore) ? c.getKeystoreAlias() : keyStore;
            alias = Strings.isEmpty(alias) ? c.getKeyAlias() : alias;
        }
        // With keyStore ks and no alias the key starts ks:null; with both empty only the trust
        // part remains, and the all-null trust part maps to null.
        String key = (Strings.isEmpty(keyStore) && Strings.isEmpty(alias) ? "" : keyStore + ":" + alias) + trust;
        return key.equals("|null|null|null") ? null : key;
    }

    public NetURLConnection(URL u)
    {
        super(u);
    }

    public boolean usingProxy()
    {
        return usingProxy;
    }

    public void connect() throws IOException
    {
        connect(false);
    }

    /**
     * Takes a socket to the target, or to the HTTP proxy for plain http, from the pool. A retry
     * always takes a new socket.
     */
    public synchronized void connect(boolean isRetried) throws IOException
    {
        if (connected) {
            return;
        }
        host = url.getHost();
        defaultPort = "https".equalsIgnoreCase(protocol) ? DEF_HTTPS_PORT : DEF_HTTP_PORT;
        port = url.getPort() < 0 ? defaultPort : url.getPort();
        // The host check runs before any socket is taken, and only when the flag is set.
        if (performSSRFcheckOnConnect && !isUrlAllowed(url)) {
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HOST_NOT_ALLOWED, "", new Object[] { host });
        }
        chooseProxy();
        // isRetry is in the context only during the pool call; the finally removes it even when
        // the pool throws.
        if (isRetried) {
            context.put("isRetry", "true");
        }
        try {
            // Plain http through an HTTP proxy takes a socket to the proxy; https, a SOCKS proxy
            // and no proxy ask for the target host and port.
            if (usingProxy && "http".equalsIgnoreCase(protocol)) {
                socketWrapper = socketPoolMgr.getSocketWrapper(proxy.getHostName(), proxy.getPort(), protocol, false, certKey, context);
            } else {
                socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, true, certKey, context);
            }
        } finally {
            if (isRetried) {
                context.remove("isRetry");
            }
        }
        socket = socketWrapper.getSocket();
        outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);
        inputStream = new HttpInputStream(socket.getInputStream(), responseHeader);
        socketWrapper.setSoTimeout(gTimeout);
        connected = true;
    }

    /**
     * The proxy registered under the context's "proxyAlias", else the one of the JVM's proxy
     * properties unless http.nonProxyHosts names the host.
     */
    private void chooseProxy()
    {
        // An alias proxy wins over the system properties, and only it sets proxyInfoGiven.
        proxy = ISProxy.getProxy(proxyAlias);
        proxyInfoGiven = proxy != null;
        // Properties are read per scheme, as https.proxyHost for https; the port defaults to
        // DEF_HTTP_PORT, a non-numeric one throws NumberFormatException, and credentials always
        // come from http.proxyUser and http.proxyPassword.
        String proxyHost = System.getProperty(protocol.toLowerCase() + ".proxyHost");
        if (proxy == null && !Strings.isEmpty(proxyHost) && !isNonProxyHost(host)) {
            String p = System.getProperty(protocol.toLowerCase() + ".proxyPort");
            proxy = new ISProxy(Proxy.Type.HTTP, proxyHost, Strings.isEmpty(p) ? DEF_HTTP_PORT : Integer.parseInt(p.trim()),
                                System.getProperty("http.proxyUser"), System.getProperty("http.proxyPassword"));
        }
        // A SOCKS proxy leaves usingProxy false but still adds the proxy parameters.
        usingProxy = proxy != null && proxy.type() == Proxy.Type.HTTP;
        if (proxy == null) {
            clearProxyParams();
            return;
        }
        addProxyParams();
        // Basic proxy credentials, the Base64 of user:password, go into the request header only
        // for plain http, where the proxy reads that header.
        if (usingProxy && "http".equalsIgnoreCase(protocol) && !Strings.isEmpty(proxy.getUsername())) {
            requestHeader.setField("Proxy-Authorization", Strings.cat("Basic ",
                Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()))));
        }
    }

    private static boolean isNonProxyHost(String host)
    {
        String list = System.getProperty("http.nonProxyHosts");
        if (Strings.isEmpty(list)) {
            return false;
        }
        for (String p : list.split("\\|")) {
            String regex = ("\\Q" + p.trim() + "\\E").replace("*", "\\E.*\\Q");
            if (host.toLowerCase().matches(regex.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public void setHttpAuth(String user, String password)
    {
        // Remembered only if NTLM was enabled before this call; the superclass gets the user and
        // password either way.
        if (isNTLMAuthentication && user != null) {
            ntlmUser = user;
            ntlmPassword = password;
        }
        super.setHttpAuth(user, password);
    }

    /**
     * Sends the request, unless sent, and reads the response; any status gives the body.
     */
    public synchronized InputStream getInputStream() throws IOException
    {
        // Once a response has been read, later calls return the same stream without sending again.
        if (responseHeader != null) {
            return inputStream;
        }
        int redirects = 0;
        int retries = 0;
        boolean digestAnswered = false;
        int ntlmStep = 0;
        while (true) {
            try {
                connect(false);
                sendRequest();
                readResponse();
            } catch (IOException e) {
                // Retried on a new socket at most maxRetries times, and never after the body was
                // streamed, since those bytes cannot be sent again; any other failure closes and
                // rethrows.
                if (retries < maxRetries && !bodyStreamed && shouldRetry(e)) {
                    retries++;
                    close();
                    connect(true);
                    continue;
                }
                close();
                throw e;
            }
            int code = getResponseCode();
            String location = responseHeader.getFieldValue("Location");
            if (followRedirect && location != null && redirects < maxRedirects && !bodyStreamed
                && (code == 301 || code == 302 || code == 303 || code == 307 || code == 308)) {
                redirects++;
                redirect(new URL(url, location), code);
                continue;
            }
            if (code == HTTP_UNAUTHORIZED && !bodyStreamed) {
                String digest = challenge("Digest");
                String ntlm = challenge("NTLM");
                // Digest is answered once per call; a second 401 goes back to the caller.
                if (isDigestAuthentication && digest != null && !digestAnswered) {
                    digestAnswered = true;
                    setDigestScheme(new DigestAuthScheme(digest, digestUser, digestPassword, getRequestMethod(), target()));
                    requestHeader.clearField("Authorization");
                    setHttpAuth(digestUser, digestPassword);
                    notifyAuth("Digest", digestUser);
                    reconnect();
                    continue;
                }
                // The first round sends the negotiate message, the second answers the server's
                // challenge; a 401 after the second round is returned.
                if (isNTLMAuthentication && ntlm != null && ntlmUser != null && ntlmStep < 2) {
                    ntlmStep++;
                    if (ntlmStep == 1) {
                        setNTLMCredentials(ntlmUser, ntlmPassword);
                        ntlmAuthorization(new Type1Message(Type1Message.getDefaultFlags(),
                            ntlmCredentials.getDomain(), ntlmCredentials.getWorkstation()).toByteArray());
                        requestHeader.setField("Connection", "keep-alive");
                        reconnect();
                    } else {
                        // challenge guarantees an NTLM prefix, so cutting four characters leaves
                        // the Base64 data; a bare NTLM ends the handshake with this 401.
                        String data = ntlm.substring(4).trim();
                        if (data.isEmpty()) {
                            return inputStream;
                        }
                        // Malformed Base64 makes the decoder throw IllegalArgumentException, which
                        // this loop does not catch.
                        Type2Message type2 = new Type2Message(java.util.Base64.getDecoder().decode(data));
                        ntlmAuthorization(new Type3Message(type2, ntlmCredentials.getPassword(), ntlmCredentials.getDomain(),
                            ntlmCredentials.getUsername(), ntlmCredentials.getWorkstation(),
                            Type3Message.getDefaultFlags(type2)).toByteArray());
                        // the third message goes on the socket that carried the first
                        Streams.readFully(inputStream);
                        // The 401 body is drained and the stream reset so the next header is read
                        // from the same socket, which connect(false) keeps since it is still
                        // connected.
                        inputStream.resetStreams();
                        responseHeader = null;
                    }
                    notifyAuth("NTLM", ntlmUser);
                    continue;
                }
            }
            return inputStream;
        }
    }

    /** The request target of the URL: its path and query. */
    private String target()
    {
        return url.getPath().isEmpty() ? "/" + url.getFile() : url.getFile();
    }

    /** The first WWW-Authenticate value of the scheme, or null. */
    private String challenge(String scheme)
    {
        for (String v : responseHeader.getFieldValues("WWW-Authenticate")) {
            // Case is ignored, and the scheme must end the value or be followed by a space, so
            // NTLMv2 does not count as NTLM.
            if (v.regionMatches(true, 0, scheme, 0, scheme.length())
                && (v.length() == scheme.length() || v.charAt(scheme.length()) == ' ')) {
                return v;
            }
        }
        return null;
    }

    private void ntlmAuthorization(byte[] message)
    {
        requestHeader.setField("Authorization", "NTLM " + java.util.Base64.getEncoder().encodeToString(message));
    }

    private void notifyAuth(String scheme, String user)
    {
        HttpAuthListener l = getAuthListener();
        if (l != null) {
            l.authenticating(url, scheme, user);
        }
    }

    /** Gives the socket back (or closes it) and forgets the response, to send the request again. */
    private void reconnect()
    {
        disconnect();
        close();
        responseHeader = null;
    }

    /**
     * Moves to the redirect target. A 303, and a POST answered with 301 or 302, become a GET
     * without a body.
     */
    private void redirect(URL target, int code) throws IOException
    {
        // Checked under its own flag; a refused target closes the connection before throwing.
        if (performSSRFcheckOnRedirect && !isUrlAllowed(target)) {
            close();
            throw new NetException(NetExceptionBundle.class, NetExceptionBundle.HOST_NOT_ALLOWED, "", new Object[] { target.getHost() });
        }
        reconnect();
        // 307 and 308 keep method and body; 303 always becomes GET, as does POST with 301 or 302,
        // dropping the buffered body and its Content-Length.
        if (code == 303 || ((code == 301 || code == 302) && "POST".equals(getRequestMethod()))) {
            method = "GET";
            postOutput = null;
            outputOpen = false;
            requestHeader.clearField("Content-Length");
        }
        url = target;
        protocol = url.getProtocol();
        requestHeader.setURL(url);
        // The port appears in Host only when the URL names one.
        requestHeader.setField("Host", url.getPort() > 0 ? IPAddressUtil.concatHostAndPortString(url.getHost(), url.getPort()) : url.getHost());
    }

    private void sendRequest() throws IOException
    {
        // A chunked body without a buffer already went to the socket as written; closing sends the
        // final zero chunk.
        if (outputOpen && postOutput == null && requestHeader.isChunked()) {
            // the body went out as it was written: end it
            bodyStreamed = true;
            outputStream.close();
            return;
        }
        // The method's index in reqStrType: GET gives 1, PATCH 8, and a method not listed gives
        // -1.
        int type = outputOpen ? requestHeader.getRequestType() : java.util.Arrays.asList(HttpHeader.reqStrType).indexOf(getRequestMethod());
        requestHeader.clearField("Cookie");
        genQuery(type);
        // setHeader marks the header unsent, so a reused output stream writes it again.
        outputStream.setHeader(requestHeader);
        if (postOutput != null) {
            // The buffer keeps the body, so a retry, redirect or auth round can send it again.
            postOutput.send(outputStream);
        } else {
            requestHeader.write(outputStream);
        }
        outputStream.flush();
    }

    private void readResponse() throws IOException
    {
        HttpHeader h;
        // Interim 1xx responses other than 101 are skipped: after 100 Continue then 200, the 200
        // is kept.
        do {
            inputStream.resetStreams();
            h = new HttpHeader(2);
            // Copied so that a response to HEAD, type 3, gets no body.
            h.setRequestType(requestHeader.getRequestType());
            h.read(inputStream);
        } while (h.getResponseCode() / 100 == 1 && h.getResponseCode() != 101);
        responseHeader = h;
        proxyConClosed = usingProxy && "close".equalsIgnoreCase(h.getFieldValue("Proxy-Connection"));
        for (String setCookie : h.getFieldValues("Set-Cookie")) {
            Vector<HttpCookie> parsed = HttpCookie.parse(setCookie);
            for (HttpCookie c : parsed) {
                // Each cookie is tagged with this connection's client id before being merged into
                // the list for the host.
                c.clientId = getClientId();
            }
            updateCookieList(cookies, parsed, host);
        }
    }
}
