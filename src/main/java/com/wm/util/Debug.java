package com.wm.util;

/**
 * Holds the server-wide Trace and the traces registered by components.
 */
public class Debug
{
    protected static Trace dbg = new Trace();

    /** Component name (upper case) to its Trace. */
    protected static Values compMap = new Values();

    /** The current log level. */
    public static int getLevel()
    {
        return dbg.level;
    }

    /** The facilities and texts of the shared Trace, which the journal reads. */
    public static MsgResources getMsgResources()
    {
        return dbg.msgResources;
    }

    /** Writes the message when its level is within the current level. */
    public static void log(int level, String msg)
    {
        if (level <= getLevel())
            Debug2.write(msg);
    }
}
