/*
 * Gives static access to logging and trace settings; nearly all of it forwards to the inherited
 * `dbg` object, whose own methods do the work. The deprecated `log` overloads instead call
 * `JournalLogger`, raising any passed severity of 3 or more by one. Named component traces are
 * kept in the inherited `compMap` under upper-cased names, so lookups ignore case. `getSettings`
 * and `setSettings` send a request either to `dbg` or to one registered component trace. `write`
 * encodes a message with the console or log-file encoding and appends it to `dbg.log` under that
 * stream's lock.
 */
package com.wm.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * <B>INTERNAL USE ONLY</B>
 * This is the Debug messaging/logging interface.  It allows the tracing of
 * any String information, written with the configured log encoding.
 */

public class Debug2 extends Debug {

	/**
	 * `LOG_MSG` equals `DEBUG_MSG` (9999), and `LOG_EXCEPTION` equals `EXCEPTION_MSG` (9998), so
	 * each pair names the same code.
	 */
	public static final int LOG_MSG = 9999;
	public static final int LOG_EXCEPTION = 9998;

	public static final int DEBUG_MSG = 9999;
    /**
     * `EXCEPTION_MSG` is the code that `log(int, Throwable)` sends, since that overload takes no
     * code of its own.
     */
    public static final int EXCEPTION_MSG = 9998;
    public static final int START_MSG = 13;


    /**
     * These are single-letter component codes grouped under the "B2B" server group, kept as plain
     * strings.
     */
    public static final String  B2B_GROUP_SERVER  = "B2B";
    public static final String  B2B_COMP_CORE     = "C";
    public static final String  B2B_COMP_SERVER   = "S";
    public static final String  B2B_COMP_INTG     = "I";
    public static final String  B2B_COMP_PCKG     = "P";
    public static final String  B2B_COMP_ENTERPROSE = "E";

    /**
     * Facility ids are not contiguous: 7, 45, 57, 58 and 94 are skipped, so code must not assume
     * every number from 1 to 95 is a facility.
     */
    public static final int FAC_LICENSE_MGR = 1;
    public static final int FAC_LDAP = 2;
    public static final int FAC_DATABASE_CON = 3;
    public static final int FAC_JDBC_CON = 4;
    public static final int FAC_B2BSVC = 5;
    public static final int FAC_SSL = 6;
    public static final int FAC_NIS = 8;
    public static final int FAC_CERTIFICATE = 9;
    public static final int FAC_OAUTH = 10;
    public static final int FAC_PROXY = 11;
    public static final int FAC_AUTHENTICATION = 12;
    public static final int FAC_CTHANDLER = 13;
    public static final int FAC_SERVERCORE = 14;
    public static final int FAC_SRVMGR = 15;
    public static final int FAC_CACHE = 16;
    public static final int FAC_EHCACHE = 17;
    public static final int FAC_UTIL = 18;
    public static final int FAC_CACHEDISABLED = 19;
    public static final int FAC_CACHESMISS = 20;
    public static final int FAC_WIDLSRVMGR = 21;
    public static final int FAC_CODEGENERATOR = 22;
    public static final int FAC_TEMPLATELOADER = 23;
    public static final int FAC_USERMANAGER = 24;
    public static final int FAC_INITIALIZATION = 25;
    public static final int FAC_SERVICE = 26;
    public static final int FAC_SERVERCONFIG = 27;

    public static final int FAC_PACKAGE = 28;
    public static final int FAC_PACKAGEREPL = 29;
    public static final int FAC_ADMINAPI = 30;
    public static final int FAC_MANIFEST = 31;

	public static final int FAC_STATEMGR = 32;

    public static final int FAC_CLUSTER = 33;

	public static final int FAC_ACL = 34;

    public static final int FAC_LOG = 35; // Audit Log

	public static final int FAC_CONTEXT = 36; // context

    public static final int FAC_TCONTEXT = 37; // transport context

	public static final int FAC_HTTPHDR = 38;

	public static final int FAC_HTTPREQ = 39;

	public static final int FAC_HTTPRSP = 40;

    public static final int FAC_HTTPCOOK = 41;

    public static final int FAC_XMLPARSER = 42;

	public static final int FAC_PARSESTREAM = 43;

	public static final int FAC_RMTLSTN = 44;

	public static final int FAC_HTTPLSTN = 46;
	public static final int FAC_HTTPSLSTN = 47;

	public static final int FAC_SRVLOG = 48;

	public static final int FAC_FLOWOP = 49;

	public static final int FAC_FLOWMAP = 50;

	public static final int FAC_PORTMGR = 51;
	public static final int FAC_CONNECTHNDLR = 52;
	public static final int FAC_HTTPDISPATCH = 53;
	public static final int FAC_HTTPDOCHNDLR = 54;

	public static final int FAC_JAVASERVICE = 55;

	public static final int FAC_MAILER = 56;

	public static final int FAC_SVCTHRD = 59;
	public static final int FAC_WEBTAP = 60;

	public static final int FAC_RMTSVR = 61;

	public static final int FAC_CORSVC = 62;

	public static final int FAC_TRXJOB = 63;

	public static final int FAC_NETSVC = 64;

	public static final int FAC_OBI = 65;

	public static final int FAC_VALHSH = 66;

	public static final int FAC_REPOSITORY = 67;

	public static final int FAC_EMAIL = 68;

	public static final int FAC_CRON = 69;

	public static final int FAC_LISTENER = 70;

	public static final int FAC_FTPLSTN = 71;

    public static final int FAC_REPORTER= 72;

    public static final int FAC_GATEWAY_MGR = 73;
    public static final int FAC_XTN_MGR     = 74;

    public static final int FAC_DB = 75;
    public static final int FAC_CODER = 76;
    public static final int FAC_WMUTIL = 77;
	public static final int FAC_PRXHDL = 78;

    public static final int FAC_REVINV = 79;

    public static final int FAC_CONAPI = 80;
    public static final int FAC_NS = 81;

    public static final int FAC_XMLSCHEMA = 82;
    public static final int FAC_XQL = 83;

    public static final int FAC_ACCESS = 84;

    public static final int FAC_WMROOT = 85;
    public static final int FAC_WMPUBLIC = 86;
    public static final int FAC_WMWIN32  = 87;

    public static final int FAC_SOAP = 88;
    public static final int FAC_QUEUE = 89;

    public static final int FAC_FLOW_SVC = 90;

    public static final int FAC_ADMIN = 91;
    public static final int FAC_WSDL = 92;

	public static final int FAC_ISM = 93;

    public static final int FAC_AUDITLOG = 95;

    /**
     * Both values lie well above the 1–95 range of the facility ids, so they cannot collide with a
     * real facility.
     */
    public static final int CLEAR_ALL_FACILITIES = 1000;
    public static final int SET_ALL_FACILITIES   = 999;


    /**
     * Like the other plain forwarders, this dereferences `dbg` directly, so it needs `dbg` to
     * exist; only `isEnabled` checks for null.
     */
    public static void scheduleLogRotate()
    {
        dbg.scheduleLogRotate();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //
    // The following methods delegate to the shared Trace instance.
    //
    ////////////////////////////////////////////////////////////////////////////////////
    public static void rotate(Object dest)
    {
        dbg.rotate(dest);
    }

    public static void setLogOutputFormat(String outputFormat)
    {
        dbg.setLogOutputFormat(outputFormat);
    }

    public static void setFacility(String facs)
    {
        dbg.setFacility(facs);
    }


    public static void setFacility(int iFacility)
    {
        dbg.setFacility(iFacility);
    }

    public static boolean isFacilitySet(int iFacility)
    {
        return dbg.isFacilitySet(iFacility);
    }


    /**
     * The result is an int, not a boolean, and its meaning is defined by `dbg`; it is passed back
     * unchanged.
     */
    public static int isLogEnabledForCode(int code, int fac)
    {
        return dbg.isLogEnabledForCode(code, fac);
    }

    ////////////////////////////////////////////////////////////////////////////////////
    //
    // The following group of methods call the JournalLogger.  A severity of 3 or
    // above that is passed in is shifted up by one before it is logged.
    //
    ////////////////////////////////////////////////////////////////////////////////////
    @Deprecated
	public static void log(int code, int facility)
	{
        // no severity passed in, use the default
        JournalLogger.log(code, facility, JournalLogger.INFO);
	}

    /**
     * Only overloads that take a severity shift it. For example, 2 stays 2, 3 becomes 4 and 5
     * becomes 6. Overloads without a severity send `JournalLogger.INFO` unshifted.
     */
    @Deprecated
    public static void log(int code, int facility, int severity)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity);
	}


    /**
     * The caller passes no message code here, so `EXCEPTION_MSG` (9998) fills that slot.
     */
    @Deprecated
    public static void log(int facility , Throwable e)
	{
        // no severity passed in, use the default
        JournalLogger.log(EXCEPTION_MSG, facility, JournalLogger.INFO, e);
	}

    @Deprecated
	public static void log(int code , int facility, Throwable e)
	{
        // no severity passed in, use the default
        JournalLogger.log(code, facility, JournalLogger.INFO, e);
	}

    @Deprecated
	public static void log(int code , int facility, int severity, Throwable e)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, e);
	}

    @Deprecated
	public static void log(int code, int facility,  Object[] args)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, args);
	}

    @Deprecated
	public static void log(int code, int facility, int severity, Object[] args)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, args);
	}


    @Deprecated
	public static void log(int code, int facility, String  arg1)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, arg1);
	}

    @Deprecated
	public static void log(int code, int facility, int severity, String  arg1)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, arg1);
	}

    @Deprecated
	public static void log(int code, int facility, String  arg1, String  arg2)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, arg1, arg2);
	}

    @Deprecated
	public static void log(int code, int facility, int severity, String  arg1, String  arg2)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, arg1, arg2);
	}

    /**
     * The long arguments are boxed with `Long.valueOf` before forwarding, which matches the object
     * forms used by the other overloads.
     */
    @Deprecated
	public static void log(int code, int facility, long arg1)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, Long.valueOf(arg1));
	}

    @Deprecated
	public static void log(int code, int facility, int severity, long arg1)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, Long.valueOf(arg1));
	}

    @Deprecated
	public static void log(int code, int facility, long arg1, long arg2)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, Long.valueOf(arg1), Long.valueOf(arg2));
	}

    @Deprecated
	public static void log(int code, int facility, int severity, long arg1, long arg2)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, Long.valueOf(arg1), Long.valueOf(arg2));
	}

    @Deprecated
	public static void log(int code, int facility, Date  arg1)
	{
        JournalLogger.log(code, facility, JournalLogger.INFO, arg1);
	}

    @Deprecated
	public static void log(int code, int facility, int severity, Date  arg1)
	{
        if(severity >= 3)
            severity++;
        JournalLogger.log(code, facility, severity, arg1);
	}

    /**
     *  Initializes the shared Trace instance.
     *  THIS METHOD IS FOR INTERNAL USE ONLY!!
     */
    public static void InitDebug2() throws FileNotFoundException, IOException
    {
        // Failures from `dbg.Init` reach the caller as `FileNotFoundException` or `IOException`.
        dbg.Init();
    }

    public static void registerBundle(B2BListResourceBundle bundle)
    {
        dbg.registerBundle(bundle);
    }

    public static boolean isLogToConsole()
    {
        return dbg.isLogToConsole();
    }

    public static void setLogToConsole()
    {
        dbg.setLogToConsole();
    }

	public static boolean isEnabled()
	{
        // This is the one method that tolerates a null `dbg`; it reports false instead of
        // throwing.
        return dbg != null && dbg.isEnabled();
	}

    public static String getLogOutputFormat()
    {
        return dbg.getLogOutputFormat();
    }


    public static void getSettings(Values serverSettings)
    {
        dbg.getSettings(serverSettings);
    }

    /**
     * A null or empty "component" reads the `dbg` settings and labels them "SERVER". Any other
     * name is upper-cased for the lookup, so "ftp" looks up "FTP". An unregistered name still gets
     * its label, but no settings are filled in.
     */
    public static void getSettings(Values in, Values serverSettings)
    {
        String component = in.getString("component");

        if (component == null || component.length() == 0) {
            dbg.getSettings(serverSettings);
            serverSettings.put("component", "SERVER");
        }
        else {
            Trace trace = (Trace) compMap.get(component.toUpperCase());
            if (trace != null) {
                trace.getSettings(serverSettings);
            }
            serverSettings.put("component", component.toUpperCase());
        }

        // Every registered component is listed whichever one was requested. Each entry carries
        // "dbgComp", plus "selected"="1" on the requested one.
        List compList = new List();
        String keys[] = compMap.getValueKeys();
        for (int i = 0; i < keys.length; i++) {
            Values v = new Values();
            v.put("dbgComp", keys[i]);
            // `equalsIgnoreCase(null)` is false, so when no component was given, no entry is
            // marked selected.
            if (keys[i].equalsIgnoreCase(component))
                v.put("selected", "1");
            compList.addElement(v);
        }

        // The list is copied into a `Values[]` because that array form is what gets stored under
        // "components".
        Values compVals[] = new Values[compList.size()];
        compList.copyInto(compVals);

        serverSettings.put("components", compVals);
    }

    /**
     * The routing matches `getSettings`: empty or null goes to `dbg`. An unregistered component
     * name is silently ignored, and nothing is changed.
     */
    public static void setSettings(Values in)
    {
        String component = in.getString("component");

        if (component == null || component.length() == 0) {
            dbg.setSettings(in);
        }
        else {
            Trace trace = (Trace) compMap.get(component.toUpperCase());
            if (trace != null) {
                trace.setSettings(in);
            }
        }
    }


    /**
     * When `dbg` logs to the console, the console encoding applies; otherwise the log-file
     * encoding does. A null encoding falls back to the platform default charset via `getBytes()`.
     */
    protected static void write(String msg)
    {
        try {
            String enc = null;
            if( dbg.isLogToConsole() ) {
                enc = EncUtil.getLogEncoding();
            }
            else {
                enc = EncUtil.getLogFileEncoding();
            }

            // Locking on `dbg.log` keeps each message and its `Trace.sep` together when several
            // threads write at once.
            synchronized( dbg.log ) {
                if (enc == null)
                    dbg.log.write( (msg + Trace.sep).getBytes() );
                else
                    dbg.log.write( (msg + Trace.sep).getBytes(enc) );
            }
        }
        catch ( java.io.IOException e ) {
            // If the write throws an `IOException`, the message is printed to standard error so it
            // is not lost.
            System.err.println(msg);
        }
    }

    /**
     * A null or empty name, or a null trace, is ignored. Registering the same name again, in any
     * case, replaces the earlier trace.
     */
    public static void registerComponent(String name, Trace tr) {
        if (name == null || name.length() == 0)
            return;

        if (tr == null)
            return;

        compMap.put(name.toUpperCase(), tr);
    }

    /**
     * The name is upper-cased just as in `registerComponent`, so "Ftp" removes an entry registered
     * as "FTP".
     */
    public static void unRegisterComponent(String name) {
        if (name == null || name.length() == 0)
            return;

        compMap.remove(name.toUpperCase());

    }
}
