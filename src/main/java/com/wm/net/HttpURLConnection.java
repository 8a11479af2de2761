package com.wm.net;

import com.zallador.net.IPAddressUtil;
import com.zallador.net.NetUtil;
import com.zallador.util.EscapeCharTokenizer;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public abstract class HttpURLConnection extends java.net.HttpURLConnection
{
    public static final int NETSVC0011            = 11;
    public static final int NETSVC0019            = 19;
    // Warning message id for a property whose value is not a valid integer
    public static final int MSG_INVALID_INTEGER   = 30;
    public static final int DEF_HTTP_PORT            = 80;
    public static final int DEF_HTTPS_PORT           = 443;
    public static final int DEF_SOCKS_PORT           = 1080;
    public static final String FALSE                 = "false"; 

    /**
      * Maximum number of redirected URL's to follow
      * Value is controled by watt.net.maxRedirects
      */
    protected static int maxRedirects                = 5;

    /**
      * Maximum time, in milliseconds, to wait for reads to block
      * Value is controled by watt.net.timeout (in seconds)
      */
    protected int gTimeout                  = 0;

    /**
      * Maximum number of client connections to keep alive.
      * Value is controled by watt.net.maxClientKeepaliveConns
      */
    protected int maxKeepAliveConns         = 5;

    /**
      * How long, in seconds, to keep a client connection alive.
      * Value is controled by watt.net.clientKeepaliveTimeout
      */
    protected int clientKeepAliveTimeout    = 180;

    /**
      * Vector of cookies
      */
    protected Vector<HttpCookie>  cookies                 = null;

    /**
      * States if the output of the stream is open.
      */
    protected boolean outputOpen             = false;

    /**
      * The base URL for this connection
      */
    protected String baseUrl                 = null;

    protected int defaultPort;
    protected String host;            // = url.getHost();
    protected int port;               // = url.getPort();

    protected HttpHeader requestHeader;
    protected HttpHeader responseHeader;
    protected HttpPostBufferStream postOutput;
    protected HttpInputStream inputStream;
    protected HttpOutputStream outputStream;

    protected Socket socket;
    protected SocketWrapper     socketWrapper;
    protected SocketPoolManager socketPoolMgr;

    protected String certKey;    
    protected String username;    
    protected Values context;
    protected String proxyAlias;    
    protected String protocol;
    
    protected ISProxy proxy         = null;
    
    protected boolean usingProxy            = false;
    protected boolean proxyInfoGiven        = false;
    protected boolean proxyConClosed        = false;
    protected boolean closeSocket           = false;
    protected int maxRetries                = 1;
    
    protected boolean isDigestAuthentication = false;
    protected String digestUser              = null;
    protected String digestPassword          = null;
    protected HTTPEntity entity              = null;
    protected DigestAuthScheme digestScheme  = null;
    
    // Whether redirects are followed; taken from the context or from watt.net.http.followRedirect
    protected boolean followRedirect        = true;
    
    // This will be used to turn on/off SSRF check on connect 
    protected boolean performSSRFcheckOnConnect = false;
    // This will be used to turn on/off SSRF check on redirect 
    protected boolean performSSRFcheckOnRedirect = false;
    
    protected Set<Pattern> hostNameRegexAllowList = null;
    
    protected boolean isNTLMAuthentication = false;
    private static String clientWorkStation = null;
    private static HttpAuthListener authTarget = null;       
    protected AuthenticationHandler authHandler = null;      
    protected NTLMCredentials ntlmCredentials = null;      
    
    /**
      * Global auth listener object that will be notified
      * of all outgoing authentication attempts. It may be null.
      */
    public static final HttpAuthListener getAuthListener() { return authTarget; }

    /**
      * Sets a global auth listener object that will be notified
      * of all outgoing authentication attempts.
      *
      * @param newTarget new listener target object. This may be null.
      */
    public static final void setAuthListener( HttpAuthListener newTarget) {
        authTarget = newTarget;
    }
    
    /**
      * Gets a new HttpURLConnection for a given URL
      * This method allows us to dynamically choose our implementation
      */
    public static final HttpURLConnection getHttpURLConnection( URL u, Values context)
    {
        HttpURLConnection httpCon = new NetURLConnection( u, context);
        if( SocketPoolManager.isDebug(u) ) {
            SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL=" 
                                                                 + u);
        }
        return httpCon;
    }

    
    /**
      * Gets a new HttpURLConnection for a given URL
      * This method allows us to dynamically choose our implementation
      */
    public static final HttpURLConnection getHttpURLConnection( URL u)
    {
        HttpURLConnection httpCon = new NetURLConnection( u);        
        if( SocketPoolManager.isDebug(u) ) {
            SocketPoolManager.log("<HttpURLConn> Creating NetURLConnection URL=" 
                                                            + u);
        }
        return httpCon;
    }

    /**
      * Creates new HttpURLConnection
      * 
      * @param u The destination url
      * @param context connection options such as timeout, keepalive,
      *                       keepAliveTimeout and maxRetries
      */
    protected HttpURLConnection(URL u, Values context) 
    {
        super(u);
        init(u, context);
    }
    
    /**
     * Creates a new HttpURLConnection
     * 
     * @param u The destination URL
     */
    protected HttpURLConnection(URL u) 
    {
        super(u);
        init(u, new Values());
    }

    private void init(URL u, Values context) {        
        this.context = context;
        connected    = false;
        socketPoolMgr = SocketPoolManager.getCurrent();
        proxyAlias   = context.getString("proxyAlias");
        protocol     = url.getProtocol();
        isDigestAuthentication = context.getBoolean("isDigestAuthentication");
        if(isDigestAuthentication) {
            digestUser     = context.getString("digestUser");
            digestPassword = context.getString("digestPassword");
            entity           = (HTTPEntity)context.get("entity");
        }
        isNTLMAuthentication = context.get("NTLM") != null;
        
        int globalMaxRetries = 1;
        try {
            String r = Config.getProperty("watt.net.maxRetries");
            if ( r != null ) { globalMaxRetries = Integer.parseInt(r); }
        }
        catch (NumberFormatException e) { JournalLogger.logWarning(NETSVC0011, Debug2.FAC_NETSVC, e); }
            
        maxRetries = context.getInt("maxRetries", globalMaxRetries);

        try
        {
          String r = Config.getProperty("watt.net.maxRedirects");
          // maxRedirects is static, so every new connection that reads the property changes the
          // value for all connections.
          if ( r != null )
            maxRedirects = Integer.parseInt( r);
        } 
        catch( NumberFormatException e) { JournalLogger.logWarning( NETSVC0011, Debug2.FAC_NETSVC, e); }
        
        String t = null;
        try
        {
            // A context timeout is used as given, in milliseconds. The property is in seconds,
            // e.g. watt.net.timeout=30 gives 30000. A negative or absent context value means "not
            // set".
            int timeout = context.getInt("timeout",-1);
            if (timeout < 0)
            {
                t = Config.getProperty("watt.net.timeout");
                if ( t!= null)
                    gTimeout = (Integer.parseInt(t)) * 1000;    // in milliseconds
            }
            else
                gTimeout = timeout;
        } 
        catch( NumberFormatException e) { JournalLogger.logWarning( MSG_INVALID_INTEGER, Debug2.FAC_NETSVC, "watt.net.timeout", t); }


        try
        {
          int kpconns = context.getInt("keepalive",-1);
          if (kpconns < 0)
          {
            // A keepalive count of 0 adds "Connection: close" below, and disconnect() then always
            // closes the socket.
            t = Config.getProperty("5", "watt.net.maxClientKeepaliveConns");   
            if ( t != null)
              maxKeepAliveConns = Integer.parseInt(t);
          }
          else
              maxKeepAliveConns = kpconns;
        }
        catch( NumberFormatException e) { 
            JournalLogger.logWarning( MSG_INVALID_INTEGER, Debug2.FAC_NETSVC, "watt.net.maxClientKeepaliveConns", t); }


        try
        {
          int kptimeout = context.getInt("keepAliveTimeout",-1);
          if (kptimeout < 0)
          {
            t = Config.getProperty("180", "watt.net.clientKeepaliveTimeout");
            if ( t != null)
              clientKeepAliveTimeout = Integer.parseInt(t);
          }
          else
              clientKeepAliveTimeout = kptimeout;
        }
        catch( NumberFormatException e) { JournalLogger.logWarning(MSG_INVALID_INTEGER, Debug2.FAC_NETSVC, "watt.net.clientKeepaliveTimeout", t); }
        
        //check if followRedirect property is set via context(i.e from java API)
        //if not set via context then check via config file(i.e server property)
        //default value is true       
        String followRedirectStr = this.context.getString("followRedirect");
        String redirProp = Config.getProperty("watt.net.http.followRedirect");
        followRedirect    = true; //default
        
        // The context value wins over the property. Only the exact string "false" turns redirects
        // off; any other value, such as "FALSE", leaves them on.
        if(Strings.isEmpty(followRedirectStr)) {
            if(!Strings.isEmpty(redirProp)) {
                if(FALSE.equals(redirProp)) {
                    followRedirect = false;
                } 
            }
        } else {
            //set via context(java API)
            if(FALSE.equals(followRedirectStr)) {
                followRedirect = false;
            }             
        }
        
        //next check whether SSRF check should be executed
        hostNameRegexAllowList = getHostAllowList();
        performSSRFcheckOnConnect = isPerformSSRFOnConnect();
        performSSRFcheckOnRedirect = isPerformSSRFOnRedirect();
        
        requestHeader = new HttpHeader( 1, u);

        String s = Config.getProperty("watt.net.userAgent");
        if ( s != null)
          requestHeader.addField( "User-Agent", s);
        else
          requestHeader.addField( "User-Agent", "webMethods");

        if (maxKeepAliveConns == 0) requestHeader.addField("Connection", "close");

        // Add the Accept header from system property
        // This will facilitate the user of selecting desired
        // format of data (e.g XML, JSON, etc) from mvc rest 
        //service.
        String accept = System.getProperty("watt.net.default.accept");
        if(!Strings.isEmpty(accept)){
        	requestHeader.addField("Accept",accept);
        }
        
        String h = u.getHost();
        int p = u.getPort();
        // The port goes into the Host header only when the URL names one explicitly.
        if (p > 0) { h = IPAddressUtil.concatHostAndPortString(h, p); }
        requestHeader.addField( "Host", h);
        
        // create new cookie vector
        cookies = new Vector<HttpCookie>();
    }
    
    /**
     * Check if watt.net.http.connect.performSSRFcheck property is set to true
     * If the property is not set or set to false, or set to any other value, it 
     * will return false.
     * 
     * @return true if property value is true, else false
     */
    public static boolean isPerformSSRFOnConnect() {
        boolean performSSRFcheck = false; //default
        String performSSRFpropOnConnect = Config.getProperty("watt.net.http.connect.performSSRFcheck");
        if(Strings.isEmpty(performSSRFpropOnConnect)) {
            performSSRFcheck = false;
        } else {
            // Only the exact strings "true" and "false" count. Anything else, or an unset
            // property, gives false.
            if("true".equals(performSSRFpropOnConnect)) {
                performSSRFcheck = true;
            } else if(FALSE.equals(performSSRFpropOnConnect)) {
                performSSRFcheck = false;
            }
        }
        return performSSRFcheck;
    }
  
    /**
     * If watt.net.http.redirect.performSSRFcheck set to true then, it will always
     * return true. 
     * If watt.net.http.redirect.performSSRFcheck set to false then, it will always
     * return false. 
     * If watt.net.http.redirect.performSSRFcheck is not set or set to any other value
     * then it will refer to watt.net.http.connect.performSSRFcheck
     * 
     * @return true based on the above criteria, else false
     */
    public static boolean isPerformSSRFOnRedirect() {  
        boolean performSSRFcheck = isPerformSSRFOnConnect(); //default
        String performSSRFpropOnRedirect = Config.getProperty("watt.net.http.redirect.performSSRFcheck");
        // Exact "true" or "false" overrides the connect setting. Otherwise the connect setting is
        // used.
        if("true".equals(performSSRFpropOnRedirect)) {
            performSSRFcheck = true;
        } else if(FALSE.equals(performSSRFpropOnRedirect)) {
            performSSRFcheck = false;
        }
        return performSSRFcheck;
    }
    
    public static Set<Pattern> getHostAllowList() {
        String delim;
        // The list is rebuilt from the configuration on every call. An empty or unset property
        // gives an empty set.
        String hostAllowListString = Config.getProperty("watt.net.http.ssrf.allowlist");                
        String[] hostNamePatterns;
        delim = getListDelimiter();
        Set<Pattern> hostNameRegexAllowList = new HashSet<Pattern>();
        
        if(!Strings.isEmpty(hostAllowListString)) {
            EscapeCharTokenizer tokenizer     = new EscapeCharTokenizer(hostAllowListString, delim, '\\');
            /* 
             * With the default "," delimiter the list is split with String.split(); 
             * with any other delimiter the EscapeCharTokenizer is used so that
             * escaped delimiters are honoured.
             */ 
            hostNamePatterns   = delim.equals(",") ? hostAllowListString.split(delim) : tokenizer.getTokens(); 
            for (String hostNamePatternString : hostNamePatterns) {
                try {
                    Pattern hostNamePattern;
                    // With "," each trimmed entry is a wildcard, e.g. "*.example.com" becomes the regex
                    // ".*\.example\.com". With any other delimiter each trimmed entry is used as a
                    // regex unchanged.
                    if(delim.equals(",")) {
                        /* 
                         * Convert the wildcard host name into a regex pattern: 
                         * dots are escaped and '*' matches any sequence.
                         */ 
                        String newHostNamePattern = hostNamePatternString.trim().replace(".", "\\.");
                        newHostNamePattern = newHostNamePattern.replace("*", ".*");
                        hostNamePattern = Pattern.compile(newHostNamePattern);
                        hostNameRegexAllowList.add(hostNamePattern);
                    } else {
                        hostNamePattern = Pattern.compile(hostNamePatternString.trim());
                        hostNameRegexAllowList.add(hostNamePattern);
                    }
                } catch (PatternSyntaxException pse) {
                    // An entry that does not compile is logged and skipped; the rest of the list
                    // still applies.
                    JournalLogger.logCritical(Debug2.LOG_EXCEPTION, Debug2.FAC_NETSVC, pse);
                }
            }
        }
        return hostNameRegexAllowList;
    }
    
    public static String getListDelimiter() {
        return Config.getProperty(",", "watt.net.http.ssrf.listDelimiter");
    }
    
    /**
     * Check if the host of the URL is allowed. A host is allowed only if it matches
     * one of the patterns in watt.net.http.ssrf.allowlist; if the list is not set,
     * no host is allowed.
     * 
     * @param url the URL whose host is checked
     * @return true if the host matches an allow list entry, else false
     */
    public static boolean isUrlAllowed (URL url) { 
        String host;
        if(url != null) {
            host = url.getHost();
            if(host != null) {
                return isHostAllowed(host);
            }
        } 
        return false;
    }
    
    public static boolean isHostAllowed(String host) {
        if(host != null) {
            Set<Pattern> urlAllowList = getHostAllowList();
            if(urlAllowList != null) {
                for(Pattern pattern : urlAllowList){
                    Matcher matcher = pattern.matcher(host);
                    // matches() must cover the whole host name. An empty allow list allows no
                    // host.
                    if(matcher.matches()) {
                        return true;
                    }   
                }
            }
        } 
        return false;
    }

    public abstract void connect() throws IOException;
    public abstract void connect(boolean isRetried) throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    // accessors

    public Vector<HttpCookie> getCookies() { return cookies; }

    public void setCookies( Vector<HttpCookie> cookies) { this.cookies = cookies; }

    public void setUserName( String username) { this.username = username; }
    
    /**
     * A client certificate key takes precedence over the user name as the client id, which also
     * selects the cookies sent.
     */
    public String getClientId() { 
        return certKey != null ? certKey : username; 
    }

    /**
     * Gets the value of the Content-Type response header, if any.
     */
    public String getContentType() { 
        return responseHeader == null? null : responseHeader.getFieldValue( "Content-Type");
    }

    /**
     * Gets the value of the Content-Encoding response header, if any.
     */
    public String getContentEncoding() { 
        return responseHeader == null? null : responseHeader.getFieldValue( "Content-Encoding");
    }

    /**
     * Gets the status code from an HTTP response message.
     */
    public int  getResponseCode() { 
        // -1 means no response header has been read yet.
        return responseHeader == null? -1 : responseHeader.getResponseCode();
    }

    /**
     * Gets the HTTP response message, if any, returned along with the status code from a server.
     */
    public String getResponseMessage() { 
        return responseHeader == null? null : responseHeader.getResponseMessage();
    }

    /**
     * Sets the value of a request property for an HTTP connection.
     */
    public void setRequestProperty( String attr, String value) { 
        requestHeader.setField( attr, value); 
    }

    /**
     * Gets the value of a response property for an HTTP connection.
     */
    public String getHeaderField( String attr) { 
        return responseHeader == null? null : responseHeader.getFieldValue( attr);
    }
   
    public void setHttpAuth( String user, String password) {
      if(user != null) {
        // A user of "Bearer" (any case) makes the password the token: "Authorization: Bearer
        // <password>".
        if("Bearer".equalsIgnoreCase(user)){
          requestHeader.addField("Authorization" ,
          Strings.cat("Bearer"," ", password));
        }else if ( isDigestAuthentication && digestScheme != null ) {
            String auth = null;
            try {                                				
               auth = digestScheme.getAuthHeader(null);
            } catch (Exception e) {}
            if (auth != null)
              requestHeader.addField("Authorization",auth);
        } else if(isNTLMAuthentication) {
            requestHeader.clearField("Authorization");
        } else
          requestHeader.addField( "Authorization", Strings.cat("Basic ", Base64.encode(Strings.cat(user,":",password), false)));
      }
    }
        

    /**
     * Gets the value of the nth response
     * property attribute for the HTTP connection.
     */
    public String getHeaderField( int idx) { 
        return responseHeader == null? null : responseHeader.getFieldValue( idx);
    }

    /**
     * Gets the attribute of the nth response key for the HTTP connection.
     */
    public String getHeaderFieldKey( int idx) { 
        return responseHeader == null? null : responseHeader.getFieldAttribute( idx); 
    }
    
    public HttpHeader getResponseHeader()
    {
      return responseHeader;
    }

    public HttpHeader getRequestHeader() { return requestHeader; }

    public void setRequestHeader( HttpHeader requestHeader) { this.requestHeader = requestHeader; }
   
    public String getBaseURL() { return baseUrl; }
   
    void genQuery(int type) {
        requestHeader.setRequestType( type);
        requestHeader.setUsingProxy( usingProxy);

        if ( cookies == null )
        {
          // create new cookie vector
          cookies = new Vector<HttpCookie>();
        }

        String cookieOut = HttpURLConnection.buildCookieMatch( cookies, getURL(), getClientId());
        // A Cookie header is set only when at least one stored cookie matches the URL and client
        // id.
        if ( cookieOut != null )
        {
          JournalLogger.logDebugPlus( 3, NETSVC0019, Debug2.FAC_NETSVC, cookieOut);
          setRequestProperty( "Cookie", cookieOut);
        }
    }
    
    /**
     * Gets the output stream to use for POST requests.
     */
    public synchronized OutputStream getOutputStream() throws IOException
    {
        return getOutputStream( null);
    }

    /**
     * Gets the output stream to use for POST requests.
     * 
     * @param is InputStream from which to Stream the data out to the wire
     * @return OutputStream
     * @throws IOException
     */
    public synchronized OutputStream getOutputStream( InputStream is) throws IOException
    {
      // The request body can only be set up before connecting; once connected this always throws.
      if( connected ) {
          throw new NetException(NetExceptionBundle.class, 
                                  NetExceptionBundle.CANNOT_WRITE, "");
      }

      OutputStream streamToBeReturned = null;
      boolean retriedOnce = false;
      boolean marked = false;

      try
      {
	  // At most two passes. The first calls connect(false); a second runs only after a socket
	  // failure while piping a marked chunked source, and calls connect(true). Every other path
	  // breaks out after the first pass.
	  while(true) {
            if(SocketPoolManager.isDebug(url)) {
            	SocketPoolManager.log("<HttpURLConn> getOutputStream for POST..");
            }
	  
	    connect(retriedOnce);
  
	    // A chunked request with a source stream gets no stream here; it is piped to the socket
	    // further down. Chunked without a source hands the caller the raw output stream.
	    // Everything else is buffered in an HttpPostBufferStream.
	    if (is != null && requestHeader.isChunked())
	    {
	      // do nothing
	    }
            else if (is == null && requestHeader.isChunked())
               streamToBeReturned = outputStream; 
	    else
	    {
	      postOutput = new HttpPostBufferStream( requestHeader, is);
	      streamToBeReturned = postOutput;
	    }
	    
	    // Maps the method name to the request type for genQuery. Any method not listed is sent as
	    // type 2.
	    if ( getRequestMethod().equals( HttpHeader.reqStrType[2]) )
	      genQuery( 2);
            else if ( getRequestMethod().equals( HttpHeader.reqStrType[1]) )
	      genQuery( 1);
            else if ( getRequestMethod().equals( HttpHeader.reqStrType[6]) )
	      genQuery( 6);
            else if ( getRequestMethod().equals( HttpHeader.reqStrType[8]) )
              genQuery( 8);
	    else            // in case all else fail
	      genQuery( 2);

            // A chunked request with a source stream is piped straight to the socket;
            // the source is marked so that it can be replayed once on a connection failure.
	    if (is != null && requestHeader.isChunked())
	    {
                try {
                    if(!marked) {
                        if(is.markSupported()) {
                            // The limit is Integer.MAX_VALUE so the whole body can be replayed,
                            // however long it is.
                            is.mark(Integer.MAX_VALUE);
                            marked = true;
                        }
                    } else {
                        // On the retry pass the source is rewound to the mark, so the body is sent
                        // again from its start.
                        is.reset();
                        marked = false;
                    }
                    outputStream.setHeader(requestHeader);
                    if(is != null) {
                        Streams.pipe(is, outputStream, 2048, 0, false);   
                    }

                    streamToBeReturned = outputStream; // returning unwrapped stream now
                    break;
                }
                catch(IOException ioe) {
                    // A failure on the retry pass is never retried again. The socket is flagged so
                    // disconnect() closes it instead of pooling it.
                    if(retriedOnce) {
                        if(SocketPoolManager.isDebug(url)) { 
                            SocketPoolManager.log(
                            "<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-1) - exception msg : "
                                + ioe.getMessage());
                        }
                        closeSocket = true;                    
                        throw ioe;
                    }
                    
                    // If the source cannot be marked, the part already piped cannot be resent, so
                    // there is no retry.
                    if(!marked) {
                        if(SocketPoolManager.isDebug(url)) {
                            SocketPoolManager.log(
                            "<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-2) - exception msg : "
                                + ioe.getMessage());
                        }
                        closeSocket = true;                    
                        throw ioe;                        
                    } else {
                        // Only a socket failure earns the single retry. Other I/O errors flag the
                        // socket for closing and are rethrown.
                        if(SocketPoolManager.isSocketFailure(ioe, true)) {
                            if(SocketPoolManager.isDebug(url)) {
                                SocketPoolManager.log("<HTTPURLCon>.getOutputStream() RETRY conn failure for msg(" 
                                        + ioe.getMessage() + ")");
                            }
                            // The failed socket is closed so that connect(true) on the next pass
                            // does not reuse it. Partial post state is dropped.
                            flushPool();
                            retriedOnce = true;
                            postOutput = null;
                            outputOpen = false;
                        } else {
                            if(SocketPoolManager.isDebug(url)) {
                                SocketPoolManager.log(
                                "<HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-3) - exception msg : "
                                    + ioe.getMessage());
                                ioe.printStackTrace();
                            }
                            closeSocket = true;                    
                            throw ioe;
                        }
                    }
                }
            } else {
                break;
            }
  	  }
            
	  outputOpen = true;
	  
      if(SocketPoolManager.isDebug(url)) {
          SocketPoolManager.log("<HttpURLConn> OutputStream opened for sending Request..");
      }
      } 
      finally
      {
        // If connect failed or the socket was closed, no half-built post stream or open flag is
        // left behind.
        if( !connected ) {
            postOutput = null;
            outputOpen = false;
        }
      }
      return streamToBeReturned;
    }

    public void setDoOutput(boolean b)
    {         
        super.setDoOutput(b);
    }

    /**
      * Disconnects from the connected HTTP server.
      * A kept-alive connection is released to the socket pool,
      * otherwise the socket is closed.
      */
    public void disconnect()
    {
        if(socket == null) return;
        
        if(socketWrapper == null) {
           return;
        }
	
	if (!connected) {
	    return;
	}

        // Check if we need to close due to an IOException elsewhere, or
        // the client has asked for no keep alive.
        if (closeSocket || (maxKeepAliveConns==0))
        {   
            close();
            return;
        }

	boolean keepAlive = false;
	if(responseHeader != null) {
          // Do no keep the socket/connection alive if Connection header is Present and is close
          String connectionHeader = responseHeader.getFieldValue("Connection");
	  // Through a proxy that closed its connection, or on "Connection: close", the socket cannot
	  // be reused.
	  if ((usingProxy() && proxyConClosed) || (connectionHeader!=null && connectionHeader.equalsIgnoreCase("close")) )  
	  {
	      if (SocketPoolManager.isDebug(url)) {
                   SocketPoolManager.log("<HttpURLConn> Found Close header in response; closing socket " 
                                 + socket.hashCode());
              }
	      close();
	      return;
	  }
	   
	  String version = responseHeader.getVersion();
	  if ( version != null)
	  {
	    // HTTP/1.1 is kept alive by default. HTTP/1.0 is kept alive only with "Connection:
	    // Keep-Alive". A missing or other version closes the socket.
	    if (version.equals("HTTP/1.1"))
	      keepAlive = true;
	    else if (version.equals("HTTP/1.0") && connectionHeader!= null &&
                   connectionHeader.equalsIgnoreCase("Keep-Alive"))
                   keepAlive = true;
            else
	      keepAlive = false;
	  }   
	}
        else
	  keepAlive = false;

	if (!keepAlive) {  // connection is not kept alive
    	    if(SocketPoolManager.isDebug(url)) {
                SocketPoolManager.log("<HttpURLConn> Not Keep-Alive; closing socket " + socket.hashCode());
            }
    	    close();
	    return;
	}

	//
	// connection is good but could get corrupted if
	// all the data hasn't been read
	//
	if( getResponseCode() != HttpURLConnection.HTTP_NOT_MODIFIED && requestHeader.getRequestType() != 3 && getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT)
	{
	    try {
	      String str = new String(Streams.readFully(inputStream));
          if(Debug2.getLevel() > 9) {
              StringBuilder sb = new StringBuilder();
              sb.append("*** Releasing connection to pool... Drained input stream.  Remaining content was: [")
                .append(str).append("]\n");
              Debug2.log(10, sb.toString());
          }
	    }
	    catch(IOException e){
	      // The rest of the body stays unread or broken on the socket, so it is not pooled.
	      close();
	      return;
	    }
	}
 
        // added these resetStream and output stream close to close
        // the additional streams over the remaining sock stream
        try {
            inputStream.resetStreams();
        } catch (IOException ignored) { }
        try {
            outputStream.close();
        } catch(IOException ignored) { }
	  		
	try 
	{
	    // The next user of the pooled socket starts with the configured read timeout.
	    socketWrapper.setSoTimeout( gTimeout);   // reset back to original maximum for kept alive connections
	    if (usingProxy())
	    		 addProxyParams();
	    if (SocketPoolManager.isDebug(url)) {
        	SocketPoolManager.log("<HttpURLConn> releasing socket " + socket.hashCode());
            }
            // Plain http through a proxy is pooled under the proxy's host and port. Every other
            // case is pooled under the target host and port.
            if (usingProxy() && "http".equalsIgnoreCase(protocol)) {
                socketPoolMgr.put(proxy.getHostName(), proxy.getPort(),
                                  protocol, !usingProxy(), socketWrapper, certKey, 
                                  context);
            } else {
                socketPoolMgr.put(host, port, protocol, true, socketWrapper, certKey, 
                                  context);
            }
	} 
	catch (IOException ioe) 
	{
          socketWrapper.close();
        }

        // The pool now owns the socket. Dropping these handles keeps a later close() from closing
        // a pooled socket.
        socket       = null;     // release our handle to this socket
        socketWrapper = null;
        connected        = false;
    }


    public void close()
    {
	// The hash code is taken before the fields are cleared, so the failure log can still name the
	// socket.
	int sockHashcode = socket!=null ? socket.hashCode() : 0;
        try
	{
	    SocketWrapper.close(socket);	    
        } catch (Exception e) {
		SocketPoolManager.log("<HttpURLConn> closing of socket " + sockHashcode + " failed with an exception: " + e.getMessage());
        } finally {
	    socket       = null;
	    inputStream  = null;
	    outputStream = null;
            socketWrapper = null;
	    connected    = false;
        }
    }



    public void removeCookie( URL url)
    {
      if (cookies == null)
      {
        return;
      }

      for( int j = 0; j < cookies.size(); j++)
      {
            HttpCookie next = cookies.elementAt( j);
            if ( next.match( url))
            {
              cookies.removeElementAt( j);
              // The index steps back after a removal so the element that moved into slot j is not
              // skipped.
              j--;
            }
      }
    }

    
    /*
     * Check if an exception is a socket failure on a reused (not brand new) socket;
     * only then is the request worth retrying.
     */
    public boolean shouldRetry( Exception e)
    {
        // Only a socket taken from the pool (not new) is worth retrying after a socket failure. A
        // failure on a fresh socket is passed on.
        if ( socketWrapper != null && !socketWrapper.isNew() && SocketPoolManager.isSocketFailure(e, false))
        {
            if (SocketPoolManager.isDebug(url)) {
            	SocketPoolManager.log("<HttpURLConn> ShouldRetry returing true for msg(" + e.getMessage().toLowerCase() +")");               	
            }
        	return true;
        }
        return false;
    }


	/**
	 * Closes only this connection's socket; other pooled sockets are untouched.
	 */
	public void flushPool() {
	    close();
	}


    protected void updateCookieList( Vector<HttpCookie> cookieList, Vector<HttpCookie> newCookies, String host)
    {
        HttpCookie toMatch = null;

        if ( newCookies != null && cookieList != null) {
            for( int i = 0; i < newCookies.size(); i++) {
	        HttpCookie next = newCookies.elementAt( i);
	        // A cookie without a domain is bound to the host that sent it.
	        if (next.domain == null) {
    		    next.domain = host;
	        }

	        int find = -1;
	        for( int j = 0; j < cookieList.size(); j++) {
	            toMatch = cookieList.elementAt( j);
	            
	            if ( toMatch.match( next))
	            {
		        find = j;
		        break;
	            }
	        }
	
	        // A new cookie is added only if it has not already expired.
	        if ( find == -1)
	        {
	            if ( !next.isExpired())
	            {
		        cookieList.addElement( next);
	            }
	        }
	        else
	        {
	            // An existing cookie is replaced in place. When updateFrom returns false it is
	            // removed instead.
	            if ( !toMatch.updateFrom( next))
	            {
		        cookieList.removeElement( toMatch);
	            }
	        }
	      }
        }
    }

    private static String buildCookieMatch(Vector<HttpCookie> cookies, URL url, String clientId)
    {
        StringBuilder sb = new StringBuilder();
        int numMatch = 0;
      
        for ( int j = 0; j < cookies.size(); j++)
        {
            HttpCookie next = cookies.elementAt( j);
            
            // "$Version" is written once, before any cookie, as soon as a versioned cookie is met.
            // If nothing matches, null is returned and the prefix is dropped.
            if ( next.version != null && sb.length() == 0)
            {
                // Versioned cookies need the version as the first
                // element in the Cookie header.
                sb.append( "$Version=\"1\"");
            }

            // A null clientId matches cookies of every client. Otherwise only cookies stored for
            // that client id are sent.
            if ( next.match( url) && (clientId == null || clientId.equals( next.clientId)))
            {
                if ( sb.length() != 0)
                {
                    sb.append( "; ");
                }
                
                sb.append( next.cookieString());
                numMatch++;
            }
        }

        return numMatch == 0 ? null : sb.toString();
    }
   /**
     * Overrides the setRequestMethod(String mtoken) method
     */
    public void setRequestMethod(String mtoken) throws ProtocolException
    {
	// This method is set directly on the connection and also announced
	// through the X-HTTP-Method-Override header.
	if (HttpHeader.reqStrType[8].equalsIgnoreCase(mtoken)) {
	    setRequestProperty("X-HTTP-Method-Override", HttpHeader.reqStrType[8]);
		method = HttpHeader.reqStrType[8];
	} else {
		super.setRequestMethod(mtoken);
	}
    }
    
    public DigestAuthScheme getDigestScheme(){ return digestScheme;}
    
    public void setDigestScheme(DigestAuthScheme digestScheme){
        this.digestScheme = digestScheme;
    }
    
    public HTTPEntity getEntity() {
        return entity;
    }
    
    public void setEntity(HTTPEntity entity) {
        this.entity = entity;
    }

    /**
     * sets the NTLM credentials for the HttpUrlConnection object
     */
    protected void setNTLMCredentials(String user, String password){
        ntlmCredentials = new NTLMCredentials();        
        String domain = "";
        // the same workstation name is reused across all steps of a negotiation
        if(clientWorkStation == null) {
            clientWorkStation = NetUtil.getUniqueIPAddressName();
        } //end of if 
        
        // See if user & domain are specified in the user - first we check if it has the '\'
        if(user !=null && user.indexOf("\\")>-1) {
            int indexOfSlash = user.indexOf("\\");
            domain = user.substring(0,indexOfSlash);
            user = user.substring(indexOfSlash+1);
        } //end of if 
        
        ntlmCredentials.setUsername(user);                
        ntlmCredentials.setPassword(password);
        ntlmCredentials.setDomain(domain);                
        ntlmCredentials.setWorkstation(clientWorkStation);                                             
    }

    /**
     * Records in the context that the connection goes through a proxy,
     * together with the target host and port, the proxy and the URL.
     **/
    protected void addProxyParams()
    {
        context.put("isProxy", "true");	
	context.put( "host", url.getHost());
	// A URL without an explicit port (-1) is recorded with defaultPort.
	context.put( "port", url.getPort() < 0 ? defaultPort : url.getPort());
	context.put( "proxy", proxy);
	context.put( "url", url);
    }

    protected void clearProxyParams()
    {
        context.remove( "isProxy");
	context.remove( "host");
	context.remove( "port");
	context.remove( "proxy");
	context.remove( "url");
    }    
}
