package com.wm.util;

import com.wm.app.log.IFacilityInfo;
import com.wm.app.log.JournalLogProducer;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class maps facility codes to strings and messages to log strings.
 */
public class MsgResources implements IFacilityInfo
{
	/**
	 * INITIAL_LOAD_CAPACITY is a compile-time constant, so it can be used before its declaration.
	 * Both tables start at 101 slots with load factor 0.80.
	 */
	protected Hashtable	gLogStringMap	= new Hashtable(INITIAL_LOAD_CAPACITY,0.80f);
	protected Hashtable gFacilityMap	= new Hashtable(INITIAL_LOAD_CAPACITY,0.80f);
	private static final int INITIAL_LOAD_CAPACITY = 101;

	/**
	 * Constructor.
	 */
    public MsgResources(){
	}
	/**
	 * Constructor. Registers the base resource bundles found among the
	 * classes of the given package.
	 */
	public MsgResources(String resPath)
	{
		// A null package leaves both maps empty.
		if(resPath == null) return;

		// Instantiate each class of the package; only base (non-locale)
		// B2BListResourceBundle classes get registered.

		Vector v = getclassesInPackage(resPath);

		for(int i=0; i < v.size();i++)
		{
			Object o=null;
			try
			{
				// The names are simple class names, so classes listed from subpackages do not
				// resolve here. They are skipped, as are classes that cannot be instantiated.
				Class c = Class.forName(resPath+"."+v.elementAt(i));
				o = c.newInstance();
			}
			catch(Exception e)
			{
				// ignore this class
				continue;
			}
			if(o !=null && o instanceof B2BListResourceBundle)
			{
				B2BListResourceBundle rb = (B2BListResourceBundle)o;
				// Names containing "_" are treated as locale variants such as Foo_de and are not
				// looked up themselves. getBundle then resolves the default locale's variant of
				// the base name, which must also be a B2BListResourceBundle for the cast.
				if(rb.getClass().getName().indexOf("_") ==-1)
				{
					ResourceBundle locale_bundle =
							ResourceBundle.getBundle(rb.getClass().getName());
					// A class listed by several classpath entries is registered once per
					// occurrence.
					if(locale_bundle != null) registerBundle((B2BListResourceBundle)locale_bundle);
				}
			}
		}
	}
	public void registerBundle(B2BListResourceBundle rb)
	{
		if( rb != null)
		{
			int k=0;


            DecimalFormat nf = new DecimalFormat("####");
            nf.setMinimumIntegerDigits(4);

			for ( Enumeration e = rb.getKeys(); e.hasMoreElements(); )
			{
				String fac_key=(String)e.nextElement();
				// Keys must be decimal integers; any other key throws NumberFormatException and
				// stops registration partway.
				Integer fac_code = Integer.valueOf(fac_key);
				// Pads to four digits: 7 gives "0007", while 12345 stays "12345".
				String fac_str = nf.format(fac_code.intValue());

				// Create new instance of FacilityInfo and populate it.
				FacilityInfo facinfo = new FacilityInfo( fac_str ,
							null,rb.getProdGroup(),rb.getProdComponent()) ;

				// The first FacilityInfo for a code is kept, while gLogStringMap below takes the
				// last map for it.
				if(!gFacilityMap.containsKey(fac_code))
					gFacilityMap.put(fac_code,facinfo);

                // The key is the facility code; each entry of its array is
				// {error code, severity, log string}.

				Object[][] ar =(Object[][]) rb.getObject(fac_key);

				Map map = new Hashtable(10);

				for( k = 0; k <ar.length; k++ )
				{
					int err_key =-1;
					// Rows whose first element is not an Integer are skipped. ar[k][2] must be a
					// non-null String, or the cast or the trim below throws.
					if(ar[k][0] instanceof Integer )
					{
							err_key = ((Integer)ar[k][0]).intValue();
							String logstr =(String) ar[k][2];
							int severity ;
                            try
                            {
                                // A missing or non-Integer severity defaults to 3.
                                severity = ((Integer)ar[k][1]).intValue();
                            } catch(Exception nfe)
                            {
                                severity = JournalLogger.WARNING ;
                            }
						
							// Get it into the mappings...
							LogStringInfo LogInfo = new LogStringInfo() ;
							LogInfo.gLogString = logstr;
							LogInfo.gLogString = LogInfo.gLogString.trim();
							LogInfo.gSeverity = severity;
							// An error code of -1 is never stored, and a repeated code keeps the
							// later row.
							if(map != null && err_key != -1)
								map.put(Integer.valueOf(err_key),LogInfo);
					}
				}
				// Align the logstring information to facility string user
				gLogStringMap.put(fac_code,map);
			}
		}
	}
	/**
	 * Get the various facilities(components known) within the system.
	 * @return Hashtable holding FacilityInfo Code-->FacilityInfo
	 */
	public Hashtable getFacilityMap()
	{
		// Returns the live table, not a copy.
		return gFacilityMap;
	}
	/**
	 * Get the various logstring-error mappings. Facility is mapped as a key
	 * to hold these mappings. Each mapping contains  a map of int --> loginfo.
	 * HashTable-->Map.
	 */
	public Hashtable getLogStringMap()
	{
		return gLogStringMap;
	}
	/**
	 * The product ids (group and component) of the registered facilities whose group is the
	 * server's own ("IS").
	 */
	public ArrayList<String> getISProductIDs()
	{
		return getProductIDs(true);
	}

	/** The product ids of the registered facilities of every other group. */
	public ArrayList<String> getBasisComponentProductIDs()
	{
		return getProductIDs(false);
	}

	private ArrayList<String> getProductIDs(boolean server)
	{
		ArrayList<String> ids = new ArrayList<String>();
		for (Object o : gFacilityMap.values())
		{
			FacilityInfo fac = (FacilityInfo) o;
			String id = fac.prodGroup + fac.prodComponent;
			if (JournalLogProducer.LOGGER_ROOT_PREFIX.equals(fac.prodGroup) == server && !ids.contains(id))
				ids.add(id);
		}
		return ids;
	}

	/** The logger of a server facility, for example "IS.SERVER.0028". */
	public String getLoggerId(int major)
	{
		return JournalLogProducer.LOGGER_ROOT_PREFIX + "." + JournalLogProducer.LOGGER_SERVER_PREFIX + "."
				+ String.format("%04d", major);
	}

     /**
	  * Obtain a list of classes found in the given package and subpackage
	  * "name".
	  * @param pkg Name of the package as name (with dot as separator)
	  * @return Vector the list of classes found in the given package and
	  * subpackage.
      */
	public static Vector getclassesInPackage(String pkg)
	{
		Vector v = new Vector(20) ;
		// Any exception outside the per-archive handling ends the whole scan and returns the names
		// gathered so far; a directory that cannot be listed is skipped.
		try
		{
			char fileseparator = File.separator.charAt(0) ;
			// Archive entry names are matched with either '/' or '\\' as separator. The prefix
			// match also takes subpackages.
			String pkgfs = pkg.replace('.','/') ;
			String pkgbs = pkg.replace('.','\\') ;
			pkg = pkg.replace('.',fileseparator) ;

			Properties prop = System.getProperties() ;
			// If wm.server.class.path is unset, the text "null" becomes the first entry and is
			// tried as a relative directory.
			String str = prop.getProperty("wm.server.class.path") + File.pathSeparatorChar + prop.getProperty("java.class.path") ;

			StringTokenizer steTok = new StringTokenizer( str, File.pathSeparator) ;

			while ( steTok.hasMoreElements() )
			{
				// each token is a classpath entry: an archive or a directory
				String tempStr = steTok.nextToken() ;
				String tolower = tempStr.toLowerCase().trim();
				if(tolower.endsWith(".zip") || tolower.endsWith(".jar"))
				{
					 ZipFile file = null ;
					 try
					 {
						 // An archive that cannot be opened is skipped.
						 file = new ZipFile(tempStr);
					 }catch(Exception e){}

					 if(file != null)
					 {
						 try
						 {
							 Enumeration entries = file.entries();
							 while(entries.hasMoreElements())
							 {
								 ZipEntry filefound = (ZipEntry) entries.nextElement();
								 String foundClassName = filefound.getName();
								 if((foundClassName.startsWith(pkgbs) || foundClassName.startsWith(pkgfs)) &&
									 foundClassName.toLowerCase().endsWith(".class"))
								  {
									 int start=foundClassName.lastIndexOf("/");
									 if(start == -1) start=foundClassName.lastIndexOf("\\");
									 // Strips the path and the six-character ".class":
									 // "com/wm/res/Foo.class" gives "Foo".
									 foundClassName =foundClassName.substring(start+1,foundClassName.length()-6);
									 v.addElement(foundClassName);
								  }
							 }
						 }
						 finally
						 {
							 try { file.close(); } catch(Exception e){}
						 }
					 }
				}
				else
				{
					File file = new File(tempStr + fileseparator + pkg) ;
					if ( file.exists() && file.isDirectory() )
					{
						String [] classnames = file.list( ) ;
						// Only files directly in the directory are listed; subdirectories are not
						// walked.
						for(int i=0;classnames != null && i<classnames.length;i++)
						{
							String foundClassName = classnames[i] ;
							
							if ( foundClassName.toLowerCase().endsWith( ".class" ) )
							{
								int start = foundClassName.lastIndexOf("/") ;
								if(start ==-1 ) start=foundClassName.lastIndexOf("\\") ;

								// Ignore the .class..
								foundClassName =
								foundClassName.substring(start+1,
                                 foundClassName.length()-6);
								v.addElement( foundClassName ) ;
							}
						}
					}
				}
			}
		}
		catch(Exception e) {}

		return v ;
	}

}
