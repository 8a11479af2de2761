/*
 * Parses a Digest challenge's parameters once, in the constructor, into a map keyed by lowercase
 * name; each getAuthHeader call then builds an Authorization value with MD5, from HA1 (user,
 * realm, password), HA2 (method, uri) and the nonce. When the challenge lists qop auth, every call
 * raises nonceCount and draws a fresh cnonce, so each call gives a new nc.
 */
package com.wm.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers an HTTP Digest challenge (RFC 7616, MD5, with qop=auth when the server offers it).
 */
public class DigestAuthScheme
{
    /**
     * Group 1 is the name, group 2 a quoted value still holding its backslash escapes, and group 3
     * an unquoted value up to a comma or space.
     */
    private static final Pattern PARAM = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,\\s]*))");

    private final Map<String, String> params = new HashMap<String, String>();
    private final String user;
    private final String password;
    private String method;
    private final String uri;
    private int nonceCount;

    /**
     * @param challenge the WWW-Authenticate value, "Digest realm=..., nonce=..., ..."
     * @param uri the request target the answers are for
     */
    public DigestAuthScheme(String challenge, String user, String password, String method, String uri)
    {
        Matcher m = PARAM.matcher(challenge.replaceFirst("(?i)^\\s*Digest\\s+", ""));
        while (m.find()) {
            // Quoted values lose their escaping backslashes, so "a\"b" becomes a"b; a repeated
            // name keeps its last value.
            params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(3));
        }
        this.user = user;
        this.password = password;
        this.method = method;
        this.uri = uri;
    }

    /** The Authorization value for a request of the method; null keeps the method last answered. */
    public String getAuthHeader(String method) throws Exception
    {
        if (method != null) {
            this.method = method;
        }
        String realm = params.get("realm");
        String nonce = params.get("nonce");
        String qop = params.get("qop");
        // True only when auth is a whole element of the comma list: "auth-int, auth" matches,
        // while "auth-int" alone takes the response without qop below.
        boolean auth = qop != null && qop.matches("(?i)(.*,)?\\s*auth\\s*(,.*)?");
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(this.method + ":" + uri);
        StringBuilder sb = new StringBuilder("Digest username=\"").append(user).append("\", realm=\"").append(realm)
            .append("\", nonce=\"").append(nonce).append("\", uri=\"").append(uri).append('"');
        if (auth) {
            // The call count in eight hex digits: 00000001 on the first call, 0000000a on the
            // tenth.
            String nc = String.format("%08x", ++nonceCount);
            byte[] c = new byte[8];
            new SecureRandom().nextBytes(c);
            String cnonce = hex(c);
            sb.append(", qop=auth, nc=").append(nc).append(", cnonce=\"").append(cnonce).append("\", response=\"")
              .append(md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2)).append('"');
        } else {
            sb.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append('"');
        }
        if (params.get("opaque") != null) {
            sb.append(", opaque=\"").append(params.get("opaque")).append('"');
        }
        return sb.append(", algorithm=MD5").toString();
    }

    private static String md5(String s) throws Exception
    {
        return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // %02x gives a negative byte as its unsigned value, so (byte) -1 gives ff and every
            // byte gives two digits.
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
