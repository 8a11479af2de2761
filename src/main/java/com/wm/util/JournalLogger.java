package com.wm.util;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server journal: each message is a code in a facility, logged at a severity. Its text
 * comes from the log bundles registered with the shared Trace, formatted with the
 * arguments; a message with no registered text shows its arguments. One line is written
 * through the shared Trace when the facility is enabled and the severity is within the level.
 */
public class JournalLogger
{
    public static final int CRITICAL = 1;
    public static final int ERROR = 2;
    public static final int WARNING = 3;
    public static final int INFO = 4;
    public static final int DEBUG = 5;

    private static final String SEVERITY_LETTERS = "CCEWID";

    public static void log(int code, int facility, Throwable t)
    {
        log(code, facility, INFO, t);
    }

    public static void log(int code, int facility, int severity, Object... args)
    {
        if (!isLogEnabled(facility, severity))
            return;
        Trace trace = Debug.dbg;
        LogStringInfo text = trace.logString(facility, code);
        FacilityInfo fac = (FacilityInfo) trace.msgResources.getFacilityMap().get(Integer.valueOf(facility));
        String msgId = (fac == null ? String.format("%04d", facility) : fac.prodGroup + fac.prodComponent + "." + fac.code)
                + "." + String.format("%04d", code) + SEVERITY_LETTERS.charAt(Math.max(0, Math.min(severity, DEBUG)));
        String msg;
        if (text == null) {
            StringBuilder sb = new StringBuilder();
            for (Object arg : args)
                sb.append(sb.length() > 0 ? ", " : "").append(arg);
            msg = sb.toString();
        } else {
            msg = args.length == 0 ? text.gLogString : MessageFormat.format(text.gLogString, args);
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(new Date());
        if ("json".equalsIgnoreCase(trace.getLogOutputFormat()))
            Debug2.write("{\"timestamp\":\"" + time + "\",\"msgId\":\"" + msgId + "\",\"message\":\"" + json(msg) + "\"}");
        else
            Debug2.write(time + " [" + msgId + "] " + msg);
    }

    public static void logError(int code, int facility, Object... args)
    {
        log(code, facility, ERROR, args);
    }

    public static void logCritical(int code, int facility, Object... args)
    {
        log(code, facility, CRITICAL, args);
    }

    public static void logWarning(int code, int facility, Object... args)
    {
        log(code, facility, WARNING, args);
    }

    public static void logDebug(int code, int facility, Object... args)
    {
        log(code, facility, DEBUG, args);
    }

    /** True when log would write a message of this facility at this severity. */
    public static boolean isLogEnabled(int code, int facility, int severity)
    {
        return isLogEnabled(facility, severity);
    }

    public static boolean isLogEnabled(int facility, int severity)
    {
        return Debug.dbg.isFacilitySet(facility) && severity <= Debug.dbg.level;
    }

    /** A debug message logged at the given level beyond DEBUG. */
    public static void logDebugPlus(int level, int code, int facility, Object... args)
    {
        log(code, facility, DEBUG + level, args);
    }

    public static void logDebugPlus(int code, int facility, String text)
    {
        log(code, facility, DEBUG, text);
    }

    public static void logDebugPlus(int code, int facility, Object[] args)
    {
        log(code, facility, DEBUG, args);
    }

    /** True when logDebugPlus at this level would write. */
    public static boolean isLogEnabledDebugPlus(int level, int code, int facility)
    {
        return isLogEnabled(facility, DEBUG + level);
    }

    private static String json(String s)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c < ' ')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
