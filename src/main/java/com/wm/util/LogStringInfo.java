package com.wm.util;

/**
 * The text and severity of one log message.
 */
public class LogStringInfo
{
    public String gLogString;
    public int gSeverity;
}
