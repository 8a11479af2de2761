package com.wm.util;

/**
 * The HTTP proxy for outbound connections, kept in the JVM's proxy properties.
 */
public class ProxySettings
{
    /** host:port (the port defaults to 80). */
    public static void setProxy(String hostPort)
    {
        int colon = hostPort.lastIndexOf(':');
        String host = colon < 0 ? hostPort : hostPort.substring(0, colon);
        String port = colon < 0 ? "80" : hostPort.substring(colon + 1);
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", host);
            System.setProperty(scheme + ".proxyPort", port);
        }
    }

    public static void setProxyAuth(String user, String password)
    {
        System.setProperty("http.proxyUser", user);
        System.setProperty("http.proxyPassword", password);
    }
}
