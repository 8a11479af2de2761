package com.wm.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Log settings and output: the enabled facilities, the level, the output (console or
 * file), the output format and the registered message texts.
 */
public class Trace
{
    public static String sep = System.lineSeparator();

    /** Where log lines go. */
    public OutputStream log = System.out;

    int level = JournalLogger.INFO;
    private final BitSet facilities = new BitSet();
    private boolean logToConsole = true;
    private String logOutputFormat = "text";
    private File logFile;
    private Timer rotateTimer;
    final MsgResources msgResources = new MsgResources();

    public Trace()
    {
        setFacility(Debug2.SET_ALL_FACILITIES);
    }

    /**
     * Sends the output to the file named by watt.debug.logfile (logs/server.log by default),
     * appending to it.
     */
    public void Init() throws FileNotFoundException, IOException
    {
        logFile = new File(Config.getProperty("logs/server.log", "watt.debug.logfile"));
        File dir = logFile.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        log = new FileOutputStream(logFile, true);
        logToConsole = false;
    }

    public boolean isLogToConsole()
    {
        return logToConsole;
    }

    public void setLogToConsole()
    {
        log = System.out;
        logToConsole = true;
    }

    /** True unless the level is 0 (off). */
    public boolean isEnabled()
    {
        return level > 0;
    }

    /** Closes the log file, renames it to dest and starts a new one. Console output is left as it is. */
    public synchronized void rotate(Object dest)
    {
        if (logToConsole || logFile == null)
            return;
        synchronized (log) {
            try {
                log.close();
            } catch (IOException e) {
                // the file is renamed and reopened all the same
            }
            logFile.renameTo(new File(dest.toString()));
            try {
                log = new FileOutputStream(logFile, true);
            } catch (FileNotFoundException e) {
                setLogToConsole();
            }
        }
    }

    /** Rotates the log file every midnight, to a file named after the day it holds. */
    public synchronized void scheduleLogRotate()
    {
        if (rotateTimer != null)
            return;
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        rotateTimer = new Timer("log-rotate", true);
        rotateTimer.scheduleAtFixedRate(new TimerTask() {
            public void run()
            {
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 60000));
                if (logFile != null)
                    rotate(logFile.getPath() + "." + day);
            }
        }, midnight.getTime(), 24L * 60 * 60 * 1000);
    }

    public void setLogOutputFormat(String outputFormat)
    {
        logOutputFormat = outputFormat;
    }

    public String getLogOutputFormat()
    {
        return logOutputFormat;
    }

    /** A comma-separated list of facility numbers, each as setFacility(int); an entry that is not a number is skipped. */
    public void setFacility(String facs)
    {
        if (facs == null)
            return;
        for (String fac : Strings.parseCSL(facs))
            if (fac.matches("-?\\d+"))
                setFacility(Integer.parseInt(fac));
    }

    /** Enables a facility; SET_ALL_FACILITIES enables all, CLEAR_ALL_FACILITIES disables all. */
    public void setFacility(int fac)
    {
        if (fac == Debug2.SET_ALL_FACILITIES)
            facilities.set(1, Debug2.SET_ALL_FACILITIES);
        else if (fac == Debug2.CLEAR_ALL_FACILITIES)
            facilities.clear();
        else if (fac >= 0)
            facilities.set(fac);
    }

    public boolean isFacilitySet(int fac)
    {
        return fac >= 0 && facilities.get(fac);
    }

    /**
     * The severity the message is logged at (its registered one, else 4), or -1 when it is
     * not logged at the current settings.
     */
    public int isLogEnabledForCode(int code, int fac)
    {
        LogStringInfo info = logString(fac, code);
        int severity = info == null ? JournalLogger.INFO : info.gSeverity;
        return isFacilitySet(fac) && severity <= level ? severity : -1;
    }

    /** The registered text of a message, or null. */
    LogStringInfo logString(int fac, int code)
    {
        java.util.Map codes = (java.util.Map) msgResources.getLogStringMap().get(Integer.valueOf(fac));
        return codes == null ? null : (LogStringInfo) codes.get(Integer.valueOf(code));
    }

    /** Adds the texts of a log bundle. */
    public void registerBundle(B2BListResourceBundle bundle)
    {
        msgResources.registerBundle(bundle);
    }

    public void getSettings(Values out)
    {
        StringBuilder facs = new StringBuilder();
        for (int i = facilities.nextSetBit(0); i >= 0; i = facilities.nextSetBit(i + 1))
            facs.append(facs.length() > 0 ? "," : "").append(i);
        out.put("level", Integer.toString(level));
        out.put("facilities", facs.toString());
        out.put("logToConsole", Boolean.toString(logToConsole));
        out.put("outputFormat", logOutputFormat);
    }

    /** Takes the keys that getSettings gives; absent keys leave their setting as it is. */
    public void setSettings(Values in)
    {
        level = in.getInt("level", level);
        if (in.getString("facilities") != null) {
            setFacility(Debug2.CLEAR_ALL_FACILITIES);
            setFacility(in.getString("facilities"));
        }
        if (in.getBoolean("logToConsole"))
            setLogToConsole();
        if (in.getString("outputFormat") != null)
            setLogOutputFormat(in.getString("outputFormat"));
    }
}
