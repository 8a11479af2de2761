package com.wm.util;

/**
 * Names one registration of a property change callback.
 */
public final class ServerPropertyCallbackHandle
{
    final String resourceSpec;
    final ServerPropertyChangeEvent handler;

    ServerPropertyCallbackHandle(String resourceSpec, ServerPropertyChangeEvent handler)
    {
        this.resourceSpec = resourceSpec;
        this.handler = handler;
    }

    /** The exact key, or any key that starts with a spec ending in '*'. */
    boolean matches(String key)
    {
        return resourceSpec.endsWith("*") ? key.startsWith(resourceSpec.substring(0, resourceSpec.length() - 1))
                : resourceSpec.equals(key);
    }
}
