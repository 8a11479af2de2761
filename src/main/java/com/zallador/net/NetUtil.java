/*
 * Falls back in two steps: any failure of the host-name lookup starts a scan of the network
 * interfaces, and a failed or empty scan gives the fixed name.
 */
package com.zallador.net;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Names of this machine.
 */
public class NetUtil
{
    /** The local host name, else the first non-loopback address, else "localhost". */
    public static String getUniqueIPAddressName()
    {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                        // Interfaces and addresses are taken in enumeration order, so an IPv6 or
                        // link-local address can be the one returned.
                        if (!a.isLoopbackAddress()) {
                            return a.getHostAddress();
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return "localhost";
        }
    }
}
