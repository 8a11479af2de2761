package com.wm.jdbc;

import com.wm.data.IData;
import com.wm.data.IDataPortable;
import com.wm.passman.PasswordManager;

/*
 * IJDBCConnPoolConfig
 *
 * Interface for creation and configuration of a JDBC connection pool descriptor.
 *---------------------------------------------------------------
 */
public interface IJDBCConnPoolConfig extends IDataPortable {
	//
	// Connection property parameter names
	//
	static final public String ALIAS	= "db.alias";
	static final public String DBURL	= "db.url";
	static final public String USERID	= "db.username";
	static final public String PSWD		= "db.password";
	static final public String DBTYPE	= "db.type";
	static final public String FUNCALIAS = "db.funcAlias";

	static final public String ENCODED	= "db.encoded";


	//
	// Misc settings
	//
	static final public int JDBCPOOL_MIN_CONNS_DEFAULT			= 0;
	static final public int JDBCPOOL_MAX_CONNS_DEFAULT			= 10;
	static final public int JDBCPOOL_IDLE_TIMOUT_DEFAULT		= 60000;

	static final public int JDBCPOOL_POOLTHRESHOLD_DEFAULT		= 0;
	static final public int JDBCPOOL_WAITINGTHREAD_DEFAULT	= 0;

	static final public String WATT_PARM_SPY_DEFAULT 	= "watt.server.jdbc.datadirect.spy.default";
	static final public String WATT_PARM_SNOOP_DEFAULT  = "watt.server.jdbc.datadirect.snoop.default";

	//JDBC driver aliases
	static final public String ORACLE 		= "oracle";
	static final public String DB2 			= "DB2";
	static final public String SQLSERVER 	= "sqlserver";
	static final public String MYSQLCE		= "mysqlce";
	static final public String MYSQLEE		= "mysqlee";
	static final public String POSTGRESQL	= "postgresql";
	static final public String TIBERO       = "tibero";

	//JDBC driver class names
	static final public String ORACLE_DRIVER 		= "com.wm.dd.jdbc.oracle.OracleDriver";
	static final public String SQLSVR_DRIVER 		= "com.wm.dd.jdbc.sqlserver.SQLServerDriver";
	static final public String SYBASE_DRIVER 		= "com.wm.dd.jdbc.sybase.SybaseDriver";
	static final public String DB2_DRIVER 		    = "com.wm.dd.jdbc.db2.DB2Driver";
	static final public String DERBY_DRIVER		    = "org.apache.derby.jdbc.EmbeddedDriver";
	static final public String MYSQL_CE_DRIVER		= "com.mysql.jdbc.Driver";
	static final public String MYSQL_EE_DRIVER		= "com.wm.dd.jdbc.mysql.MySQLDriver";
	static final public String POSTGRESQL_DRIVER	= "com.wm.dd.jdbc.postgresql.PostgreSQLDriver";
	static final public String MYSQL_CE_DRIVER_NAME	= "MySQL Connector Java";
	static final public String TIBERO_DRIVER        = "com.tmax.tibero.jdbc.TbDriver";

	//
	// Names for supported databases
	//
	static final public String ORACLE_DRIVER_ALIAS 		= "DataDirect Connect JDBC Oracle Driver";
	static final public String SQLSVR_DRIVER_ALIAS 		= "DataDirect Connect JDBC SQL Server Driver";
	static final public String SYBASE_DRIVER_ALIAS 		= "DataDirect Connect JDBC Sybase Driver";
	static final public String DB2_DRIVER_ALIAS 		= "DataDirect Connect JDBC DB2 Driver";
	static final public String MYSQL_EE_DRIVER_ALIAS	= "DataDirect Connect JDBC MySQL Driver";
	static final public String DERBY_DRIVER_ALIAS	    = "Embedded Database Driver";
	static final public String MYSQL_CE_DRIVER_ALIAS	= "MySQL Database Java Connector Driver";
	static final public String POSTGRESQL_DRIVER_ALIAS	= "DataDirect Connect JDBC PostgreSQL Driver";
	static final public String TIBERO_DRIVER_ALIAS	= "Tibero Database Java Connector Driver";

	static final public String ADAPTERS_FUNCALIAS			= "Adapters";
	static final public String CENTRALUSERS_FUNCALIAS		= "CentralUsers";
	static final public String DOCUMENTHISTORY_FUNCALIAS	= "DocumentHistory";
	static final public String ISCOREAUDIT_FUNCALIAS		= "ISCoreAudit";
	static final public String ISINTERNAL_FUNCALIAS			= "ISInternal";
	static final public String ISDASHBOARD_STATS			= "ISDashboardStats";
	static final public String MOBILESUPPORT_FUNCALIAS		= "MobileSupport";
	static final public String PROCESSAUDIT_FUNCALIAS		= "ProcessAudit";
	static final public String PROCESSENGINE_FUNCALIAS		= "ProcessEngine";
	static final public String TN_FUNCALIAS					= "TN";
	static final public String XREF_FUNCALIAS				= "Xref";


		/**
	 * Set values of JDBCPoolConfig properties from IData document.
	 * @param pipeline IData document containing JDBCPoolConfig property values.
	 */
	@Override
	public void setFromData(IData pipeline);

	@Override
	public IData 	getAsData();

	/**
	 * Gets JDBC pool descriptor alias.
	 *
	 * @return JDBC pool descriptor alias
	 */
	public String 	getName();

	/**
	 * Sets JDBC pool descriptor alias.
	 *
	 * @param sName  JDBC pool descriptor alias. It is mandatory and must be
	 * unique.
	 */
	public void 	setName(String sName);

	/**
	 * Gets JDBC connection URL.
	 *
	 * @return URL that points to the database
	 */
	public String 	getURL();

	/**
	 * Gets JDBC connection URL with URL parameters.
	 *
	 * @return URL that points to the database with URL parameters appended.
	 */
	public String getURLWithParms();

	/**
	 * Gets JDBC connection URL with SSL parameters.
	 *
	 * @return URL that points to the database with SSL parameters appended.
	 */
	public String getUrlWithSSLParams();

	/**
	 * Sets JDBC connection URL.
	 *
	 * @param sURL URL that points to the database. Refer to the JDBC driver
	 * documentation for dabatase-specific format of this URL
	 */
	public void 	setURL(String sURL);

	/**
	 * Gets database user id for establish JDBC connection.
	 *
	 * @return database user ID for establish JDBC connection.
	 */
	public String 	getUserid();

	/**
	 * Sets database user id for establish JDBC connection.
	 *
	 * @param sUserid  database user ID for establish JDBC connection.
	 */
	public void 	setUserid(String sUserid);

	/**
	 * Gets database user's password for establish JDBC connection.
	 *
	 * @return clear text password in an implementation-specific form or
	 * password handle if password handle is set instead of it
	 */
	public String 	getPassword();

	/**
	 * Gets password handle of the user's password specified in the password handler
	 * for establish JDBC connection.
	 * <P>
	 * <B>Note:</B> If password handle is set the <CODE>getPassword()</CODE> method
	 * returns the password handle
	 *
	 * @return password handle of the user's password in the password handler or
	 * clear text password if password is set
	 */
	public String 	getPasswordHandle();

	/**
	 * Sets database user's password for establishing JDBC connection.
	 * <P>
	 * <B>Note:</B> If password handle is set the <CODE>getPassword()/getPasswordHandle()</CODE>
	 * methods returns the password handle
	 *
	 * @param sPwd  clear text JDBC password
	 */
	public void 	setPassword(String sPwd);

	/**
	 * Sets password handle of the user's password specified in the password handler
	 * for establishing JDBC connection.
	 * <P>
	 * <B>Note:</B> If password handle is set the <CODE>getPassword()/getPasswordHandle()</CODE>
	 * methods returns the password handle
	 *
	 * @param hPwd  JDBC password handle
	 */
	public void 	setPasswordHandle(String hPwd);

	/**
	 * Gets minimum number of pooled connections.
	 *
	 * @return minimum number of pooled connections
	 */
	public int 		getMinConn();

	/**
	 * Sets minimum number of pooled connections.
	 *
	 * @param iMin  minimum number of pooled connections.
	 */
	public void 	setMinConn(int iMin);

	/**
	 * Gets maximum number of pooled connections.
	 *
	 * @return maximum number of pooled connections.
	 */
	public int 		getMaxConn();

	/**
	 * Sets maximum number of pooled connections.
	 *
	 * @param iMax maximum number of pooled connections.
	 */
	public void 	setMaxConn(int iMax);

	/**
	 * Gets idle timeout (timeout for idle connections).
	 *
	 * @return time in milliseconds the pool keeps connections unused before
	 * they become candidates for removal
	 */
	public int  	getIdleTimeout();

	/**
	 * Set the idle timeout (timeout for idle connections).
	 *
	 * @param iTimeout  time in milliseconds the pool keeps connections
	 * unused before they become candidates for removal
	 */
	public void 	setIdleTimeout(int iTimeout);

	/**
	 * DriverAlias string identifies JDBC driver for the database type used by the
	 * pool. The supported driver/database types specifed using string constants.
	 *
	 * @return DriverAlias string identifying JDBC driver and database type.
	 */
	public String 	getDriverAlias();

	/**
	 * Set DriverAlias to configure for specific database type.
	 *
	 * @param sDriverAlias string identifying JDBC driver and database type.
	 */
	public void 	setDriverAlias(String sDriverAlias);

	/**
     * Gets the Description of a connection pool.
	 *
	 * @return description string for a JDBC connection pool.
	 */
	public String 	getDescription();

	/**
	 * Sets the Description of a connection pool.
	 *
	 * @param sDescription  description of the JDBC connection pool descriptor.  This is an optional parameter.
	 */
	public void 	setDescription(String sDescription);

	/**
	 * Set a <code>com.wm.passman.PasswordManager</code> instance for the tasks of
	 * encoding/decoding JDBC connection password.
	 *
	 * @param passman an instance of <code>com.wm.passman.PasswordManager</code>
	 */
	public void 	setPasswordManager(PasswordManager passman);


	/**
	 * Gets a reference to a current <code>com.wm.passman.PasswordManager</code>.
	 *
	 * @return an instance of <code>com.wm.passman.PasswordManager</code> instance
	 */
	public PasswordManager getPasswordManager();

	/**
	 * Clean up any resources (if any) held by this <code>JDBCPoolConfig</code> instance
	 */
	public void 	cleanup();


	/**
	 * Sets the default spy parameters to be used with this pool
	 */
	public void	    setSpyParms(String newSpyParms);

	public String	getSpyParms();
	/**
	 * Sets the default snoop parameters to be used with this pool
	 */
	public void     setSnoopParms(String newSnoopParms);

	public String	getSnoopParms();


    public void setSpyEnabled(boolean isSpyEnabled);

    public boolean isSpyEnabled();

    public void setSnoopEnabled(boolean isSnoopEnabled);

    public boolean isSnoopEnabled();

	/**
     * Gets the pool threshold 
	 * @return poolThreshold int the pool threshold 
	 */
    public int 		getPoolThreshold();
	public void 	setPoolThreshold(int poolThreshold);
	

	public int 		getWaitingThread();
	public void 	setWaitingThread(int waitingThread);
	
    public default boolean isSSLEnabled() {
        return false;
    }

    public default void setSSLEnabled(boolean SSLEnabled) {
    }

    public default String getTlsVersion() {
        return null;
    }

    public default void setTlsVersion(String tlsVersion) {
    }

    public default String getTruststoreAlias() {
        return null;
    }

    public default void setTruststoreAlias(String truststoreAlias) {
    }

    public default String getKeystoreAlias() {
        return null;
    }

    public default void setKeystoreAlias(String keystoreAlias) {
    }

    public default String getKeyAlias() {
        return null;
    }

    public default void setKeyAlias(String keyAlias) {
    }

    public default boolean validate() {
        return true;
    }

}
