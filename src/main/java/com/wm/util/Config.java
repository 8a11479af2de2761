package com.wm.util;

import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertFrameworkDelegate;
import com.zallador.is.alert.AlertFrameworkDelegateHolder;
import com.wm.util.resources.UtilExceptionBundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
       This class contains global configuration information.
     */
public final class Config {

    private static final String DELIMITER = "<br>";

    /**
     * Integer patterns, compiled once.
     */
    public static final Pattern SIGNED_INT_PATTERN = Pattern.compile("[+-]?\\d+");
    public static final Pattern POSITIVE_INT_PATTERN = Pattern.compile("[+]?\\d+");

    private static int timeout /* = 0 */;

    /** Retry count */
    private static int retries /* = 0 */;

    /** Default user-agent string */
    private static final String DEFAULT_USER_AGENT =
        "Mozilla/4.0 [en] (WinNT; I)";

    /** Whether HTTP clients store and send cookies */
    private static boolean useCookies = true;

    /** Cap the number of redirects */
    private static int maxRedirects = 5 ;

    /** Platform line separator */
    private static String eol = System.getProperty( "line.separator" );

    /** Named Text Encoding for reading and writing to the console. */
    private static String encoding;

    private static ArrayList userAgentList = new ArrayList();

    private static AtomicBoolean restartNeeded = new AtomicBoolean();
    private static java.util.List<String> restartReasons = new ArrayList<>();

    static {
        restartNeeded.set(false);
        try {
            // getEncoding reports the default charset the JVM uses for System.out.
            encoding = ( new java.io.OutputStreamWriter(System.out) ).getEncoding();
        } catch (Exception e) {
            System.err.println("Unable to obtain encoding from System. Using ISO8859_1.");
            encoding = "ISO8859_1";
        }
    }

    private static InetAddress localhost = null;

    /** Default root property */
    private static String rootProp = "watt.";

    /**
     * Only static members; not meant to be instantiated.
     */
    private Config() {
    }

    public static boolean isRestartNeeded() {
        return restartNeeded.get();
    }

    public static void notifyRestartNeeded(final Collection<String> reasons) {
        if (reasons != null) {
            // Only reasons recorded by earlier calls are filtered out, so a duplicate inside one
            // collection is kept and recorded twice.
            final Stream<String> filteredStream = reasons.stream().filter(reason -> !restartReasons.contains(reason));
            final java.util.List<String> newReasons = filteredStream.collect(Collectors.toList());
            if (!newReasons.isEmpty()) {
                // Nothing in this class clears the flag once it is set.
                restartNeeded.set(true);
                final ResourceBundle bundle = ResourceBundle.getBundle(UtilExceptionBundle.class.getCanonicalName());
                final String subject = bundle.getString(UtilExceptionBundle.SERVER_NEEDS_RESTART);
                final String content = newReasons.stream().collect(Collectors.joining(System.lineSeparator()));
                final AlertFrameworkDelegate delegate =
                        AlertFrameworkDelegateHolder.getInstance().getDelegate();
                // With no delegate the alert is skipped, but the reasons are still recorded below.
                if (delegate != null) {
                    delegate.emit(AlertConstants.Channel.ServerConfiguration.getId(), AlertConstants.Severity.Warning,
                            subject, AlertConstants.ContentType.PLAIN, content);
                }
                // Reasons are recorded only after the alert is emitted, so an exception from the
                // bundle lookup or emit leaves them unrecorded and a later call reports them
                // again.
                restartReasons.addAll(newReasons);
            }
        }
    }

    public static void notifyRestartNeeded(final String reason) {
        notifyRestartNeeded(Collections.singletonList(reason));
    }

    public static java.util.List<String> getRestartReasons() {
        // This is a read-only view, not a copy, so it shows reasons added later.
        return Collections.unmodifiableList(restartReasons);
    }


    /**
       Applies the network-related system properties to the Config fields.
     */
    public static void processProperties() {
        // Current field values serve as defaults, so an absent property keeps the field and each
        // setter writes the value back as a system property.
        setLocalHost(Config.getProperty ( "watt.net.localhost" ) );

        // Set socket fields
        setUserAgent(Config.getProperty ( DEFAULT_USER_AGENT, "watt.net.userAgent" ) );
        // A blank or non-numeric value keeps the current field; a non-numeric one is logged.
        setRetries(getIntProperty ( retries, "watt.net.retries" ) ) ;
        setTimeout(getIntProperty ( timeout,  "watt.net.timeout" ) );
        setMaxRedirects( getIntProperty ( maxRedirects,  "watt.net.maxRedirects" ) );
        // The default is never null, so val is always set; Boolean.valueOf treats anything but a
        // case-insensitive "true" as false.
        String val = Config.getProperty( Boolean.valueOf(useCookies).toString(),
                                            "watt.net.useCookies" );
        if (val != null) // allow for non-existent case. Remove if default exists
            setUseCookies(Boolean.valueOf( val ).booleanValue());
    }

    /**
       Processes Command Line arguments, and populates Config fields.
       @param  args  command line arguments
       @return a list of remaining command-line arguments not handled by the
       method
    */
    public static String[] processCmdLine( String[] args ) {
        // A null array is treated like an empty one.
        if (args == null) {
            return new String[0];
        }
        Vector          remaining = new Vector();
        String[]        res;

        // Options match case-insensitively; an option without enough following arguments falls
        // through to the else branch and is returned as remaining.
        for ( int i = 0 ; i < args.length ; i++ )
            if ( args[i].equalsIgnoreCase( "-config" ) && args.length > i+1 ) {
                try (FileInputStream in = new FileInputStream( args[i+1] )) {
                    // Properties load into the system properties and processProperties runs, so
                    // later options override values from the file; a missing or unreadable file is
                    // ignored.
                    loadProperties ( in );
                } catch ( java.io.IOException e ) {}
                i++;// skip the file name argument
            } else if (args[i].equalsIgnoreCase("-quiesce")) {
                // The -quiesce option only provides support for an initial boot up in quiesce mode
                String quiesceWattProperty = getProperty("watt.server.quiesce.mode");
                // An explicit "false" already in the properties wins over the flag, so a -config
                // file read earlier on the command line can disable quiesce mode.
                if (!"false".equals(quiesceWattProperty)) {
                    // Set the watt system property to force server in quiesce mode
                    setProperty("watt.server.quiesce.mode", "true");
                }
            } else if ( args[i].equalsIgnoreCase( "-proxy" ) && args.length > i + 1 ) {
                ProxySettings.setProxy( args[i+1] );
                i++;// skip the proxy argument
            } else if ( args[i].equalsIgnoreCase( "-port" ) && args.length > i + 1 ) {
                // command line override
                setPort( args[i+1], false );
                i++;
            } else if ( args[i].equalsIgnoreCase( "-secureport" ) && args.length > i + 1 ) {
                // command line override
                setPort( args[i+1], true );
                i++;
            } else if ( args[i].equalsIgnoreCase( "-diagnosticport" ) && args.length > i + 1 ) {
                // command line override
                setProperty("watt.server.diagnostic.port", args[i+1] );
                i++;
            } else if ( args[i].equalsIgnoreCase( "-httpauth" ) && args.length > i + 2 ) {
                // command line setting
                setHttpAuth( args[i+1], args[i+2] );
                i+=2;
            } else if ( args[i].equalsIgnoreCase( "-proxyauth" ) && args.length > i + 2 ) {
                ProxySettings.setProxyAuth( args[i+1], args[i+2] );
                i+=2;
            } else {
                // Unrecognized arguments are returned in their original order.
                remaining.addElement( args[i] );
            }

        res = new String[remaining.size()];
        remaining.copyInto( res );
        return res;
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //          Mutator Methods.
    ////////////////////////////////////////////////////////////////////////////

    /**
      Sets the retry count for socket communication.  Called by the
      processProperties method.
      @param  retryVal the initialized retry count.
    */
    public static void setRetries( int retryVal ) {
        retries = retryVal;
        // Each setter mirrors its field into the matching system property, so getProperty and the
        // field agree.
        setProperty( "watt.net.retries", Integer.toString( retryVal ) );
    }

    /**
      Sets the maximum number of redirects to be handled. Called by the
      processProperties method.
      @param  maxRedir the cap on the number of redirects.
    */
    public static void setMaxRedirects( int maxRedir ) {
        maxRedirects = maxRedir;
        setProperty( "watt.net.maxRedirects", Integer.toString( maxRedir ) );
    }

    /**
      Sets the socket timeout.  Called by the processProperties method.
      @param  timeoutVal the initialized socket timeout.
    */
    public static void setTimeout( int timeoutVal ) {
        timeout = timeoutVal;
        setProperty( "watt.net.timeout", Integer.toString( timeoutVal ) );
    }

    /**
      Sets whether HTTP/HTTPS clients should automatically store and transfer cookies.
      @param  acceptCookies  true to use cookies
    */
    public static void setUseCookies ( boolean acceptCookies ) {
        useCookies = acceptCookies;
        setProperty( "watt.net.useCookies", Boolean.valueOf(acceptCookies).toString() );
    }

    /**
     * A null agent leaves the property unchanged; no field holds the agent.
     */
    public static void setUserAgent ( String newAgent ) {
        // null check
        if ( newAgent != null ) {
            setProperty( "watt.net.userAgent", newAgent );
        }
    }

    private static void setHttpAuth( String user, String password ) {
        setProperty( "watt.net.httpUser", user );
        setProperty( "watt.net.httpPass", password );
    }

    /** Set the server port for HTTP or HTTPS ports */
    private static void setPort( String port, boolean secure ) {
        if ( secure )
            setProperty( "watt.server.securePort", port );
        else
            setProperty( "watt.server.port", port );
    }

    /********** Base Property Methods ****************************************/

    public static String getEncoding() {
        return encoding;
    }

    /*********** Below functions refer to basic functionality ***************/

    /** Returns the local host InetAddress.
        @return the local host InetAddress.
    */
    public static InetAddress  getLocalHost() throws UnknownHostException {
        // if it was not set via setLocalHost
        if ( localhost == null ) {
            // Resolved once and cached; setLocalHost replaces the cached value.
            localhost = InetAddress.getLocalHost();
            localhost = InetAddress.getByName( localhost.getHostAddress() );
        }
        return localhost;
    }

    /** Sets the localhost name.
        @param the localhost name.
    */
    public static void setLocalHost ( String hostname ) {
        if ( hostname == null || hostname.length () == 0 )
            return ;

        try {
            // If the first lookup succeeds and the second fails, localhost keeps the first result;
            // if the first fails, the previous value stays.
            localhost = InetAddress.getByName( hostname );
            localhost = InetAddress.getByName( localhost.getHostName() );
        } catch ( Exception e ) {
            String[] parms = { e.toString() };
            com.wm.util.JournalLogger.log( 1, Debug2.FAC_WMUTIL, JournalLogger.CRITICAL, parms );
        }
    }
    /**Returns the current user directory.
       @return the users directory
    */
    public static String getUserDir() {
        return System.getProperty("user.dir");
    }

    /**
       Returns the file separator
       @return the file separator
    */
    public static String getFileSeparator() {
        return System.getProperty( "file.separator" );
    }

    //
    // Base Property Methods
    //

    public static int timeout() {
        return timeout;
    }

    /**
       Retrieves the socket retry count.
       @return socket retry count
    */
    public static int retries() {
        return retries;
    }

    /**
     * Sets a system property.  null value is interpreted as "remove the
     * specified key".
     *
     * @param String key
     * @param Object value
     */
    public static void setProperty ( String key, Object value) {
        // Values are stored as given, but System.getProperty returns null for a non-String value,
        // so such a value is invisible to getProperty.
        if (value == null) {
            System.getProperties().remove(key);
            return;
        }
        System.getProperties().put(key, value);
    }

    /**
     * This makes sure that value and key appear the same when passed
     * into getProperty.
     * @see getProperty( String value, String key )
     */
    static String getProperty ( int value, String key ) {
        return getProperty( Integer.toString( value ), key );
    }

    /**
     * Returns value of property stored at <b>key</b>. If no value is found,
     * <b>value</b> is returned as a default
     *
     * @see getProperty( String )
     * @return String
     */
    public static String getProperty ( String value, String key ) {
        // An empty string is a found value and is returned instead of the default.
        String found = getProperty(key);
        if ( found != null )
            return found;
        else
            return value;
    }

    /**
     * Returns system property. Simply calls System.getProperty().
     * @param key
     * @return String
     */
    public static String getProperty ( String key ) {
        return System.getProperty(key);
    }

    /**
    Retrieves an integer property, or defaultValue if it is unset or not a valid integer.
    **/
    public static int getIntProperty(int defaultValue , String key)
    {
         return getIntProperty(defaultValue, key, false);
    }

    /** Retrieve an integer property.
     **/
    public static final int getIntProperty(int defaultValue , String key, boolean withRegEx) {

        String text = getProperty(key);

        if ( Strings.isBlank( text ) ) {
            return defaultValue;
        }
        text = text.trim();


        // With withRegEx, malformed text returns the default silently; without it, parseInt fails
        // and the error is logged. "+5" parses either way.
        if (withRegEx && !SIGNED_INT_PATTERN.matcher(text).matches()) {
            return defaultValue;
        }
        int value;

        try {
            // "99999999999" matches the pattern but overflows int, so it still lands in the catch
            // and is logged.
            value = Integer.parseInt(text);
        } catch (NumberFormatException nfe) {
            value = defaultValue;
            String[] parms = { key, text, String.valueOf( defaultValue )  };
            JournalLogger.logError( 6, Debug2.FAC_WMUTIL, parms );
        }

        return value;
    }
    /**
     Retrieves a non-negative integer property, or defaultValue if it is unset,
     negative or not a valid integer.
    **/
    public static int getPositiveIntProperty(int defaultValue , String key)
    {
        return getPositiveIntProperty(defaultValue, key, false);
    }

    /**
     * Retrieve an integer property.
     **/
    public static final int getPositiveIntProperty(int defaultValue , String key, boolean withRegEx) {

        String text = getProperty(key);

        if ( Strings.isBlank( text ) ) {
            return defaultValue;
        }

        text = text.trim();

        // With withRegEx "-3" is rejected silently by the pattern; without it, "-3" parses and is
        // then logged as negative. Zero is accepted.
        if (withRegEx && !POSITIVE_INT_PATTERN.matcher(text).matches()) {
            return defaultValue;
        }
        int value;

        try {
            value = Integer.parseInt(text);
            if (value < 0) {
                value = defaultValue;
                String[] parms = {key, text, String.valueOf(defaultValue)};
                JournalLogger.logError(6, Debug2.FAC_WMUTIL, parms);
            }
        } catch (NumberFormatException nfe) {
            value = defaultValue;
            String[] parms = { key, text, String.valueOf( defaultValue )  };
            JournalLogger.logError( 6, Debug2.FAC_WMUTIL, parms );
        }

        return value;
    }


    /**
     * Retrieve a boolean property.
     **/
    public static boolean getBooleanProperty(boolean defaultValue , String key) {

        // Overwritten on every path.
        boolean value = true;

        String text = getProperty(key);

        // Only null or empty skips logging; whitespace-only text trims to "" and is logged as
        // invalid.
        if (text == null || text.length() < 1) {
            value = defaultValue;
        } else {
            text = text.trim();
            if (text.equalsIgnoreCase("true")) {
                value = true;
            } else if (text.equalsIgnoreCase("false")) {
                value = false;
            } else {
                value = defaultValue;
                String[] parms = { key, text, String.valueOf( defaultValue )  };
                JournalLogger.logError( 6, Debug2.FAC_WMUTIL, parms );
            }
        }
        return value;
    }


    /**
     * Returns system properties.
     * @see java.util.Properties
     * @return Properties
     */
    public static Properties getProperties () {
        return System.getProperties();
    }

    /**
     * Convenience method for loading properties. Also calls processProperties().
     * @see  java.util.Properties.load( InputStream )
     * @param  instream the InputStream to read in new properties
     */
    public static void loadProperties ( InputStream instream ) {

        try {
            // Loading adds to or overwrites existing keys and clears nothing; read errors are
            // ignored and processProperties still runs.
            System.getProperties().load( instream );
        } catch ( java.io.IOException e ) {

        }
        processProperties();
    }
    /**
     * Saves System Properties.
     * @see  java.util.Properties.store( OutputStream, String )
     * @param  outstream OutputStream to write properties to
     * @param  label String header labeling properties
     */
    public static void saveProperties( FileOutputStream outstream, String label ) throws IOException {
        System.getProperties().store( outstream, label );
    }

    /** Does nothing. */
    public static void setProtocolPath () { }

    /** Sets the key=value pairs listed in watt.config.systemProperties as system properties.
     */
    public static void setupSystemProperties() {
        String pstring = getProperty("watt.config.systemProperties");
        String[] list = Strings.parseCSL(pstring);
        int idx;
        String key;
        String val;

        if (list != null)
        {
            for (int i=0; i < list.length; i++) {
                // Splits at the first '='; the key is trimmed, the value is not, and entries
                // without '=' are skipped. "a = b=c" sets "a" to " b=c".
                idx = list[i].indexOf('=');
                if ( idx  != -1) {
                    key = list[i].substring(0, idx);
                    val = list[i].substring(idx+1);
                    System.setProperty(key.trim(), val);
                }
            }
        }
    }


    /** This method reads in the user agents that can be reauthenticated.
     */
    public static void setupReAuthAgentList() {
        String reauthAgents =  getProperty( "watt.server.http.reauth.user-agent.list" );
        if(null != reauthAgents)
        {
            // Agents are lowercased for comparison; empty tokens are skipped, and each call
            // appends, so calling twice duplicates entries.
            StringTokenizer sTknzr = new StringTokenizer(reauthAgents,";");
            while (sTknzr.hasMoreTokens())
            {
                userAgentList.add(sTknzr.nextToken().toLowerCase());
            }
        }
    }

    /** Returns the User-Agent list read by setupReAuthAgentList.
     */
    public static ArrayList getReAuthAgentList() {
        // Returns the live list, not a copy.
        return userAgentList;
    }

    public static String getHttpSecurityRealm() {
        String realm = System.getProperty("watt.server.http.securityRealm");
        // A blank realm falls back to the default; a non-blank one is returned untrimmed.
        return (realm != null && realm.trim().length() != 0) ? realm : "Integration Server";
    }

    public static String getHttpAuthEncoding(){
        String authEnc = System.getProperty("watt.server.http.authorizationEncoding");
        return (authEnc != null && (authEnc.trim().length() != 0)) ?
                                        authEnc :"UTF-8";
    }

    /**
     * Register a callback handler for a specific pattern.  Whenever a specified p
     * roperty changes a method will be called with the changed resource name.
     *
     * @param resourceSpec A defined property/category
     * @param handler The property change callback handler
     */
    static public ServerPropertyCallbackHandle registerPropertyChangeCallback( String resourceSpec, ServerPropertyChangeEvent handler ) {
        Properties props = System.getProperties();
        // Callbacks work only when the system properties are a ServerProperties; otherwise null is
        // returned and nothing is registered.
        if ( props instanceof ServerProperties ) {
            return ((ServerProperties)props).registerCallBack( resourceSpec, handler );
        }

        return null;
    }

    /**
     * Unregister a previosly registered callback hander.
     * The ServerPropertyCallbackHandle acts as a guard and can only
     * be returned by a valid call to registerCallback.
     * @param id ServerPropertyCallbackHandle that is returned from a call to registerCallBack
     * @see registerCallBack( String, ServerPropertyChangeEvent )
     */
    static public void unregisterPropertyChangeCallback( ServerPropertyCallbackHandle id ) {
        Properties props = System.getProperties();
        if ( props instanceof ServerProperties ) {
            ((ServerProperties)props).unregisterCallBack( id );
        }
    }

    /**
     * This method checks whether "-log both" is set from the command line arguments.
     * @param args : command line arguments
     * @return true/false
     */
    public static boolean resolveCommandLineLogSwitch( String[] args ) {
        String optLog = null;
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                // Only the first "-log" that has a value is used.
                if (args[i].equalsIgnoreCase("-log") && args.length > i + 1) {
                    optLog = args[i + 1];
                    break;
                }
            }
        }

        boolean logBoth= false;

        if (optLog != null && optLog.equalsIgnoreCase("both")) {
            logBoth = true;
        }

        return logBoth;
    }

    /**
     * This method checks whether "-logformat json" is set from the command line arguments,
     * falling back to the LOG_FORMAT environment variable.
     * @param args : command line arguments
     * @return true/false
     */
    public static boolean isLogFormatJSON( String[] args ) {
        String logFormat = "";
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-logformat") && args.length > i + 1) {
                    logFormat = args[i + 1];
                    break;
                }
            }
        }

        // A command-line value wins; an empty one falls back to LOG_FORMAT.
        if(logFormat.isEmpty()) {
            String format = System.getenv("LOG_FORMAT");
            if(format != null){
                logFormat = format;
            }
        }
        return logFormat.equalsIgnoreCase("json");
    }

    /**
     * Return a copy of the system properties where any sensitive (password) values are masked
     *
     * @return Properties containing a copy of the system properties
     */
    public static Properties getSysPropsWithMaskedPwd() {
        Properties props = new Properties();
        // Masking works on a copy so the system properties keep their real values;
        // stringPropertyNames skips entries whose key or value is not a String.
        props.putAll(System.getProperties());
        for (String propName : props.stringPropertyNames()) {
            if (isSensitive(propName)) {
                props.put(propName, PASSWORD_MASK);
            }
        }
        return props;
    }

    private static final Set<String> PASSWORDS = new HashSet<>();
    private static final String PASSWORD_MASK = "********";

    private static boolean isSensitive(String propName) {
        // Filled on first use. Matching is by suffix and case-sensitive: "db.Password" and
        // "watt.net.httpPass" match, "db.PASSWORD" does not.
        if (PASSWORDS.isEmpty()) {
            PASSWORDS.add("password");
            PASSWORDS.add("Password");
            PASSWORDS.add("Pass");
        }
        for (String pwd : PASSWORDS) {
            if (propName.endsWith(pwd)) {
                return true;
            }
        }
        return  false;
    }

    /**
     * Package jar upload and load can take place seperately. The property
     * watt.server.package.jar.allow sets the restriction on the package uploader/loader.
     *
     * @return the allowed value for jar upload/load, all if upload and load is allowed,
     * uploadOnly if only upload is allowed and loadOnly if only load is allowed.
     */
    public static String getPackageJarAllowance() {
        // Defaults to loadOnly; a value other than all, uploadOnly or loadOnly allows neither
        // upload nor load.
        return getProperty("loadOnly", "watt.server.package.jar.allow");
    }

    /**
     * True if package uploader allows upload of jar
     * @return
     */
    public static boolean isPackageJarUploadAllowed() {
        String value = getPackageJarAllowance();
        return value.equalsIgnoreCase("all") || value.equalsIgnoreCase("uploadOnly");
    }

    /**
     * True if package loader allows loading of jar
     * @return
     */
    public static boolean isPackageJarLoadAllowed() {
        String value = getPackageJarAllowance();
        return value.equalsIgnoreCase("all") || value.equalsIgnoreCase("loadOnly");
    }
}
