/*
 * Decides which namespace objects to include, based on one integer mode set at construction or
 * later through setFilterMode. isIncluded switches on the mode and combines small type tests.
 * Apart from allow-all, packages-only, the save modes and unknown values, every mode admits
 * packages and folders alongside the node kind it targets. Service tests read the service type
 * through getType, which accepts both real NSService objects and NSNodeStub placeholders. That way
 * cached stubs are classified like the nodes they replaced.
 */
package com.wm.app.b2b.client.ns;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.NamespaceFilter;

public class NSTypeFilter implements NamespaceFilter
{
	/**
	 * The value 1 is not assigned to any constant; like any value without a case, it falls to the
	 * default branch in isIncluded and includes everything.
	 */
	public static final int MODE_ALLOW_ALL = -1;
	public static final int MODE_SAVE_NODE = 0;
	public static final int MODE_ALLOW_FOLDERS = 2;
	public static final int MODE_SAVE_FOLDER = 3;
	public static final int MODE_ALLOW_SERVICES = 4;
	public static final int MODE_ALLOW_PACKAGES_DOCUMENT_TYPES = 5;
	public static final int MODE_ALLOW_JAVASERVICES = 6;
	public static final int MODE_ALLOW_FLOWSERVICES = 7;
	public static final int MODE_ALLOW_SPECSERVICES = 8;
	public static final int MODE_ALLOW_PACKAGES = 9;
	public static final int MODE_ALLOW_SCHEMAS = 10;
	public static final int MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES = 11;
	public static final int MODE_OPEN_SVC_REC = 12;
	public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES = 13;
	public static final int MODE_ALLOW_FLATFILE_DOCUMENTTYPES = 14;
	public static final int MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES_DISABLED = 15;
	public static final int MODE_ALLOW_WEB_SERVICE_DISCRIPTORS = 16;
	/**
	 * Compared with the string returned by NSType.getType() in isFlatFileSchema.
	 */
	private static final String FLAT_FILE_SCHEMA_TYPE_DESCRIPTION = "Flat File Schema";
	/**
	 * Starts as allow-all, but the only constructor overwrites it at once with the given mode.
	 */
	private int filterMode = MODE_ALLOW_ALL;

	public NSTypeFilter(int mode)
	{
		this.setFilterMode(mode);
	}

	public int getFilterMode()
	{
		return filterMode;
	}

	///////////////////////////////////////////////////////////////////////
	// Factory Method
	///////////////////////////////////////////////////////////////////////
	public static NamespaceFilter create(int mode)
	{
		// Returns the filter through the NamespaceFilter interface, so callers that need
		// getFilterMode or setFilterMode must cast.
		return new NSTypeFilter(mode);
	}

	///////////////////////////////////////////////////////////////////////
	// isNSPackage
	//
	///////////////////////////////////////////////////////////////////////
	static boolean isNSPackage(Object onode)
	{
		return (onode instanceof NSPackage);
	}

	///////////////////////////////////////////////////////////////////////
	// isFolder
	//
	///////////////////////////////////////////////////////////////////////
	static boolean isFolder(Object onode)
	{
		if(!(onode instanceof NSNode))
		{
			return false;
		}

		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		// A folder is a node whose type object equals NSInterface.TYPE; packages are tested
		// separately by isNSPackage.
		return o.equals(NSInterface.TYPE);
	}

	///////////////////////////////////////////////////////////////////////
	// isFlatFileSchema
	//
	///////////////////////////////////////////////////////////////////////
	static boolean isFlatFileSchema(Object onode)
	{
		// Unlike the other tests this one has no instanceof guard, so it expects an NSNode and the
		// cast throws ClassCastException for anything else; in isIncluded it runs only after the
		// package and folder tests fail.
		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		return o.getType().equals(FLAT_FILE_SCHEMA_TYPE_DESCRIPTION);
	}

	///////////////////////////////////////////////////////////////////////
	// isNSService
	//
	///////////////////////////////////////////////////////////////////////
	static boolean isNSService(Object onode)
	{
		if(!(onode instanceof NSNode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		return o.equals(NSService.TYPE);
	}

	///////////////////////////////////////////////////////////////////////
	// getType
	//
	///////////////////////////////////////////////////////////////////////
	static NSServiceType getType(NSNode node)
	{
		// Real services and stubs expose the service type through different classes, so both are
		// handled; any other node yields null.
		if(node instanceof NSService)
		{
			NSService svc = (NSService) node;
			return svc.getServiceType();
		}
		else if(node instanceof NSNodeStub)
		{
			NSNodeStub nodeStub = (NSNodeStub) node;
			return nodeStub.getServiceType();
		}
		else
		{
			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// isIncluded
	//
	///////////////////////////////////////////////////////////////////////
	public boolean isIncluded(Object onode)
	{
		boolean incl;
		// Example: in MODE_ALLOW_SERVICES a flow service passes as an NSService that is not a spec
		// service, while a spec service or a document type is rejected; packages and folders
		// always pass in that mode.
		switch(this.getFilterMode())
		{
			case MODE_ALLOW_ALL :
				incl = true;
				break;
			case MODE_ALLOW_PACKAGES :
				incl = isNSPackage(onode);
				break;
			case MODE_ALLOW_FOLDERS :
				incl = isNSPackage(onode) || isFolder(onode);
				break;
			case MODE_ALLOW_SCHEMAS :
				incl = isNSPackage(onode) || isFolder(onode) || isNSSchema(onode);
				break;
			case MODE_ALLOW_PACKAGES_DOCUMENT_TYPES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isNSRecord(onode);
				break;
			case MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isPublishableNSRecord(onode);
				break;
			case MODE_ALLOW_FLATFILE_DOCUMENTTYPES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isFlatFileSchema(onode);
				break;
			case MODE_ALLOW_WEB_SERVICE_DISCRIPTORS :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isWebServiceDescriptor(onode);
				break;

			case MODE_ALLOW_FLOWSERVICES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isFlowService(onode);
				break;
			case MODE_ALLOW_SERVICES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| (isNSService(onode) && !isSpecService(onode));
				break;
			case MODE_ALLOW_JAVASERVICES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isJavaService(onode);
				break;
			case MODE_ALLOW_SPECSERVICES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isSpecService(onode);
				break;
			case MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isFlowService(onode)
						|| isNSRecord(onode);
				break;
			// Accepts every service kind, spec services included, unlike MODE_ALLOW_SERVICES.
			case MODE_OPEN_SVC_REC :
				incl = isNSPackage(onode) || isFolder(onode)
						|| isNSService(onode)
						|| isNSRecord(onode);
				break;
			//We don't use the save, but show just in case!
			case MODE_SAVE_FOLDER :
			// The save modes behave exactly like MODE_ALLOW_ALL.
			case MODE_SAVE_NODE :
			default :
				incl = true;
		}
		return incl;
	}

	boolean isWebServiceDescriptor(Object onode)
	{
		if(!(onode instanceof NSNode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		return o.equals(NSWSDescriptor.TYPE);
	}

	boolean isPublishableNSRecord(Object onode)
	{
		if(!isNSRecord(onode))
		{
			return false;
		}
		// Stubs report publishability through isPublishableRecord, real records through
		// isPublishable; isNSRecord has already confirmed the record type.
		if(onode instanceof NSRecordStub)
		{
			NSRecordStub rec = (NSRecordStub) onode;
			return rec.isPublishableRecord();
		}
		else
		{
			NSRecord rec = (NSRecord) onode;
			return rec.isPublishable();
		}
	}

	boolean isJavaService(Object onode)
	{
		// The type check runs first, so getType only sees nodes whose type object equals
		// NSService.TYPE.
		if(!isNSService(onode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSServiceType serviceType = getType(node);
		return serviceType.isJavaService();
	}

	boolean isFlowService(Object onode)
	{
		if(!isNSService(onode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSServiceType serviceType = getType(node);
		return serviceType.isFlowService();
	}

	boolean isSpecService(Object onode)
	{
		if(!isNSService(onode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSServiceType serviceType = getType(node);
		// MODE_ALLOW_SERVICES uses this test to exclude spec services, and MODE_ALLOW_SPECSERVICES
		// admits only these besides packages and folders.
		return serviceType.isSpecService();
	}

	static boolean isNSSchema(Object onode)
	{

		if(!(onode instanceof NSNode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		return o.equals(NSSchema.TYPE);

	}

	static boolean isNSRecord(Object onode)
	{

		if(!(onode instanceof NSNode))
		{
			return false;
		}
		NSNode node = (NSNode) onode;
		NSType o = node.getNodeTypeObj();
		// Matches real records and record stubs alike, since a stub keeps the type object of the
		// node it replaced.
		return o.equals(NSRecord.TYPE);
	}

	///////////////////////////////////////////////////////////////////////
	// setFilterMode
	//
	///////////////////////////////////////////////////////////////////////
	public void setFilterMode(int filterMode)
	{
		// The mode is read on every isIncluded call, so a change takes effect on the next call.
		this.filterMode = filterMode;
	}

}
