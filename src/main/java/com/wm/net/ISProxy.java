package com.wm.net;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An HTTP or SOCKS proxy with optional credentials. Proxies can be registered under an alias,
 * which a connection names in its context as "proxyAlias".
 */
public class ISProxy extends Proxy
{
    private static final ConcurrentHashMap<String, ISProxy> aliases = new ConcurrentHashMap<String, ISProxy>();

    private final String host;
    private final int port;
    private final String username;
    private final String password;

    public ISProxy(Proxy.Type type, String host, int port, String username, String password)
    {
        super(type, InetSocketAddress.createUnresolved(host, port));
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public String getHostName() { return host; }
    public int getPort() { return port; }
    public String getUsername() { return username; }
    public String getPassword() { return password; }

    /** Registers the proxy under the alias; null removes the alias. */
    public static void register(String alias, ISProxy proxy)
    {
        if (proxy == null) {
            aliases.remove(alias);
        } else {
            aliases.put(alias, proxy);
        }
    }

    /** The proxy registered under the alias, or null. */
    public static ISProxy getProxy(String alias)
    {
        return alias == null ? null : aliases.get(alias);
    }
}
