package com.wm.net;

/**
 * Handles authentication for a connection.
 */
public interface AuthenticationHandler
{
}
