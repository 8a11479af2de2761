package com.wm.ext.jsse;

import com.zallador.net.IPAddressUtil;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.net.HttpHeader;
import com.wm.net.HttpInputStream;
import com.wm.net.HttpOutputStream;
import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.net.SocketProviderIf;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.security.ClientSecurityCredentials;
import com.wm.security.ISKeyAndCert;
import com.wm.security.Util;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * JSSE based socket factory for SSL listeners and SSL client sockets.
 */
public class JSSESecureSocketFactory implements SocketProviderIf, ISocketFactory, ISTruststoreListenerIf {

	// debug internals
	static final int debugLevel = 1;
	static final int traceLevel = 5;

	static final String CLIENT_TIMEOUT_PROPERTY = "watt.net.ssl.server.clientHandshakeTimeout";
	static final int CLIENT_TIMEOUT_DEFAULT = 20000;
	public static final String DEFAULT = "default";
	public static final String NOT_IMPLEMENTED = "Not Implemented.";
	public static final String STRING = ") ...\n";
	static int clientTimeout;

	static {
		try {
			// The handshake timeout is in milliseconds and comes from a system property. A missing
			// or non-numeric value gives 20000 instead of failing class loading.
			clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY, Integer.toString(CLIENT_TIMEOUT_DEFAULT)));
		} catch (Exception e) {
			clientTimeout = CLIENT_TIMEOUT_DEFAULT;
		}
	}

	static final int SSL_NOT_STRONG_CIPHER = 19;
	static final int SSL_CIPHER_NOT_FOUND = 20;
	static final int NULL_PEER_CERT_CHAIN = 13;
	static final int PEER_CERT_CHAIN_NOT_TRUSTED = 15;
	static final int PROTOCOL_NOT_SUPPORTED_SERVER = 35;
	static final int PROTOCOL_NOT_SUPPORTED_CLIENT = 36;
	static final int PROTOCOL_SUPPORTED_SERVER = 37;
	static final int PROTOCOL_SUPPORTED_CLIENT = 38;

	/**
	 * The context holds the configuration properties for this factory.
	 * 
	 */
	protected Values _context;

	protected boolean _usingServerDefaults = false;
	protected boolean _requestCerts = false;
	protected boolean _requireCerts = false;

	protected String _alias;
	protected String _keyStore;
	protected String _trustStore;
	protected String _hostNameVerification;
	protected String _clientCipherSuites;
	public static final String CLIENT_CIPHERS_PROP = "watt.net.jsse.client.enabledCipherSuiteList";
	public static final String SERVER_CIPHERS_PROP = "watt.net.jsse.server.enabledCipherSuiteList";
    public static final String SERVER_DISABLED_PROTOCOLS_PROP = "watt.net.jsse.server.disabledProtocols";
	public static final String  CLIENT_DISABLED_PROTOCOLS_PROP = "watt.net.jsse.client.disabledProtocols";
	public static final String  SERVER_SSL_SESSION_TIMEOUT = "watt.net.jsse.server.SSLSessionTimeout";
	public static final String DEFAULT_CLIENT_DISABLED_PROTOCOLS = "SSLv2Hello,SSLv3,TLSv1,TLSv1.1";
	public static final String DEFAULT_SERVER_DISABLED_PROTOCOLS = "SSLv2Hello,SSLv3,TLSv1,TLSv1.1";
	/**
	 * The "default" value means no custom list has been parsed yet. These caches are static and
	 * shared by every instance.
	 */
	static String prevClientCiphersProp  = DEFAULT;
	static String prevServerCiphersProp = DEFAULT;
	static String[] customClientCiphers = null;
	static String[] customServerCiphers = null;

	static boolean isUnlimitedPolicyFound = false;
	static boolean runningInFipsMode = false;

	/**
	 * Creates a new <code>JSSESecureSocketFactory</code> properties.
	 */
	public JSSESecureSocketFactory() {
		gAutoHandshake=true;
	}

	/**
	 * Creates a new <code>JSSESecureSocketFactory</code> from the
	 * <code>Properties</code>.
	 * 
	 * @param context  the property values
	 */
	public JSSESecureSocketFactory(Values context) {
		this();
		if (context == null) {
			context = new Values();
		}
		_context = context;
		initProperties(_context);
	}

	/**
	 * Sets up the client-side SSL context of this socket factory.
	 *
	 * @throws Exception  on an error
	 */
	public void setup() throws Exception {
		setupClient();
	}

	/**
	 * Creates a new <code>ServerSocket</code> given a port number,
	 * the number of incoming connections to hold in the listern
	 * queue before rejecting them, and an optional host address.
	 *
	 * @param port  the port number
	 * @param backlog  the number of incoming connections to hold
	 * @param address  the internet address
	 * @param context  the property values
	 *
	 * @return  a new <code>ServerSocket</code>
	 *
	 * @exception IOException  on an IO error
	 */
	public ServerSocket createServerSocket(int port, int backlog,
			InetAddress address, Values context)
	throws IOException
	{
		if (context == null) {
			context = new Values();
		}
		// initProperties overwrites the instance fields, so the factory reflects the last context
		// passed.
		initProperties(context);
		SSLServerSocket ss = null;
		try {
			SSLContext serverContext = setupServer();

			/*
			 *  allow for a configurable server-side ssl session timeout
			 */
			try {
				// An unset or non-numeric property throws, and the catch keeps the JSSE session
				// timeout. Negative values are ignored, while 0 is passed on, which JSSE treats as
				// no limit.
				int timeout = Integer.parseInt(Config.getProperty(SERVER_SSL_SESSION_TIMEOUT));
				if ( timeout >= 0 ) {
					serverContext.getServerSessionContext().setSessionTimeout(timeout);
				}
			} 
			catch (Exception ignore) {
			}
			
			SSLServerSocketFactory sf = serverContext.getServerSocketFactory();
			
			if (address != null) {
				ss = (SSLServerSocket) sf.createServerSocket(port, backlog, address);
			} else {
				ss = (SSLServerSocket) sf.createServerSocket(port, backlog);
			}

			// Need-client-auth is tested first because "require" also sets _requestCerts. In JSSE
			// each of these calls overrides the other, so only one is made.
			if (_requireCerts) {
				ss.setNeedClientAuth(true);
			} else if (_requestCerts) {
				ss.setWantClientAuth(true);
			}
			String[] enabledProtocols = getEnabledProtocols(true, context);
			logEnabledProtocols(enabledProtocols, true,  Integer.toString(port));
			ss.setEnabledProtocols(enabledProtocols);

			// set the server ciphers list if it exists
			String[] serverCiphers =  getServerCipherSuites(ss.getSupportedCipherSuites());
			if(serverCiphers != null) {
				ss.setEnabledCipherSuites(serverCiphers);
				// Suite-order preference applies only when a custom list is set and the flag,
				// default false, is on. The parameters object must be set back for the change to
				// take effect.
				if(Config.getBooleanProperty(false, "watt.net.jsse.server.useCipherSuitesOrder")) {
					SSLParameters sslParameters = ss.getSSLParameters();
					sslParameters.setUseCipherSuitesOrder(true);
					ss.setSSLParameters(sslParameters);
				}
			}

			if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 7 ) ) {
				StringBuilder sb = new StringBuilder();
				sb.append("Printing details of JSSE listener (")
				.append(port)
				.append(") ...\n");
				printDebug(ss, sb);
				JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 7, sb.toString() );
			}
			if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 9 ) ) {
				StringBuilder sb = new StringBuilder();
				sb.append("Printing enabled ciphersuites of JSSE listener (")
				.append(port)
				.append(") ...\n");
				printStrArray(ss.getEnabledCipherSuites(), sb, ',');
				JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 9, sb.toString() );
			}			

			return ss;

		} catch (Exception e) {
			e.printStackTrace();
			if (ss != null) {
				try { ss.close(); } catch (IOException x) { }
			}
			throw new IOException(e);
		}
	}


	/**
	 * Sets up the security context for server-side SSL handshaking
	 * using <code>SSLServerSocket</code> via the <code>_keyStore</code>
	 * and <code>_alias</code> properties.  This also sets up the
	 * <code>_trustStore</code>.
	 *
	 * @return  the context to use for this SSL handshake
	 *
	 * @exception Exception  on a failure
	 */
	public SSLContext setupServer() throws Exception  {

		// A blank keystore falls back to the server default, and useDefKS records this so
		// getProperties reports null instead of pinning the default.
		if ( _keyStore == null || _keyStore.trim().length() == 0) {
			_keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
			useDefKS = true;
		}

		if ( _alias == null || _alias.trim().length() == 0) {
			_alias = Config.getProperty("watt.security.ssl.keyAlias");
			useDefAlias = true;
		}

		// The value is trimmed after the default lookup because Config may return null.
		_keyStore = (_keyStore == null) ? "" : _keyStore.trim();

		_alias = (_alias == null) ? "" : _alias.trim();
		if ( _keyStore.length() == 0 ) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_STORE_EMPTY, null);
		}

		if ( _alias.length() == 0 ) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_ALIAS_EMPTY, null);
		}

		if ( _trustStore == null || _trustStore.trim().length() == 0) {
			_trustStore = Config.getProperty("watt.security.trustStoreAlias");
			useDefTS = true;
		}

		_trustStore = (_trustStore == null) ? "" : _trustStore.trim();

		_alias = (_alias == null) ? "" : _alias.trim();
		if ( _trustStore.length() == 0 ) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.TRUST_STORE_EMPTY, null);
		}

		if ( "regularinternal".equals( _context.getString("listenerType"))){

			if  (_keyStore.length() == 0 && _alias.length() == 0) {
				return null;
			}

		}

		SSLContext serverContext = SSLContext.getInstance("TLS");

		KeyStore ks = ISKeyStoreAccessorUtil.getKeyStore(_keyStore);
		PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager();
		// The key password is stored under "keyStore.alias"; keystore "ks1" with alias "srv" gives
		// "ks1.srv". A missing password is passed on as an empty char array.
		WmSecureString keyPasswordString = ISKeyStoresHelper.getKeystorePassword(_keyStore + "." + _alias, pm);
		// Passing false puts the alias into JSSEKeyManager's server-alias slot; passing true in
		// setupClient puts it into the client-alias slot.
		_keyMgrs = getKeyManagers(ks, (keyPasswordString != null ? keyPasswordString.getChars() : "".toCharArray()), _alias, false);

		// clean
		if (keyPasswordString != null) {
			// The secure string is erased only after getKeyManagers has taken the password chars.
			keyPasswordString.erase();
		}

		_trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Passing true registers this factory as a truststore listener, so trustStoreRefreshed
		// runs on change. cleanup unregisters it.
		initTrustmanagers(_trustMgrFactory, _trustStore, true);
		_trustMgrs = getTrustManagers(_trustMgrFactory, null);


		serverContext.init(_keyMgrs, _trustMgrs, new SecureRandom());
		return serverContext;
	}


	/**
	 * Initializes the property settings of this factory given a set
	 * of properties.  Properties that are not used or recognized
	 * will be ignored.
	 * <p>
	 * The keys used:
	 * <dl>
	 * <dt><b>alias</b></dt>
	 * <dd>the alias of the certificate in the keystore to use</dd>
	 * <dt><b>keyStore</b></dt>
	 * <dd>the keystore</dd>
	 * <dt><b>trustStore</b></dt>
	 * <dd>the truststore if using a trustmanager</dd>
	 * <dt><b>clientAuth</b></dt>
	 * <dd>client authentication; <code>request</code> or <code>requestKrb</code>
	 * request client certificates, <code>require</code> requires them</dd>
	 * <dt><b>checkCRL</b></dt>
	 * <dd>if certificates of network clients will be checked against a CRL.
	 * <dt><b>hostNameVerification</b></dt>
	 * <dd>Value which will be used to decide, if host name (or IP address, if connection is based on IP addresses)
	 * has to match one of the host names or IP addresses,that are enclosed in the subjectAltName extension of the server certificate.
	 * Possible values are: 0 - turned off certificate host verification; 1 - just warn, if host name/IP address
	 * does not match the host names/IP addresses list; 2 - throw an exception, if there is some mismatch or
	 * if there is a missing subjectAltName extension.
	 * </dl>
	 */
	public void initProperties(Values properties) {

		// clientAuth is matched case-insensitively, and "require" sets both flags. This method
		// only ever sets these flags and never clears them.
		String s = properties.getString("clientAuth");
		if (s != null && s.length() > 0) {
			if (s.equalsIgnoreCase("request") || s.equalsIgnoreCase("requestKrb")) {
				_requestCerts = true;
			}

			if (s.equalsIgnoreCase("require")) {
				_requestCerts = true;
				_requireCerts = true;
			}
		}
		_hostNameVerification = properties.getString("hostNameVerification");
		_clientCipherSuites = properties.getString("cipherSuites");
		// "alias" and "keyStore" take precedence over "keyAlias" and "keyStoreAlias".
		_alias = properties.getString("alias");
		_keyStore = properties.getString("keyStore");

		// allow the case where security credentials have been passed from
		// a previous call but alias and keystore have not
		if ( _alias == null )
			_alias = properties.getString("keyAlias");

		if ( _keyStore == null )
			_keyStore = properties.getString("keyStoreAlias");

		_trustStore = properties.getString("trustStore");
		_context = properties;

		checkCRL = properties.getString("checkCRL");

		// this might have been set on a previous call
		clientSecurityCredentials = (ClientSecurityCredentials) properties.get(
				"clientSecurityCredentials");

		// Credentials fill the keystore and alias only where still empty, but a non-empty
		// credential truststore always replaces the configured one.
		if ( clientSecurityCredentials != null){ 

			if (Strings.isEmpty(_keyStore)) {
				_keyStore = clientSecurityCredentials.getKeystoreAlias();
			}
			if (Strings.isEmpty(_alias)) {
				_alias = clientSecurityCredentials.getKeyAlias();
			}

			if (!Strings.isEmpty(clientSecurityCredentials.getTrustStoreAlias())) {
				_trustStore = clientSecurityCredentials.getTrustStoreAlias();
			}
		}

		// The system property is read again on each call; clientTimeout is static and shared by
		// all instances.
		try {
			clientTimeout = Integer.parseInt(System.getProperty(CLIENT_TIMEOUT_PROPERTY, Integer.toString(CLIENT_TIMEOUT_DEFAULT)));
		} 
		catch (Exception e) {
			clientTimeout = CLIENT_TIMEOUT_DEFAULT;
		}	
	}

	/**
	 * The parsed suite list is cached and reused as long as the property string is unchanged. An
	 * empty value or "default" in any case returns null, which leaves the JSSE default suites in
	 * place. When processing throws, the previous value is not updated, so the next call parses
	 * again.
	 */
	private synchronized String[] getServerCipherSuites(String[] supportedCiphers) throws ServerException {
		String serverCiphersProp = Config.getProperty(DEFAULT, SERVER_CIPHERS_PROP);
		String[] retVal = null;
		if(!Strings.isEmpty(serverCiphersProp) && !DEFAULT.equalsIgnoreCase(serverCiphersProp))  {
			if(!prevServerCiphersProp.equals(serverCiphersProp)) {
				customServerCiphers =	processCiphersProp(SERVER_CIPHERS_PROP, serverCiphersProp, supportedCiphers);
				prevServerCiphersProp = serverCiphersProp;
			} 
			retVal = customServerCiphers; 
		} 
		return retVal;
	}
	/**
	 * A "cipherSuites" value from the context takes precedence over the client property. The cache
	 * is shared by all client calls, so alternating values cause a parse on every change.
	 */
	private synchronized String[] getClientCipherSuites(String[] supportedCiphers,String cipherSuites) throws ServerException {
		String  clientCiphersProp;
		if (cipherSuites != null) {
			clientCiphersProp = cipherSuites;
		} else {
			// configured property is used
			clientCiphersProp = Config.getProperty(DEFAULT, CLIENT_CIPHERS_PROP);
		}
		String[] retVal = null;
		if(!Strings.isEmpty(clientCiphersProp) && !DEFAULT.equalsIgnoreCase(clientCiphersProp))  {
			if(!prevClientCiphersProp.equals(clientCiphersProp)) {
				customClientCiphers = processCiphersProp(CLIENT_CIPHERS_PROP, clientCiphersProp, supportedCiphers);
				prevClientCiphersProp = clientCiphersProp;
			}
			retVal = customClientCiphers;			
		} 
		return retVal;
    		}
    
	/**
	 * A FileNotFoundException becomes a ServerException naming the value and the property. Other
	 * IO errors leave the list empty, so the result is null. Names must match a supported suite
	 * exactly and case-sensitively. The result keeps the order given in the property, not the
	 * JVM's order.
	 */
	private static synchronized String[] processCiphersProp(String propName, String newCiphersProp, String[] supportedCiphers) throws ServerException {
		Vector<String> customCiphers = new Vector<String>();
		ArrayList<String> ciphers = new ArrayList<String>();
		try {
			ciphers = Util.parseCiphersProperty(newCiphersProp);
		} catch(FileNotFoundException fnf) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.CIHPERS_FILE_NOTFOUND, null, new String [] {newCiphersProp, propName});
		} catch (IOException e) {
			e.printStackTrace();
		}
		JournalLogger.log(Debug2.LOG_MSG, Debug2.FAC_SSL, 7, "JSSEFactory is processing CipherSuites from: " + propName);
		for (String token : ciphers.toArray(new String[0])) {
			boolean valid = false;
		for (String cipher: supportedCiphers) {
			if(cipher.equals(token)) {
					customCiphers.add(token);
					valid = true;
				break;
			}
			}
			if (!valid) {
				JournalLogger.log(Debug2.LOG_MSG, Debug2.FAC_SSL, 7, "JSSEFactory ignoring CipherSuite: " + token + " because it is either invalid or unsupported");
			} else {
				JournalLogger.log(Debug2.LOG_MSG, Debug2.FAC_SSL, 7, "JSSEFactory is keeping valid CipherSuite: " + token);
			}
		}

		// An empty result becomes null, so callers keep the JSSE defaults instead of enabling no
		// suite at all.
		if (!customCiphers.isEmpty()) {
			String list[] = new String[customCiphers.size()];
			list = customCiphers.toArray(list);
	    		return list;
		}
		return null;
    }

	/**
	 * Creates a new <code>ServerSocket</code> given a port number,
	 * the number of incoming connections to hold in the listern
	 * queue before rejecting them, and an optional host address.
	 *
	 * @param port  the port number
	 * @param backlog the number of incoming connections to hold in
	 * the queue
	 * @param context  the property values
	 *
	 * @return  a new <code>ServerSocket</code> for the port
	 *
	 * @exception IOException  on an IO error
	 */
	public ServerSocket createServerSocket(int port, int backlog, Values context)
	throws IOException
	{
		return createServerSocket(port, backlog, null, context);
	}


	/** 
	 * Puts the alias, keystore and truststore of this factory into the given values.
	 */

	public Values getProperties(Values props) {
		// null if the default is being used
		props.put("alias", (useDefAlias ? null : _alias)); 
		props.put("keyStore", (useDefKS ? null : _keyStore));
		props.put("trustStore", (useDefTS ? null : _trustStore));		
		return props;
	}

	public String getProtocol() {
		return "ssl";		
	}

	// ------------------------------------------------------------------------
	// Implementation
	// ------------------------------------------------------------------------

	private static void printDebug(SSLServerSocket ss, StringBuilder sb) {
		printStrArray("Supported Protocols", ss.getSupportedProtocols(), sb, ' ');
		printStrArray("Enabled Protocols", ss.getEnabledProtocols(), sb, ' ');
	}

	private static void printDebug(SSLSocket ss, StringBuilder sb) {
		printStrArray("Supported Protocols", ss.getSupportedProtocols(), sb, ' ');
		printStrArray("Enabled Protocols", ss.getEnabledProtocols(), sb, ' ');
	}
	
	/**
	 * With a null array, the label is written but no newline follows. The separator follows every
	 * item, including the last.
	 */
	private static void printStrArray(String msg, String[] array, StringBuilder sb, char separator) {
		sb.append("\t\t");
		sb.append(msg);
		sb.append(" : ");
		if (array == null) {
			return;
		}

		for (String string : array) {
			sb.append(string);
			sb.append(separator);
		}

	  sb.append("\n");
	}
	
	private static void printStrArray(String[] array, StringBuilder sb, char separator) {
		sb.append("\t");
		if (array == null) {
			return;
		}

	  for (String string : array) {
	  	sb.append(string);
	  	sb.append(separator);
	  }
	  sb.append("\n");
	}
	
	/**
	 * Creates a new <code>Socket</code>
	 *
	 */
	public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress, int port, Values context)
	throws IOException
	{
		// The local address, local port and context are not used.
		return  newSocket(remoteAddress.getHostAddress(), port);
	}

	/**
	 * Creates a new <code>Socket</code> with configurable SSLContext
	 *
	 */
	public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress, int port, Values context, SSLContext sslContext)
	throws IOException
	{
		return newSocket(remoteAddress.getHostAddress(), port,  sslContext);
	}

	/**
	 * Creates a new <code>Socket</code>
	 *
	 */
	public Socket createSocket(String host, int port, InetAddress clientaddr, int clientport, Values context)
	throws IOException
	{
		// we can't do this yet
		return null;
	}

	/**
	 * Creates a new <code>Socket</code>
	 *
	 */
	public Socket createSocket(InetAddress hostAddress, int port, Values context)
	throws IOException
	{
		return createSocket(hostAddress.getHostAddress(), port, context);
	}

	/**
	 * Creates a new <code>Socket</code> with configurable SSLContext
	 *
	 */
	public Socket createSocket(InetAddress hostAddress, int port, Values context, SSLContext sslContext)
	throws IOException
	{
		return createSocket(hostAddress.getHostAddress(), port, context, sslContext);
	}

	/**
	 * Creates a new <code>Socket</code>
	 *
	 */
	public Socket createSocket(String host, int port, Values context)
	throws IOException
	{
		return createSocket( host, port, context, null );
	}


	/**
	 * Creates a new <code>Socket</code>
	 */
	public Socket createSocket(String host, int port)
	throws IOException
	{
		return newSocket(host, port);
	}

	/**
	 * Creates a new <code>Socket</code> with a connect timeout
	 */
	public Socket createSocket(String host, int port, int timeout)
	throws IOException
	{
		return newSocket(null, host, port, timeout);
	}

	/**
	 * Creates a new client-authentication <code>Socket</code>
	 */
	public Socket newSocket(String host, int port)
	throws IOException
	{
		// -1 disables the explicit connect timeout.
		return newSocket(null, host, port, -1);
	}


	/**
	 * Creates a new client-authentication <code>Socket</code> with configurable SSLContext
	 */
	public Socket newSocket(String host, int port, SSLContext sslContext)
	throws IOException
	{
		return newSocket(null,host,port,-1,sslContext);
	}

	/**
	 * Creates a new client-authentication <code>Socket</code> re-using an
	 * existing transport (e.g. for SSL tunneling).
	 * It performs a client-side SSL handshake if auto handshake is enabled.
	 * @param tunnelSocket existing transport socket.
	 * @param host the host name.
	 * @param port the port number.
	 * @param connectTimeout specifies connect timeout in milliseconds
	 * @return a new Socket
	 * @exception IOException  if an I/O error ocurrs. 
	 */
	public Socket newSocket(Socket tunnelSocket, String host, int port,int connectTimeout)
	throws IOException
	{
	    SSLSocket gSocket = null;
	    try {
		SSLContext clientContext = setupClient();
		SSLSocketFactory sf = clientContext.getSocketFactory();
		if (tunnelSocket != null) {
		    gSocket = (SSLSocket)sf.createSocket(tunnelSocket,host,port,true);
		}
		else if (connectTimeout > 0){
		    Socket sock = new Socket();
		    sock.connect(new InetSocketAddress(host, port),connectTimeout);		    
		    gSocket = (SSLSocket)sf.createSocket(sock, host, port,true);
		}
		else {
		    gSocket = (SSLSocket)sf.createSocket(host, port);
		}
		// Protocols and suites are set before the handshake, which is the only point where they
		// take effect. _context may be null here, and getEnabledProtocols treats null as empty.
		String[] enabledProtocols = getEnabledProtocols(false, _context);
		logEnabledProtocols(enabledProtocols, false,  String.format("%s:%s", host, port));
		gSocket.setEnabledProtocols(enabledProtocols);

		String[] clientCiphers =  getClientCipherSuites(gSocket.getSupportedCipherSuites(), _clientCipherSuites);
		if(clientCiphers != null) {
			gSocket.setEnabledCipherSuites(clientCiphers);
							}


		
		if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 9 ) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("Printing details of JSSE client socket (")
			  .append(host)
			  .append(":")
			  .append(port)
			  .append(" connectTimeout=")
			  .append( connectTimeout )
			  .append(STRING);
			printDebug(gSocket, sb);
			JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 9, sb.toString() );
		}
			if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 9 ) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("Printing enabled ciphersuites of JSSE client socket (")
			  .append( host )
			  .append(":")
			  .append(port)
			  .append(STRING);
			printStrArray(gSocket.getEnabledCipherSuites(), sb, ',');
			JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 9, sb.toString() );
		}	
		// The handshake runs first, so the extended certificate and host-name checks run only on a
		// completed handshake. With auto handshake off, the socket is returned without either
		// step.
		if ( gAutoHandshake ) { // need to redo this handshake
		    startHandshake(gSocket);
			JSSEUtils.extendedCertificateValidations(gSocket, host, _hostNameVerification);
		}
		return gSocket;
		}
		catch (Exception e) {
			// A partly built socket is closed before rethrowing. IOExceptions pass through
			// unchanged, and everything else is wrapped in an IOException.
			if (gSocket != null) {
				try { gSocket.close(); } catch (Exception x) { }
			}
			if ( JournalLogger.isLogEnabledDebugPlus( debugLevel, 1, Debug2.FAC_SSL )) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
				JournalLogger.logDebugPlus( debugLevel, Debug2.LOG_EXCEPTION, Debug2.FAC_SSL, sw.toString());
		}

			JournalLogger.logError( Debug2.LOG_EXCEPTION, Debug2.FAC_SSL, e.getMessage() );
			if (e instanceof IOException) { 
				throw (IOException)e; 
			} 
			else { 
				throw new IOException(e);
			}
	}
	} 



	/**
	 * Creates a new client-authentication <code>Socket</code> re-using an
	 * existing transport (e.g. for SSL tunneling).
	 * It performs a client-side SSL handshake if auto handshake is enabled.
	 * @param tunnelSocket existing transport socket.
	 * @param host the host name.
	 * @param port the port number.
	 * @param connectTimeout specifies connect timeout in milliseconds
	 * @param sslContext the SSL context used to create the socket
	 * @return a new Socket
	 * @exception IOException  if an I/O error ocurrs. 
	 */
	public Socket newSocket(Socket tunnelSocket, String host, int port,int connectTimeout, SSLContext sslContext)
	throws IOException
	{
	    SSLSocket gSocket = null;
	    try {
		// The caller's context replaces setupClient, so this factory's key and trust managers play
		// no part in this socket.
		SSLSocketFactory sf = sslContext.getSocketFactory();
		if (tunnelSocket != null) {
		    gSocket = (SSLSocket)sf.createSocket(tunnelSocket,host,port,true);
		}
		else if (connectTimeout > 0){
		    Socket sock = new Socket();
		    sock.connect(new InetSocketAddress(host, port),connectTimeout);		    
		    gSocket = (SSLSocket)sf.createSocket(sock, host, port,true);
		}
		else {
		    gSocket = (SSLSocket)sf.createSocket(host, port);
		}
		String[] enabledProtocols = getEnabledProtocols(false, _context);
		logEnabledProtocols(enabledProtocols, false,  String.format("%s:%s", host, port));
		gSocket.setEnabledProtocols(enabledProtocols);
		String[] clientCiphers =  getClientCipherSuites(gSocket.getSupportedCipherSuites(), _clientCipherSuites);
		if(clientCiphers != null) {
			gSocket.setEnabledCipherSuites(clientCiphers);
		}

		
		if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 9 ) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("Printing details of JSSE client socket (")
			.append( host )
			.append(":")
			.append(port )
			.append( " connectTimeout=")
			.append( connectTimeout )
			.append( STRING);

			printDebug(gSocket, sb);

			JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 9, sb.toString() );
		}

		if ( JournalLogger.isLogEnabled( Debug2.FAC_SSL, 9 ) ) {
			StringBuilder sb = new StringBuilder();
			sb.append("Printing enabled ciphersuites of JSSE client socket (")
			  .append( host )
			  .append(":")
			  .append( port )
			  .append(STRING);
			printStrArray(gSocket.getEnabledCipherSuites(), sb, ',');
			JournalLogger.log( Debug2.LOG_MSG, Debug2.FAC_SSL, 9, sb.toString() );
		}
		if ( gAutoHandshake ) { // need to redo this handshake
			startHandshake(gSocket);
			JSSEUtils.extendedCertificateValidations(gSocket, host, _hostNameVerification);
		}
		return gSocket;

	}
	catch (Exception e) {
		// A partly built socket is closed before rethrowing, as in the other overload.
		if (gSocket != null) {
			try { gSocket.close(); } catch (Exception x) { }
		}
		if (e instanceof IOException) {
			throw (IOException)e;
		}
		throw new IOException(e);
	}
	}


	//=======================================================================================
	// Client-side certificate based authentication support
	//=======================================================================================

	private SSLContext gClientContext = null;
	protected KeyManager[] _keyMgrs;
	protected TrustManagerFactory _trustMgrFactory;
	protected TrustManager[] _trustMgrs;


	boolean useDefKS = false;
	boolean useDefAlias = false;
	boolean useDefTS = false;
	String checkCRL="";
	ClientSecurityCredentials clientSecurityCredentials= null;
	

	/**
	 * Sets up the security context for client-side SSL handshaking
	 * using <code>SSLSocket</code>.
	 * <p>
	 * If client security credentials with a key and certificate are set, they
	 * are used for the KeyManager; otherwise the <code>_keyStore</code> and
	 * <code>_alias</code> properties (if they exist) are used.
	 * 
	 * @return  the context to use for this SSL handshake
	 *
	 * @exception Exception  on a failure
	 */

	private SSLContext setupClient() throws Exception 
	{


		// for performance reasons, create the jsse context only once
		if ( gClientContext != null ) {

			return gClientContext; 
		}


		//----------------------------------------------------
		// first try server defaults if needed
		//----------------------------------------------------

		if ( _keyStore == null || _keyStore.trim().length() == 0) {
			_keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
			useDefKS = true;

		}

		if ( _alias == null || _alias.trim().length() == 0) {
			_alias = Config.getProperty("watt.security.ssl.keyAlias");
			useDefAlias = true;

		}

		_keyStore = (_keyStore == null) ? "" : _keyStore.trim();
		_alias = (_alias == null) ? "" : _alias.trim();

		if ( _trustStore == null || _trustStore.trim().length() == 0) {
			_trustStore = Config.getProperty("watt.security.trustStoreAlias");		
			useDefTS = true;
		}

		_trustStore = (_trustStore == null) ? "" : _trustStore.trim();
		_alias = (_alias == null) ? "" : _alias.trim();

		SSLContext clientContext = SSLContext.getInstance("TLS");

		// In-memory credentials take precedence over any keystore alias. Their key and chain go
		// into an empty JKS under a fixed alias and password, which exist only so the key manager
		// can read the entry back.
		if (clientSecurityCredentials != null && clientSecurityCredentials.getKeyAndCert() != null)
		{
			ISKeyAndCert kac = clientSecurityCredentials.getKeyAndCert();
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(null, null);

			// Set the key entry with the full certificate chain
			String keyAlias = "duMmYkey";
			String keyAliasPasswd = "duMmypa$$wd";
			ks.setKeyEntry(keyAlias, kac.getPrivateKey(), keyAliasPasswd.toCharArray(), kac.getCertificateChain());
			_keyMgrs = getKeyManagers(ks, keyAliasPasswd.toCharArray(), keyAlias, true);
		}
		else if(!Strings.isEmpty(_keyStore) || (!Strings.isEmpty(_alias)))
		{
			// The keystore is looked up as "keyStore:alias", while the password is looked up as
			// "keyStore.alias". For example, keystore "ks1" with alias "cli" gives "ks1:cli" and
			// "ks1.cli".
			KeyStore ks = ISKeyStoreAccessorUtil.getKeyStore(_keyStore + ":" + _alias);
			PasswordManager pm = ISKeyStoreAccessorUtil.getKeystorePasswordManager();
			WmSecureString aliasPasswordString = ISKeyStoresHelper.getKeystorePassword(_keyStore + "." + _alias, pm);
			_keyMgrs = getKeyManagers(ks, (aliasPasswordString != null ? aliasPasswordString.getChars() : "".toCharArray()), _alias, true);
			// clean
			if (aliasPasswordString != null) {
				aliasPasswordString.erase();
			}
		}

		// Without a truststore, the JVM default trust is used, still wrapped so the CRL setting
		// applies.
		if (!Strings.isEmpty(_trustStore))
		{
			_trustMgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			initTrustmanagers(_trustMgrFactory, _trustStore, false);
			_trustMgrs = getTrustManagers(_trustMgrFactory, checkCRL);
		}
		else
		{
			_trustMgrs = getDefaultTrustManagers(checkCRL);
		}


		clientContext.init(_keyMgrs, _trustMgrs, new SecureRandom());
		gClientContext = clientContext;
		return clientContext;
	}


	protected boolean gAutoHandshake;
	/**
	 * With false, newSocket skips the handshake and the host-name checks; createSocket through an
	 * HTTP proxy turns it back on.
	 */
	public void setAutoHandshake(boolean flag) { 
		gAutoHandshake = flag; 
	}

	public SecureRandom newRandomGenerator() {
		return new SecureRandom();
	}

	public void setRandomGenerator(Object randomgenerator) {
		throw new UnsupportedOperationException(NOT_IMPLEMENTED);
	}

	public boolean handleIOException( IOException e ) {
		return(false);
	}

	public InputStream getSocketInputStream()
	throws IOException
	{
		throw new IOException(new UnsupportedOperationException(NOT_IMPLEMENTED));
	}

	public OutputStream getSocketOutputStream()
	throws IOException
	{
		throw new IOException(new UnsupportedOperationException(NOT_IMPLEMENTED));
	}

	// ------------------------------------------------------------------------
	// Implementation
	// ------------------------------------------------------------------------

	/**
	 * Returns a key manager.
	 * @param keystore the key store
	 * @param keyPass the password for the key
	 * @param keyAlias the alias of the key to be used
	 * @param client if this is for a client-mode ssl socket
	 *
	 * @return a key manager for keystore-based certificate, or <code>null</code>
	 *   if the key store is <code>null</code>
	 *
	 * @exception Exception  on an error
	 */
	protected KeyManager[] getKeyManagers(
			KeyStore keystore, char[] keyPass, String keyAlias, boolean client)
	throws Exception
	{
		// Null key managers make SSLContext.init fall back to the provider's default key manager.
		if (keystore == null) {
			return null;
		}
		KeyManager[] kms = new KeyManager[1];
		kms[0] = new JSSEKeyManager(keystore, keyPass, (client ? null : keyAlias), (client ? keyAlias : null));
		return kms;
	}

	/**
	 * Returns the trust managers of the factory, each wrapped in a
	 * <code>JSSETrustManager</code>.
	 *
	 * @param tmf the trust manager factory
	 * @param checkCRL the CRL checking confuguration
	 *
	 * @return an array of trust managers
	 *
	 * @exception Exception  on an error
	 */


	protected TrustManager[] getTrustManagers(TrustManagerFactory tmf,String checkCRL)
	throws Exception
	{
		if (tmf == null) {
			return null;
		}
		// Each factory manager is replaced in place by a JSSETrustManager wrapping it; the cast
		// assumes X509 trust managers.
		TrustManager[] tms = tmf.getTrustManagers();
		for (int i=0; i < tms.length; i++) {
			tms[i] = new JSSETrustManager((X509TrustManager)(tms[i]),checkCRL);
		}

		return tms;
	}

	// Returns a client-side trust manager without a configured truststore
	protected TrustManager[] getDefaultTrustManagers(String checkCRL) 
	throws Exception
	{
		// An unset property gives false. When it is true, the wrapper gets no delegate and holds
		// the JVM default manager separately; otherwise the JVM default manager is the delegate.
		boolean trustByDefault = Boolean.parseBoolean(Config.getProperty("watt.security.cert.wmChainVerifier.trustByDefault"));
		TrustManager[] tms = new TrustManager[1];
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
		// A null KeyStore makes the factory load the JVM's default truststore.
		tmf.init((KeyStore) null);
		X509TrustManager jvmDefultTM = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				jvmDefultTM = (X509TrustManager)tm;
				break;
			}
		}
		if(trustByDefault){
			tms[0] = new JSSETrustManager(null, checkCRL);
			((JSSETrustManager)(tms[0])).setJvmDefaultTrustManager(jvmDefultTM);
		}
		else{
			tms[0] = new JSSETrustManager(jvmDefultTM, checkCRL);
		}
		return tms;
	}

	public static TrustManager[] getJVMTrustManagers(String checkCRL) throws IOException 
	{
		TrustManager[] tms = new TrustManager[1];
		TrustManagerFactory tmf;
		
		try { 
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
		} catch(NoSuchAlgorithmException e) {
			 
			JournalLogger.logDebugPlus( Debug2.LOG_MSG, Debug2.FAC_SSL, "TrustManagerFac.getDefaultAlgorithm failed with this exception : " + e.getMessage());
			throw new IOException(e);
	}
		TrustManager[] trustManagers;
		// A freshly obtained factory is uninitialised, so getTrustManagers throws and the catch
		// initialises it with the JVM default truststore.
		try {
			trustManagers = tmf.getTrustManagers();
		} catch(IllegalStateException ise) {
			try {
				tmf.init((KeyStore)null);
				trustManagers = tmf.getTrustManagers();
			} catch(KeyStoreException e) {
				JournalLogger.logDebugPlus(Debug2.LOG_MSG, Debug2.FAC_SSL, "TrustManagerFac.init failed with this exception : " + e.getMessage());
				throw new RuntimeException(e);
			}
		}
		X509TrustManager jvmDefultTM = null;
		for (TrustManager tm : trustManagers) {
			if (tm instanceof X509TrustManager) {
				jvmDefultTM = (X509TrustManager)tm;
				break;
			}
		}
		tms[0] = new JSSETrustManager(jvmDefultTM, checkCRL);
	
		return tms;
	}

	/**
	 * The layered socket is returned as created: protocols and cipher suites stay at the context
	 * defaults, and the handshake starts on first I/O.
	 */
	private Socket createSocketViaSOCKS(String host, int port, ISProxy proxy, int connectTimeout) throws IOException {
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);
		InetSocketAddress dest = new InetSocketAddress(host, port);
		if(connectTimeout > 0) {
			socksSocket.connect(dest, connectTimeout);
		}
		else {
			socksSocket.connect(dest);
		}
		try {
			SSLContext clientContext = setupClient();
			SSLSocketFactory sf = clientContext.getSocketFactory();
			boolean autoClose = true;
			return sf.createSocket(socksSocket, host, port,autoClose);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	public boolean startHandshake() throws IOException {
		
		// The null socket makes this overload always return false without any I/O.
		return startHandshake(null);
	}
	
	private boolean startHandshake(SSLSocket gSocket) throws IOException {
		
		// do JSSE handshake
		if ( gSocket != null ) {
			// The handshake is bounded by clientTimeout, and the caller's read timeout is put back
			// once it succeeds.
			int oldTimeout = gSocket.getSoTimeout();
			gSocket.setSoTimeout(clientTimeout);
			gSocket.startHandshake();
			gSocket.setSoTimeout(oldTimeout);
			return(true);
		}
		return(false);

	}

	public void handleHandshake(Socket conn, boolean checkClientCert) throws IOException {
	}


	/**
	 * Overridable method for checking client-auth certs on the server
	 * side of the connection.  The default implementation checks to
	 * see if client auth certs exist if they are required and throws
	 * an exception if they are missing.
	 * @param chain the certificate chain
	 * @param socket the socket
	 * @return <code>null</code>
	 * @throws ServerException if required client certificates are missing
	 *
	 */
	public String checkClientCert(X509Certificate[] chain, Socket socket) throws ServerException
	{
		// The cast assumes an SSLSocket. Only a required but absent chain closes the socket and
		// throws.
		SSLSocket ss = (SSLSocket)socket;
		if (_requireCerts && chain == null) {
			// peer authentication failed - force connection down
			try {
				ss.close();
			} 
			catch (IOException e){
			}

			JournalLogger.logError(NULL_PEER_CERT_CHAIN, Debug2.FAC_SSL);
			throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.NO_PEER_CERT_CHAIN, "");
		}
		return null;
	}

	public X509Certificate[] getCertificateChain(Socket socket) throws IOException
	{
		X509Certificate[] chain = null;

		SSLSocket ss = (SSLSocket)socket;
		try {
			// An unverified peer leaves the chain null, and checkClientCert then decides. Its
			// ServerException surfaces as an IOException.
			chain = JSSEUtils.convertCertToX509(ss.getSession().getPeerCertificates());

		} 
		catch (SSLPeerUnverifiedException | CertificateException e) {
		}
		try { 
            checkClientCert(chain, socket);
        } 
		catch (Exception e) { 
        	throw new IOException(e);
        }
        return chain;
	}

	/**
	 * Method is called, when trust store is refreshed. In this case,
	 * content of trust managers should be re-checked.
	 */
	@Override
	public void trustStoreRefreshed( String trustStoreAlias ) throws ServerException {

		if ( _trustMgrFactory != null ) {

			try {
				initTrustmanagers(_trustMgrFactory, _trustStore, false);
				TrustManager[] updatedTMs = _trustMgrFactory.getTrustManagers();
				// The existing JSSETrustManager wrappers are reloaded in place rather than
				// replaced. SSL contexts already built with them therefore see the new
				// certificates without being rebuilt. This relies on the factory returning the
				// same number of managers in the same order as when _trustMgrs was built.
				for ( int i = 0; i < updatedTMs.length; i++ ) {
					TrustManager tm = updatedTMs[i];
					JSSETrustManager jssetm = (JSSETrustManager) _trustMgrs[i];
					jssetm.reload( (X509TrustManager)tm );
				}
			}
			catch ( Exception e ) {
				throw new ServerException(e);
			}

		}
	}


	/**
	 * Method is called, when resources of instance should be release.
	 */
	@Override
	public void cleanup() throws ServerException {

		// This unregisters the listener added in setupServer.
		if ( _trustStore != null )
			ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, _trustStore);

	}

	/*
	    Create an SSL socket, through a proxy server if one is configured.
	    @param host the host to which the socket should connect
	    @param port the port of the host to which the socket should connect
	    @param context parameters for the creation of this socket
	    @param sslContext the SSL context to use, or null for the client context
	    @return the new Socket
	    @exception IOException on an IO failure or an error response of the proxy
	 */
	private Socket createSocket(String host, int port, Values context, SSLContext sslContext )
	throws IOException {
		// The first call initialises the factory from this context. Later calls take only the
		// keystore and key alias from new credentials, and other credentials rebuild the client
		// context.
		if (_context == null) {
			_context = context;
			initProperties(_context);
		}
		else {
			// subsequent calls may have different clientSecurityCredentials
			ClientSecurityCredentials clientCredentials = (ClientSecurityCredentials) 
			context.get("clientSecurityCredentials");
			if (clientCredentials != null) {
				_keyStore = clientCredentials.getKeystoreAlias();
				_alias = clientCredentials.getKeyAlias();
				if (clientCredentials != clientSecurityCredentials) {
					clientSecurityCredentials = clientCredentials;
					gClientContext = null;
				}
			}
		}
		ISProxy proxy = (ISProxy)context.get("proxy");
		Socket gSocket;
		Socket tunnel;
		// -1 means no connect timeout. The tunnel's read timeout comes from "timeout", where 0
		// means wait without limit.
		int connectTimeout = context.getInt("connectTimeout", -1);
		if(proxy != null) {
			// SOCKS proxies return early, so the sslContext argument is not used on that path.
			if(Proxy.Type.SOCKS == proxy.type()) {
				return createSocketViaSOCKS(host, port, proxy, connectTimeout);
			}
			if ( SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Creating Tunnel Socket..");
			}
			if(connectTimeout > 0) {
				tunnel = new Socket();
				tunnel.connect(new InetSocketAddress(proxy.getHostName(), proxy.getPort()), connectTimeout);
			}
			else {
				tunnel = new Socket(proxy.getHostName(), proxy.getPort());
			}
			if ( SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Tunnel Socket Created: " + tunnel.hashCode());
			}
			tunnel.setSoTimeout(context.getInt("timeout", 0));
			URL endpointURL = (URL) context.get("url");
			try {
				doTunnelHandshake(tunnel, host, port, proxy, endpointURL);
			} catch (IOException e) {
				tunnel.close();
				throw e;
			}
			// Auto handshake is forced on after CONNECT, so the TLS handshake completes through
			// the tunnel before the socket is returned.
			gAutoHandshake = true;
		} else {
			// Without a proxy, an optional pre-connected "tunnelSocket" is reused; null means a
			// direct connection.
			tunnel = (Socket)context.get("tunnelSocket");
		}

		if(sslContext != null) {
			gSocket = newSocket(tunnel, host, port, connectTimeout, sslContext);
		} else {
			gSocket = newSocket(tunnel, host, port, connectTimeout);
		}

		if (tunnel != null && SocketPoolManager.DEBUG) {
			SocketPoolManager.log("<JSSESecureSocketFactory> Created JSSE Socket " + gSocket.hashCode() +
					" Using Tunnel Socket " + tunnel.hashCode());
		}
		return gSocket;
	}

	private void doTunnelHandshake(Socket tunnel, String host, int port, ISProxy proxy, URL endpointURL) throws IOException {
		if(SocketPoolManager.isDebug(host)) {
			SocketPoolManager.log("<JSSESecureSocketFactory> Sending HTTP CONNECT Request...");
		}
		HttpHeader requestHeader = new HttpHeader(1, endpointURL);
		requestHeader.setConnectPort(port);
		requestHeader.setRequestType(4);
		requestHeader.setUsingProxy(true);
		requestHeader.setField("Host", IPAddressUtil.concatHostAndPortString(host, port));
		// Basic proxy authentication is added only when both user name and password are non-empty.
		// Its value is the UTF-8 Base64 of "user:password"; "u" and "p" give the Base64 of "u:p".
		if(!Strings.isEmpty(proxy.getUsername()) && !Strings.isEmpty(proxy.getPassword()) ) { // Add authentication header for proxy
			String base64passwd =Base64.encodeUTF8(Strings.cat(proxy.getUsername(), ":", proxy.getPassword()));
			requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ", base64passwd));
		}
		HttpOutputStream outputStream = new HttpOutputStream(tunnel.getOutputStream(), requestHeader);
		outputStream.setHeader(requestHeader);
		requestHeader.write(outputStream);
		outputStream.flush(true);
		HttpHeader responseHeader = new HttpHeader(2);
		HttpInputStream inputStream = new HttpInputStream(tunnel.getInputStream(), responseHeader);
		responseHeader.read(inputStream);
		// Only status 200 opens the tunnel. Any other status closes the tunnel and throws an
		// IOException carrying code and message, such as "407 Proxy Authentication Required". The
		// Connection-header checks below only log.
		if(responseHeader.getResponseCode() == 200) {
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Proxy response (Success): 200 " + responseHeader.getResponseMessage());
				String version = responseHeader.getVersion();
				String connectionHeader = responseHeader.getFieldValue("Connection");
				if ("HTTP/1.1".equalsIgnoreCase(version) && "close".equalsIgnoreCase(connectionHeader)) {
					SocketPoolManager.log("<JSSESecureSocketFactory> " + "Found Close header in HTTP 1.1 proxy response " + tunnel.hashCode());
				} 
				if ("HTTP/1.0".equalsIgnoreCase(version) && !"Keep-Alive".equalsIgnoreCase(connectionHeader)) {
					SocketPoolManager.log("<JSSESecureSocketFactory> " + "Not Found keep-alive header in HTTP 1.0 proxy response " + tunnel.hashCode());
				}
			}
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Tunnel Created Successfully");
			}
		}
		else {
			String error = responseHeader.getResponseCode() + " " + responseHeader.getResponseMessage();
			if(SocketPoolManager.isDebug(host)) {
				SocketPoolManager.log("<JSSESecureSocketFactory> Proxy response (Error): " + error);
			}
			tunnel.close();
			throw new IOException(error);
		}
	}

	/**
	 * The secondary truststore is known only through the wrapper loaded from the tenant's
	 * truststore config file. When the wrapper is missing, only the primary store is used and no
	 * listener is registered.
	 */
	private void initTrustmanagers(TrustManagerFactory trustManagerFactory, String trustStoreAlias, boolean registerTruststoreListener) throws KeyStoreException, ServerException, NoSuchAlgorithmException, CertificateException, IOException {
    String packageName =    ISKeyStoreManager.getInstance().getTenantPackageName();
			String configFileName = ISKeyStoreManager.getInstance().getTrustStoreConfigFileName(packageName, trustStoreAlias);
			ISKeyStoreWrapper keyStoreWrapper =  ISKeyStoresHelper.getInstance().getTrustStoreWrapper(configFileName);
	String secondaryTS = null;
		if (keyStoreWrapper != null) {
			secondaryTS = keyStoreWrapper.getSecondaryTS();
			// Listeners are registered for both the primary and the secondary store, so a refresh
			// of either store calls trustStoreRefreshed.
			if(registerTruststoreListener) {
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, trustStoreAlias);
			if(!Strings.isEmpty(secondaryTS)) {
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, secondaryTS);
			}
		}
	}
	KeyStore ts = ISKeyStoreAccessorUtil.getTrustStore(trustStoreAlias);
		// merge the primary and secondary truststores into one keystore
		if(!Strings.isEmpty(secondaryTS)) {
			KeyStore commonkeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			commonkeyStore.load(null, null);
			Enumeration<String> primaryEnumeration = ts.aliases();
			while(primaryEnumeration.hasMoreElements()) {
				String primaryAlias = primaryEnumeration.nextElement();
				X509Certificate primaryCertificate = (X509Certificate)ts.getCertificate(primaryAlias);
				commonkeyStore.setCertificateEntry(primaryAlias, primaryCertificate);
			}
			KeyStore secondaryTs = ISKeyStoreAccessorUtil.getTrustStore(secondaryTS);
			Enumeration<String> enumerationSecondary = secondaryTs.aliases();
			while(enumerationSecondary.hasMoreElements()) {
				String secondaryAlias = enumerationSecondary.nextElement();
				X509Certificate secondaryCertificate = (X509Certificate)secondaryTs.getCertificate(secondaryAlias);
				commonkeyStore.setCertificateEntry(secondaryAlias, secondaryCertificate);
			}
			_trustMgrFactory.init(commonkeyStore);
		}
		else {
			_trustMgrFactory.init(ts);
		}
	}


	/**
	 * Precedence runs: context "jsseDisabledProtocols", then the server or client
	 * disabled-protocols property, then context "jsseEnabledProtocols", then the enabled-protocols
	 * property, then the built-in defaults. Any non-empty disabled list wins over an enabled list.
	 */
	public static String[] getEnabledProtocols(boolean server, Values context) throws NoSuchAlgorithmException {
		if(context == null)
			context = new Values();
		String disabledProtocols = context.getString("jsseDisabledProtocols");
		if(Strings.isEmpty(disabledProtocols)) {
			disabledProtocols = Config.getProperty(server ? SERVER_DISABLED_PROTOCOLS_PROP : CLIENT_DISABLED_PROTOCOLS_PROP);
		}
		if(Strings.isEmpty(disabledProtocols)) {
			String enabledProtocols = context.getString("jsseEnabledProtocols");
			if(Strings.isEmpty(enabledProtocols)) {
				enabledProtocols = Config.getProperty(server ? "watt.net.jsse.server.enabledProtocols" : "watt.net.jsse.client.enabledProtocols");
			}
			if(!Strings.isEmpty(enabledProtocols)) {
				disabledProtocols = convertEnabledToDisabledProtocols(Strings.getPropertyValueAsStringArray(enabledProtocols));
				Config.getProperty(server ? SERVER_DISABLED_PROTOCOLS_PROP : CLIENT_DISABLED_PROTOCOLS_PROP, disabledProtocols);
			} else {
				disabledProtocols = server ? DEFAULT_SERVER_DISABLED_PROTOCOLS : DEFAULT_CLIENT_DISABLED_PROTOCOLS;			
			}
		}
		return convertDisabledToEnabledProtocols(disabledProtocols);
	}

	/**
	 * The enabled set is whatever the JVM supports minus the listed names. For example, supported
	 * [TLSv1.3, TLSv1.2, TLSv1.1, TLSv1] with the default list leaves [TLSv1.3, TLSv1.2].
	 * removeAll matches names exactly, including case.
	 */
	private static String[] convertDisabledToEnabledProtocols(String propValue) throws NoSuchAlgorithmException {
		String[] propertyValues = Strings.getPropertyValueAsStringArray(propValue);
		String[] supportedProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
		ArrayList<String> enabledProtocols = new ArrayList<>(Arrays.asList(supportedProtocols));
		if(propertyValues != null) {		
			enabledProtocols.removeAll(new ArrayList<>(Arrays.asList(propertyValues)));
		}
		return enabledProtocols.toArray(new String[0]);
	}

	/**
	 * This is the inverse of convertDisabledToEnabledProtocols. Every supported protocol missing
	 * from the enabled list is disabled, except TLSv1.3. With enabled "TLSv1.2", for example,
	 * TLSv1.3 stays enabled as well. The returned string is the list's toString form, with
	 * brackets and comma-space separators.
	 */
	public static String convertEnabledToDisabledProtocols(String[] enabledProtocols) throws NoSuchAlgorithmException {
		String[] supportedProtocols = SSLContext.getDefault().getSupportedSSLParameters().getProtocols();
		ArrayList<String> disabledProtocols = new ArrayList<>();
		for(String supported:supportedProtocols) {
			// TLSv1.3 is never added to the disabled list
			if("TLSv1.3".equalsIgnoreCase(supported))
				continue;
			if(!doesListContainValue(supported, enabledProtocols)) {
				disabledProtocols.add(supported);
			}
		}
		return disabledProtocols.toString();
	}


	/**
	 * The port argument holds either a listener port or "host:port".
	 */
	private static void logEnabledProtocols(String[] enabledProtocols, boolean server, String port) {
		if(JournalLogger.isLogEnabled(Debug2.FAC_SSL, 3)) {
			ArrayList<String> protocols = new ArrayList<>(Arrays.asList(enabledProtocols));
			if(server)
				JournalLogger.logDebugPlus(PROTOCOL_SUPPORTED_SERVER, Debug2.FAC_SSL, new Object[] {port, protocols.toString()});
			else
				JournalLogger.logDebugPlus(PROTOCOL_SUPPORTED_CLIENT, Debug2.FAC_SSL, new Object[] {port, protocols.toString()});
		}
	}
	
    /**
     * The match is case-insensitive, unlike the removeAll in convertDisabledToEnabledProtocols.
     */
    private static boolean doesListContainValue(String value, String[] list) {
		for (String listValue : list) {
			if (value.equalsIgnoreCase(listValue)) {
				return true;
			}
		}
		return false;
	}
}
