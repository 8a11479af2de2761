/*
 * Holds system properties and tells registered handlers when the value of a String key changes
 * through put or remove. Each handle goes into a copy-on-write list, so handlers can be added or
 * removed while a change is being sent out.
 */
package com.wm.util;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's system properties: a change to a key calls the handlers registered for it.
 * The server installs it with System.setProperties.
 */
public class ServerProperties extends java.util.Properties
{
    private final CopyOnWriteArrayList<ServerPropertyCallbackHandle> callbacks = new CopyOnWriteArrayList<>();

    public ServerPropertyCallbackHandle registerCallBack(String resourceSpec, ServerPropertyChangeEvent handler)
    {
        ServerPropertyCallbackHandle handle = new ServerPropertyCallbackHandle(resourceSpec, handler);
        callbacks.add(handle);
        return handle;
    }

    public void unregisterCallBack(ServerPropertyCallbackHandle handle)
    {
        callbacks.remove(handle);
    }

    @Override
    public synchronized Object put(Object key, Object value)
    {
        Object old = super.put(key, value);
        // Storing a value equal to the old one calls no handler; for example, putting "5" over "5"
        // just returns "5".
        if (!Objects.equals(old, value))
            changed(key);
        return old;
    }

    @Override
    public synchronized Object remove(Object key)
    {
        Object old = super.remove(key);
        if (old != null)
            changed(key);
        return old;
    }

    private void changed(Object key)
    {
        if (!(key instanceof String))
            return;
        // Handlers run on the caller's thread while this table's lock is still held.
        for (ServerPropertyCallbackHandle handle : callbacks)
            if (handle.matches((String) key))
                handle.handler.propertyChanged((String) key);
    }
}
