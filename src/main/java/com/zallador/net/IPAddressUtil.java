package com.zallador.net;

/**
 * Host and port text helpers.
 */
public class IPAddressUtil
{
    /** "host:port", with an IPv6 literal in brackets: "[::1]:80". */
    public static String concatHostAndPortString(String host, int port)
    {
        if (host.indexOf(':') >= 0 && !host.startsWith("[")) {
            host = "[" + host + "]";
        }
        return host + ":" + port;
    }
}
