package com.wm.net.socket;

/**
 * The entity of an HTTP request, handed to the connection in its context as "entity".
 */
public interface HTTPEntity
{
}
