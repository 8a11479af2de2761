package com.wm.util;

/**
 * Called when a server property that it was registered for changes.
 */
public interface ServerPropertyChangeEvent
{
    void propertyChanged(String resourceName);
}
