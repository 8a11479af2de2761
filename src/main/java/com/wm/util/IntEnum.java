package com.wm.util;

import java.util.HashMap;

/**
 * Names for int codes, both ways.
 */
public class IntEnum
{
    private final HashMap<String, Integer> ints;
    private final HashMap<Integer, String> names;

    /** @param size the number of names expected (a hint) */
    public IntEnum(int size)
    {
        ints = new HashMap<>(Math.max(size, 1));
        names = new HashMap<>(Math.max(size, 1));
    }

    public void addInt(String name, int value)
    {
        ints.put(name, value);
        names.put(value, name);
    }

    /** The name of the code, or dflt. */
    public String getString(int value, String dflt)
    {
        return names.getOrDefault(value, dflt);
    }

    /** The code of the name, or dflt for null or an unknown name. */
    public int getInt(String name, int dflt)
    {
        Integer value = name == null ? null : ints.get(name);
        return value == null ? dflt : value;
    }
}
