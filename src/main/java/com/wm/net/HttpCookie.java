package com.wm.net;

import java.net.URL;
import java.util.Vector;

/**
 * A cookie a server set, with the id of the client it was set for.
 */
public class HttpCookie
{
    String name;
    String value;
    public String domain;
    String path;
    /** "1" for a versioned cookie, else null. */
    public String version;
    public String clientId;
    boolean secure;
    /** When the cookie expires, in ms; -1 for the end of the session. */
    long expires = -1;

    /** The cookies of a Set-Cookie (or Set-Cookie2) field value; none when it is malformed. */
    public static Vector<HttpCookie> parse(String setCookie)
    {
        Vector<HttpCookie> cookies = new Vector<HttpCookie>();
        java.util.List<java.net.HttpCookie> parsed;
        try {
            parsed = java.net.HttpCookie.parse(setCookie);
        } catch (IllegalArgumentException e) {
            return cookies;
        }
        for (java.net.HttpCookie c : parsed) {
            HttpCookie k = new HttpCookie();
            k.name = c.getName();
            k.value = c.getValue();
            k.domain = c.getDomain();
            k.path = c.getPath();
            k.version = c.getVersion() > 0 ? String.valueOf(c.getVersion()) : null;
            k.secure = c.getSecure();
            if (c.getMaxAge() >= 0) {
                k.expires = System.currentTimeMillis() + c.getMaxAge() * 1000L;
            }
            cookies.add(k);
        }
        return cookies;
    }

    /** True when the cookie is to be sent with a request for the URL. */
    public boolean match(URL url)
    {
        String host = url.getHost().toLowerCase();
        String d = domain == null ? host : domain.toLowerCase();
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        String file = url.getPath().isEmpty() ? "/" : url.getPath();
        return (host.equals(d) || host.endsWith("." + d))
            && (path == null || file.startsWith(path))
            && (!secure || "https".equalsIgnoreCase(url.getProtocol()))
            && !isExpired();
    }

    /** True when both cookies have the same name, domain and path. */
    public boolean match(HttpCookie other)
    {
        return name.equals(other.name)
            && (domain == null ? other.domain == null : domain.equalsIgnoreCase(other.domain))
            && (path == null ? other.path == null : path.equals(other.path));
    }

    public boolean isExpired()
    {
        return expires >= 0 && System.currentTimeMillis() >= expires;
    }

    /** Takes the value and attributes of a newer cookie; false when the cookie is now expired. */
    public boolean updateFrom(HttpCookie newer)
    {
        value = newer.value;
        version = newer.version;
        secure = newer.secure;
        expires = newer.expires;
        clientId = newer.clientId;
        return !isExpired();
    }

    /** The cookie as sent in a Cookie field. */
    public String cookieString()
    {
        StringBuilder sb = new StringBuilder(name).append('=').append(value);
        if (version != null) {
            if (path != null) {
                sb.append("; $Path=\"").append(path).append('"');
            }
            if (domain != null) {
                sb.append("; $Domain=\"").append(domain).append('"');
            }
        }
        return sb.toString();
    }
}
