package com.zallador.is.dynamicvariables;

import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.zallador.util.DebugLogger;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Logging methods for IS package "Dynamic Variables".
 *
 */
public class DynamicVariablesLogger {

    private static final String DYNAMIC_VARIABLES_FAC = "ISS.0028";
    private static final String LOG_FILENAME = "configurationvariables.log";
    private static final String LOG_DEBUG_VAR = "SAG_IS_CONFIG_VARIABLES_DEBUG";

    // the message bundle used for this package
    private static final ResourceBundle bundle = new DynamicVariablesMsgBundle();

    private static final String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss z";

    /**
     * Indexed by severity, so only 0 to 5 are valid.
     */
    private static final String[] LEVELSUFFIX = { "C", "E", "W", "I", "D", "V" };

    // -1 = not yet determined, 0 = no debug logging, 1 = debug logging
    private static int logDebug = -1;

    /**
     * Before init runs, logDestination is null and messages go to the console.
     */
    private enum LoggingDestination { FILE_ONLY, CONSOLE_ONLY, FILE_AND_CONSOLE };

    // the logging destination, based on logging option and console input
    private static LoggingDestination logDestination;

    private static DebugLogger fileLogger;

    /**
     * Initialize the logger. If the logging is to be done to a
     * file, this attempts to create the file, and to set up the file.
     *
     * @param logDir
     *            writeable directory for the log file (ignored if no file logging)
     * @param args
     *            arguments that may contain the logging option
     */
    public static void init(File logDir, String[] args) {
        // get the logging option
        logDestination = getLoggingDestination(args);
        // file logging?
        if (logDestination == LoggingDestination.FILE_ONLY || logDestination == LoggingDestination.FILE_AND_CONSOLE) {
            File logFile = new File(logDir, getLogFilename());
            try {
                // prep for file logging, may fail
                logFile.createNewFile();
                // this may throw a security exception
                fileLogger = new DebugLogger(logFile);
                fileLogger.setUseThread(false);
                // we'll add our own timestamp
                fileLogger.setUseTimestamp(false);
                // to console?
                if (logDestination == LoggingDestination.FILE_AND_CONSOLE) {
                    fileLogger.setEcho(System.out);
                }
            } catch (IOException | SecurityException e) {
                fileLogger = null;
                // Any failure falls back to console-only logging, so later calls never reach a
                // file logger.
                logDestination = LoggingDestination.CONSOLE_ONLY;
                // Null args return the raw bundle text without formatting.
                String msg = DynamicVariablesHelper.getMessage(DynamicVariablesMsgBundle.LOG_FILE_ERR, (Object[]) null);
                System.out.println(msg);
                e.printStackTrace();
            }
        }
    }

    /**
     * Return the log file name (minus path).
     */
    public static String getLogFilename() {
        return LOG_FILENAME;
    }

    /**
     * Stop the logger.
     */
    public static void stop() {
        // After stop, messages go to the console, whatever the destination.
        fileLogger = null;
    }

    /**
     * Convert the log option input to an choice of none (logging to console only), file only or both.
     *
     * @param args
     *            the arguments containing the log option input
     *
     * @return the logging desired destination
     */
    private static LoggingDestination getLoggingDestination(String[] args) {
        // default is file only
        LoggingDestination option = LoggingDestination.FILE_ONLY;
        // Only the first "-log" is honoured. A missing or unknown value keeps FILE_ONLY, and args
        // must not be null.
        for (int i = 0, max = args.length; i < max; i++) {
            if ("-log".equals(args[i])) {
                int j = i + 1;
                if (j < max) {
                    if ("none".equals(args[j]) || "-".equals(args[j])) {
                        // no logging to file
                        option = LoggingDestination.CONSOLE_ONLY;
                    } else if ("both".equals(args[j])) {
                        option = LoggingDestination.FILE_AND_CONSOLE;
                    }
                }
                break;
            }
        }
        return option;
    }

    /**
     * Log an event at the C level (no message arguments).
     *
     * @param code the log code
     */
    public static void logCritical(int code) {
        // The cast passes a null array rather than an array holding null. MessageFormat then
        // prints placeholders as "{0}".
        log(code, 0, (Object[])null);
    }

    /**
     * Log an event at the C level (with message arguments).
     *
     * @param code the log code
     * @param args the message arguments
     */
    public static void logCritical(int code, Object... args) {
        log(code, 0, args);
    }

    /**
     * Log an event at the C level (with one message argument).
     *
     * @param code the log code
     * @param arg1 the first message argument
     */
    public static void logCritical(int code, Object arg1) {
        // A single argument is wrapped in a one-element array, so an array passed here counts as
        // one argument.
        log(code, 0, arg1);
    }

    /**
     * Log an event at the E level (no message arguments).
     *
     * @param code the log code
     */
    public static void logError(int code) {
        log(code, 1, (Object[])null);
    }

    /**
     * Log an event at the E level (with message arguments).
     *
     * @param code the log code
     * @param args the message arguments
     */
    public static void logError(int code, Object... args) {
        log(code, 1, args);
    }

    /**
     * Log an event at the E level (with one message argument).
     *
     * @param code the log code
     * @param arg1 the first message argument
     */
    public static void logError(int code, Object arg1) {
        log(code, 1, arg1);
    }

    /**
     * Log an event at the W level (no message arguments).
     *
     * @param code the log code
     */
    public static void logWarning(int code) {
        log(code, 2, (Object[])null);
    }

    /**
     * Log an event at the W level (with message arguments).
     *
     * @param code the log code
     * @param args the message arguments
     */
    public static void logWarning(int code, Object... args) {
        log(code, 2, args);
    }

    /**
     * Log an event at the W level (with one message argument).
     *
     * @param code the log code
     * @param arg1 the first message argument
     */
    public static void logWarning(int code, Object arg1) {
        log(code, 2, arg1);
    }

    /**
     * Log an event at the I level (no message arguments).
     *
     * @param code the log code
     */
    public static void logInfo(int code) {
        log(code, 3, (Object[])null);
    }

    /**
     * Log an event at the I level (with message arguments).
     *
     * @param code the log code
     * @param args the message arguments
     */
    public static void logInfo(int code, Object... args) {
        log(code, 3, args);
    }

    /**
     * Log an event at the I level (with one message argument).
     *
     * @param code the log code
     * @param arg1 the first message argument
     */
    public static void logInfo(int code, Object arg1) {
        log(code, 3, arg1);
    }

    /**
     * Log an event at the D level (with one message argument).
     *
     * @param code the log code
     * @param arg1 the first message argument
     */
    public static void logDebug(int code, Object arg1) {
        log(code, 4, arg1);
    }
    /**
     * Log an event at the D level (with message arguments).
     *
     * @param code the log code
     * @param arg1 the message arguments
     */
    public static void logDebug(int code, Object... arg1) {
        log(code, 4, arg1);
    }

    /**
     * Log an event at the given severity (with message arguments).
     *
     * @param code the log code
     * @param severity the log level
     * @param args the message arguments
     */
    public static void log(int code, int severity, Object... args) {
        // just skip log debug messages if not enabled
        if (severity > 3 && !logDebugMessages()) {
            // Severities above 3 (D and V) are dropped unless the environment variable is "true",
            // in any case.
            return;
        }

        // <TIME-STAMP> [<FAC-CODE>.<CODE><SEVERITY>] <MSG>
        StringBuilder str = new StringBuilder();
        // what day is it
        DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        // time stamp
        str.append(dateFormat.format(new Date()));
        // fac code, then four-digit code and severity
        str.append(" [").append(DYNAMIC_VARIABLES_FAC).append('.');
        // Keeps the last four digits: 7 gives "0007", 12345 gives "2345".
        String msgNum = "0000" + code;
        str.append(msgNum.substring(msgNum.length()-4));
        str.append(getSeverity(severity)).append("] ");
        // the message from the bundle
        String message = bundle.getString(Integer.toString(code));
        // plug in arguments
        message = MessageFormat.format(message, args);
        str.append(message);
        // log
        if (logDestination == LoggingDestination.CONSOLE_ONLY) {
            System.out.println(str);
        } else if (fileLogger != null) {
            fileLogger.log(str.toString());
        } else {
            // Used when no file logger exists: before init, after stop, or after init failed.
            System.out.println(str);
        }
    }

    /**
     * Determine whether logging debug level messages. No logging is the default.
     */
    private static boolean logDebugMessages() {
        if (logDebug == -1) {
            if ("true".equalsIgnoreCase(System.getenv(LOG_DEBUG_VAR))) {
                logDebug = 1;
            } else {
                logDebug = 0;
            }
        }
        return logDebug == 1;
    }


    /**
     * Return the level suffix string, given the severity.
     *
     * @param severity the DebugLogger severity
     *
     * @return the level code suffix ("C", "E", "W", "I", "D" or "V")
     */
    private static String getSeverity(int severity) {
        return LEVELSUFFIX[severity];
    }

    public static ResourceBundle getBundle() {
        return bundle;
    }

}
