package com.wm.net;

/**
 * Marks a provider of server and client sockets.
 */
public interface SocketProviderIf
{
}
