package com.wm.lang.ns;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.ResultBuilder;
import com.wm.lang.ns.search.Root;
import com.wm.lang.ns.search.SearchCondition;
import com.wm.lang.ns.search.SearchResult;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.lang.ns.search.Searchable;
import com.wm.util.IntEnum;
import com.wm.util.Reportable;
import com.wm.util.ValidationsUtil;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;
import com.wm.util.sort.Sortable;

import java.text.Collator;

/**
 * Abstract class that represents a node (with type and name) in a namespace. Implements methods that are
 * common to all nodes.
 * Children implement the <code>getValues()</code> and <code>setValues()</code> methods to extend the values
 * returned and set by this class.
 * This class implements the <code>Sortable</code> interface so that collections of <code>NSNode</code>s
 * can be easily sorted by node type and node name.
 */
public abstract class NSNode implements ValuesCodable, IDataPortable, Cloneable, Reportable, Sortable, Searchable {

	/**
	 * Default node type. getValues and getAsData also write "unknown" for both type and subtype
	 * when nodeType is null, so a null type and this type serialize the same way.
	 */
	public static final NSType NODE_UNKNOWN_TYPE =  NSType.create("unknown");

	// this class is extended by services,interfaces and such
	// we have node type here to keep it generic, but leave the
	// specific values up to the children
	NSType nodeType = NODE_UNKNOWN_TYPE;

	Namespace ns;
	NSPackage pkg;

	NSName nsName;
	String comment;

	Values hints;

	// the fingerprint of this node
	String fingerprint;

	boolean isPublic;
	
	String label;
	String displayName;
	String favorite;
	String tags;
	String since;
	String deprecated;
	String isVisible;

	// set up base constructs
	protected NSNode(Namespace ns, NSPackage pkg, NSName nsName, NSType nodeType) {
		// No field is validated here. A null pkg or nsName is allowed until compare, search or
		// buildSearchResult reads it.
		this.ns = ns;
		this.pkg = pkg;
		this.nsName = nsName;
		this.nodeType = nodeType;
	}

	// create with an IData
	protected NSNode(Namespace ns, IData values) {
		// ns must be assigned before setFromData, because the package is looked up through ns
		// there. With a null ns the package is left unset.
		this.ns = ns;
		setFromData(values);
	}

	// create with Values
	protected NSNode(Namespace ns, Values values) {
		// ns must be assigned before setValues for the same reason: the package is resolved
		// through ns.
		this.ns = ns;
		setValues(values);
	}
	
	/**
	 * return the NSPackage for this node
	 */
	public NSPackage getPackage() {
		return this.pkg;
	}

	/**
	 * return the NSName for this node
	 */
	public NSName getNSName() {
		return this.nsName;
	}

	/**
	 * return the comment string for this node
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * return the node type for this node.
	 *
	 * @return the <code>NSType</code> of this node
	 */
	public NSType getNodeTypeObj() {
		return nodeType;
	}

	/**
	 * return the namespace that this object is associated with
	 */
	public Namespace getNamespace() {
		return this.ns;
	}

	/**
	 * return the hints for this node
	 */
	public Values getHints() {
		return this.hints;
	}

	/**
	 * set the namespace of this node
	 * @param ns the new Namespace for the node
	 */
	public void setNamespace(Namespace ns) {
		this.ns = ns;
	}

	public void setPackage(NSPackage pkg) {
		this.pkg = pkg;
	}

	/**
	 * set the name of this node to the specified locator
	 */
	public void setNSName(NSName name) {
		this.nsName = name;
	}

	/**
	 * set the comment for this node
	 */
	public void setComment(String c) {
		this.comment = c;
	}

	/**
	 * set the hints on this node
	 */
	public void setHints(Values h) {
		this.hints = h;
	}

	/**
	 * Set the hints on this node, wrapping the given IData as Values.
	 */
	public void setHints(IData h) {
		this.hints = Values.use(h);
	}

	/**
	 * set the node type of this node
	 */
	private void setNodeType(NSType type) {
		this.nodeType = type;
	}

	/**
	 * Return values that represent the <code>NSNode</code>
	 */
	@Override
		public Values getValues() {
			Values cloneHints = null;
			if (hints != null)
				cloneHints = (Values) this.hints.clone();

			// The key set must match setValues and getAsData. A key added in one place but not the
			// others is lost on a round trip. Hints are cloned so the caller cannot change this
			// node's hints through the result. isPublic is written as the string "true" or
			// "false".
			Object o[][] = {
				{KEY_NSN_TYPE,        (this.nodeType != null ? this.nodeType.getValue() : "unknown")},
				{KEY_NSN_SUB_TYPE,    (this.nodeType != null ? this.nodeType.getSubType() : "unknown")},
				{KEY_NSN_NSNAME,      (this.nsName   != null ? this.nsName.toString() : null)},
				{KEY_NSN_PACKAGE,     (this.pkg      != null ? this.pkg.getName() : null)},
				{KEY_NSN_COMMENT,     this.comment},
				{KEY_NSN_HINTS,       cloneHints},
				{KEY_NSN_FINGERPRINT, fingerprint},
				{KEY_NSN_PUBLIC,      Boolean.toString(isPublic)},
				{KEY_NSN_LABEL,       label},
				{KEY_NSN_DISPLAYNAME, displayName},
				{KEY_NSN_FAVORITE,    favorite},
				{KEY_NSN_TAGS,        tags},
				{KEY_NSN_SINCE,       since},
				{KEY_NSN_DEPRECATED,  deprecated},
				{KEY_NSN_VISIBLE,     isVisible},
			    };	

			return new Values(o);
		}

	/**
	 * Set the values in this element and its children from the provided set of
	 * values. Used primarily in deserializing from persistent storage.
	 */
	@Override
		public void setValues(Values values) {
			// A null argument leaves the node unchanged. Otherwise every field is overwritten, so
			// a key missing from values replaces the current field with whatever the getter
			// returns for it.
			if (values == null)
				return;

			// set simple values
			setNodeType(NSType.create(values.getString(KEY_NSN_TYPE), values.getString(KEY_NSN_SUB_TYPE)));
			this.nsName =   NSName.create(values.getString(KEY_NSN_NSNAME));
			// Without a namespace the package name in values is ignored and pkg keeps its old
			// value.
			if (ns != null) {
				setPackage(ns.getPackage(values.getString(KEY_NSN_PACKAGE)));
			}
			setComment(values.getString(KEY_NSN_COMMENT));
			setHints(values.getValues(KEY_NSN_HINTS));
			fingerprint = values.getString(KEY_NSN_FINGERPRINT);
			isPublic = values.getBoolean(KEY_NSN_PUBLIC);
			label = values.getString(KEY_NSN_LABEL);
			displayName = values.getString(KEY_NSN_DISPLAYNAME);
			favorite = values.getString(KEY_NSN_FAVORITE);
			tags = values.getString(KEY_NSN_TAGS);
			since = values.getString(KEY_NSN_SINCE);
			deprecated = values.getString(KEY_NSN_DEPRECATED);
			isVisible = values.getString(KEY_NSN_VISIBLE);
		}

	/**
	 * Return IData that represent the <code>NSNode</code>
	 */
	@Override
		public IData getAsData() {
			Values cloneHints = null;
			if (hints != null)
				cloneHints = (Values) this.hints.clone();

			// Same keys and conversions as getValues, so either form can be fed to setFromData or
			// setValues.
			Object o[][] = {
				{KEY_NSN_TYPE,		(nodeType != null ? nodeType.getValue() : "unknown")},
				{KEY_NSN_SUB_TYPE,	(nodeType != null ? nodeType.getSubType() : "unknown")},
				{KEY_NSN_NSNAME,      	(nsName   != null ? nsName.toString() : null)},
				{KEY_NSN_PACKAGE,     	(pkg      != null ? pkg.getName() : null)},
				{KEY_NSN_COMMENT, 	comment},
				{KEY_NSN_HINTS,   	cloneHints},
				{KEY_NSN_FINGERPRINT,  	fingerprint},
				{KEY_NSN_PUBLIC,    	Boolean.toString(isPublic)},
				{KEY_NSN_LABEL,        	label},
				{KEY_NSN_DISPLAYNAME,  	displayName},
				{KEY_NSN_FAVORITE,     	favorite},
				{KEY_NSN_TAGS,         	tags},
				{KEY_NSN_SINCE,        	since},
				{KEY_NSN_DEPRECATED,   	deprecated},
				{KEY_NSN_VISIBLE,   	isVisible},
			    };	

			return IDataFactory.create(o);
		}

	/**
	 * Set the values in this element and its children from the provided set of
	 * IData.
	 */
	@Override
		public void setFromData(IData values) {
			if (values == null)
				return;

			// The cursor is released at the end, after every key has been read.
			IDataCursor ic = values.getCursor();

			setNodeType(NSType.create(IDataUtil.getString(ic, KEY_NSN_TYPE), IDataUtil.getString(ic, KEY_NSN_SUB_TYPE)));
			nsName = NSName.create(IDataUtil.getString(ic, KEY_NSN_NSNAME));
			if (ns != null) {
				setPackage(ns.getPackage(IDataUtil.getString(ic, KEY_NSN_PACKAGE)));
			}
			setComment(IDataUtil.getString(ic, KEY_NSN_COMMENT));
			setHints((IData) IDataUtil.get(ic, KEY_NSN_HINTS));
			fingerprint = IDataUtil.getString(ic, KEY_NSN_FINGERPRINT);
			isPublic = IDataUtil.getBoolean(ic, KEY_NSN_PUBLIC);
			label = IDataUtil.getString(ic, KEY_NSN_LABEL);
			displayName = IDataUtil.getString(ic, KEY_NSN_DISPLAYNAME);
			favorite = IDataUtil.getString(ic, KEY_NSN_FAVORITE);
			tags = IDataUtil.getString(ic, KEY_NSN_TAGS);
			since = IDataUtil.getString(ic, KEY_NSN_SINCE);
			deprecated = IDataUtil.getString(ic,  KEY_NSN_DEPRECATED);
			isVisible = IDataUtil.getString(ic, KEY_NSN_VISIBLE);

			// Runs only when no read above throws.
			ic.destroy();
		}

	public final static String KEY_OWNER			= "OWNER";
	public final static String KEY_HOST			= "HOST";
	public final static String KEY_LOCK_TIME		= "LOCK_TIME";
	public final static String KEY_SYSTEM_USER		= "WM_NS_SYSTEM_USER";
	public final static String KEY_LOCK_STATUS		= "LOCK_STATUS";

	/**
	 * Lock state codes. A node starts as UNLOCKED and getLockState returns gLockState as is.
	 */
	public final static int LOCKED			= 1;
	public final static int UNLOCKED		= 2;
	public final static int LOCKED_USER_LOCKED	= 3;
	public final static int LOCKED_OTHER_LOCKED	= 4;
	public final static int LOCKED_SYSTEM_LOCKED	= 5;

	public int gLockState = UNLOCKED;

	/**
	 * Returns the state of the lock; <code>UNLOCKED</code> unless changed.
	 * @return the state of the lock as an integer
	 */
	public int getLockState() {
		return gLockState;
	}

	// keys used for values encoding/decoding
	public static final String KEY_NSN_TYPE = "node_type";
	public static final String KEY_NSN_SUB_TYPE = "node_subtype";
	public static final String KEY_NSN_PACKAGE = "node_pkg";
	public static final String KEY_NSN_NSNAME = "node_nsName";
	public static final String KEY_NSN_COMMENT = "node_comment";
	public static final String KEY_NSN_HINTS = "node_hints";
	public static final String KEY_NSS_UNIVERSAL_NAME = "svc_universal_name";
	public static final String KEY_NSN_FINGERPRINT = "fingerprint";
	public static final String KEY_NSN_PUBLIC = "is_public";
	public static final String KEY_NSN_SAVE_ASSET = "node_comment";
	public static final String KEY_NSN_LABEL = "label";
	public static final String KEY_NSN_DISPLAYNAME = "displayName";
	public static final String KEY_NSN_FAVORITE = "favorite";
	public static final String KEY_NSN_TAGS = "tags";
	public static final String KEY_NSN_SINCE = "since";
	public static final String KEY_NSN_DEPRECATED = "deprecated";
	public static final String KEY_NSN_VISIBLE = "is_visible";
	/**
	 * Provides a comparison that can be used to sort a collection of
	 * <code>NSNode</code>s based on the node type and node name.
	 * All <code>Sortable</code> fields will be ignored by this method.
	 *
	 * @param cmp the object to compare this node to.
	 * @param reverse true if the comparison results should be reversed, false otherwise.
	 * @param sortBy int value indicating what to sort on (ignored)
	 */
	public int compare(Sortable cmp, boolean reverse,int sortBy) {
		// A non-NSNode compares as equal (0). Nodes are ordered by type sort name first and only
		// then by node name. For example, an interface ("a") sorts before a service ("b") whatever
		// their names are. The Collator uses the default locale at TERTIARY strength, so case and
		// accents still separate names. reverse negates the result; sortBy is not read.
		if(! (cmp instanceof NSNode) )
			return 0;

		NSNode node = (NSNode)cmp;
		int result;

		// compare by node type first
		String ctype =  node.getNodeTypeSortName();
		String ntype =  getNodeTypeSortName();
		result = ntype.compareTo(ctype);

		// if they're the same, compare by node name
		if (result == 0) {
			Collator col = Collator.getInstance();
			col.setStrength(Collator.TERTIARY);

			result = col.compare( getNSName().getNodeName().toString(), node.getNSName().getNodeName().toString());
		}

		// reverse if requested
		if (reverse)
			result = 0 - result;

		return result;
	}

	/**
	 * Provides a copy of an <code>NSNode</code>.
	 * @return a copy of this <code>NSNode</code>.
	 */
	public Object clone() {
		// Shallow copy: the clone shares hints and every other reference with this node. Returns
		// null only if super.clone refuses, which the Cloneable declaration prevents.
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * 	provides a copy of an <code>NSNode</code>.
	 *
	 * <p>
	 *	<code>deepClone</code> makes a shallow copy with <code>super.clone()</code> and additionally
	 *	copies the hints.
	 *
	 * <p>
	 * Returns a copy of an <code>NSNode</code>.
	 * </p>
	 */
	public Object deepClone() {

		NSNode newNode = null;

		try{

			newNode=(NSNode) super.clone();

		}catch (CloneNotSupportedException e) {
			return null;
		}

		// Only the hints get a separate copy. The other fields already hold the same references
		// through super.clone.
		if (newNode.hints != null)
			newNode.hints = (Values) newNode.hints.clone();

		newNode.setPackage(this.pkg);
		newNode.setComment(this.comment);
		newNode.setNodeType(this.nodeType);
		newNode.setNSName(this.nsName);
		newNode.setNamespace(this.ns);

		// A null or empty string is skipped, but the clone still holds the value copied by
		// super.clone. The result is the same either way.
		if(!ValidationsUtil.isNullOREmpty(this.label))
			newNode.setLabel(label);
		if(!ValidationsUtil.isNullOREmpty(this.displayName))
			newNode.setDisplayName(displayName);
		if(!ValidationsUtil.isNullOREmpty(this.favorite))
			newNode.setFavorite(favorite);
		if(!ValidationsUtil.isNullOREmpty(this.tags))
			newNode.setTags(tags);
		if(!ValidationsUtil.isNullOREmpty(this.since))
			newNode.setSince(since);
		if(!ValidationsUtil.isNullOREmpty(this.deprecated))
			newNode.setDeprecated(deprecated);
		if(!ValidationsUtil.isNullOREmpty(this.isVisible))
			newNode.setVisible(isVisible);

		return newNode;
	}

	// Implements Reportable.
	@Override
		public Values getReportable() {
			return getValues();
		}

	/**
	 * Registers the node.
	 * @return true, the default value
	 */
	public boolean register()
	{
		// default does nothing.  Override when needed.
		return true;
	}

	/**
	 * Used to unregister a node
	 * @return true, the default value
	 */
	public boolean unregister()
	{
		//	 default does nothing.  Override when needed.
		return true;
	}

	/**
	 * This method should be overridden to indicate what references
	 * this node depends on.
	 * @return <code>NSReference.REFERENCE_NONE</code> by default
	 */
	public NSReference[] getDependencies() {
		return NSReference.REFERENCE_NONE;
	}

	/**
	 * Indicate whether the named dependency has changed.
	 * @param oldNsName the old NSName of the dependency
	 * @param newNsName the new NSName of the dependency
	 * @return true if the node should be saved, false otherwise (the default)
	 */
	public boolean nodeChanged(NSName oldNsName, NSName newNsName) { return false;}


	//////////////////////////////////////////////////////////////////
	// BEGIN DEPRECATED CODE
	/////////////////////////////////////////////////////////////////

	static final IntEnum typeEnum;

	static {
		// Maps legacy type names to int codes. NODE_UNKNOWN has no entry, so getNodeSType returns
		// "unknown" for it.
		typeEnum = new IntEnum(1);
		typeEnum.addInt("interface",		 NSNode.NODE_INTERFACE);
		typeEnum.addInt("service",		 NSNode.NODE_SERVICE);
		typeEnum.addInt("record",		 NSNode.NODE_RECORD);
		typeEnum.addInt("contenttype",	 NSNode.NODE_CONTENTTYPE);
		typeEnum.addInt("datatype",		 NSNode.NODE_DATATYPE);
		typeEnum.addInt("schema",		 NSNode.NODE_SCHEMA);
		typeEnum.addInt("webservice",	 NSNode.NODE_WS);
		typeEnum.addInt("plugin",		 NSNode.NODE_PLUGIN);
	}

	// returns the node type as a legacy int value
	@Deprecated
	public int getNodeType()
	{
		// Every type not listed here falls through to NODE_PLUGIN, including triggers and web
		// services, so NODE_WS is never returned.
		if ((nodeType == null) || (nodeType.equals(NODE_UNKNOWN_TYPE)))
			return NODE_UNKNOWN;
		else if (nodeType.equals(NSInterface.TYPE))
			return NODE_INTERFACE;
		else if (nodeType.equals(NSService.TYPE))
			return NODE_SERVICE;
		else if (nodeType.equals(NSRecord.TYPE))
			return NODE_RECORD;
		else if (nodeType.equals(NSContentType.TYPE))
			return NODE_CONTENTTYPE;
		else if (nodeType.equals(NSDatatype.TYPE))
			return NODE_DATATYPE;
		else if (nodeType.equals(NSSchema.TYPE))
			return NODE_SCHEMA;
		else
			return NODE_PLUGIN;
	}

	@Deprecated
	public String getNodeSType()
	{
		return typeEnum.getString( getNodeType(), "unknown");
	}

	@Deprecated
	public static String getNodeSType(int nodeType)
	{
		return typeEnum.getString( nodeType, "unknown");
	}

	@Deprecated
	public static int getNodeType(String type)
	{
		return typeEnum.getInt(type,  NODE_UNKNOWN);
	}

	/**
	 * Each code is a distinct bit, so codes can be combined. For example, NODE_INTERFACE |
	 * NODE_SERVICE = 0x03. NODE_ALL (0xFF) is the OR of all eight codes. NODE_UNKNOWN is -1,
	 * outside the bit range.
	 */
	@Deprecated
	public static final int  NODE_UNKNOWN =     -1;
	@Deprecated
	public static final int  NODE_INTERFACE =    0x00000001;
	@Deprecated
	public static final int  NODE_SERVICE =      0x00000002;
	@Deprecated
	public static final int  NODE_RECORD =       0x00000004;
	@Deprecated
	public static final int  NODE_CONTENTTYPE =  0x00000008;
	@Deprecated
	public static final int  NODE_DATATYPE =     0x00000010;
	@Deprecated
	public static final int  NODE_SCHEMA =       0x00000020;
	@Deprecated
	public static final int  NODE_WS =           0x00000040;
	@Deprecated
	public static final int  NODE_PLUGIN =       0x00000080;
	@Deprecated
	public static final int  NODE_ALL =          0x000000FF;

	/**
	 * Not the inverse of getNodeType. NODE_WS, NODE_PLUGIN, NODE_ALL and combined flags all return
	 * NODE_UNKNOWN_TYPE.
	 */
	public static NSType intToNSType(int nodeType) {
		switch (nodeType) {
			case NODE_UNKNOWN: return NODE_UNKNOWN_TYPE;
			case NODE_INTERFACE: return NSInterface.TYPE;
			case NODE_SERVICE: return NSService.TYPE;
			case NODE_RECORD: return NSRecord.TYPE;
			case NODE_CONTENTTYPE: return NSContentType.TYPE;
			case NODE_DATATYPE: return NSDatatype.TYPE;
			case NODE_SCHEMA: return NSSchema.TYPE;
			default: return NODE_UNKNOWN_TYPE;
		}
	}

	///////////////////////////////////////////////////////////
	// Sort names for the node types
	///////////////////////////////////////////////////////////
	static final String IFC_SORT_NAME 		= "a";
	static final String SVC_SORT_NAME 		= "b";
	static final String TRIGGER_SORT_NAME	= "c";
	static final String DOC_TYPE_SORT_NAME 	= "d";
	static final String SCHEMA_SORT_NAME 	= "e";
	static final String PLUGIN_SORT_NAME 	= "y";
	static final String DEFAULT_SORT_NAME 	= "z";

	/**
	 * Returns single letters that are ordered with String.compareTo: interface, service, trigger,
	 * record, schema, then other types ("y") and unknown ("z"). Content types, datatypes and web
	 * services share the "y" bucket.
	 */
	private String getNodeTypeSortName() {
		if ((nodeType == null) || (nodeType.equals(NODE_UNKNOWN_TYPE))) {
			return DEFAULT_SORT_NAME;
		} else if (nodeType.equals(NSInterface.TYPE)) {
			return IFC_SORT_NAME;
		} else if (nodeType.equals(NSService.TYPE)) {
			return SVC_SORT_NAME;
		} else if (nodeType.equals(NSRecord.TYPE)) {
			return DOC_TYPE_SORT_NAME;
		} else if (nodeType.equals(NSTrigger.TYPE)) {
			return TRIGGER_SORT_NAME;
		} else if (nodeType.equals(NSSchema.TYPE)) {
			return SCHEMA_SORT_NAME;
		} else {
			return PLUGIN_SORT_NAME;
		}
	}
	// END DEPRECATED CODE
	//////////////////////////////////////////////////////////////////

	/**
	 * return whether the node is published or not
	 * @return true if node is published; false otherwise
	 */
	public boolean isPublic() {
		return this.isPublic;
	}

	/**
	 * set the publish value of the node.
	 * @param publish true if node is to be published; false otherwise
	 */
	public void setPublic(boolean publish) {
		this.isPublic =  publish;
	}

	/**
	 * get the fingerprint of the node.
	 * @return the fingerprint of the node
	 */
	public String getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * returns the label for the node
	 * @return the label for the node
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * set the label for the node
	 * @param label the label for the node
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * returns the displayname for the node
	 * @return the displayname for the node
	 */
	public String getDisplayName() {
		return this.displayName;
	}

	/**
	 * set the displayname for the node
	 * @param displayName the displayname for the node
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * returns the favourites value for the node
	 * @return the favourites value for the node
	 */
	public String getFavorite() {
		return this.favorite;
	}

	/**
	 * set the favourites value for the node
	 * @param favorite the favorites value for the node
	 */
	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}
	/**
	 * returns tags for the node
	 * @return the tags value for the node
	 */
	public String getTags() {
		return this.tags;
	}

	/**
	 * set the tags value for the node
	 * @param tags the tags value for the node
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}
	/**
	 * returns since for the node
	 * @return the since value for the node
	 */
	public String getSince() {
		return this.since;
	}

	/**
	 * set the since value for the node
	 * @param since the since value for the node
	 */
	public void setSince(String since) {
		this.since=since;
	}

	/**
	 * returns deprecated for the node
	 * @return the deprecated  value for the node
	 */
	public String getDeprecated() {
		return this.deprecated;
	}

	/**
	 * set the deprecated value for the node
	 * @param deprecated the deprecated value for the node
	 */
	public void setDeprecated(String deprecated) {
		this.deprecated = deprecated;
	}

	/**
	 * returns visible for the node
	 * @return the visible value for the node
	 */
	public String getVisible() {
		return this.isVisible;
	}

	/**
	 * set the visible value for the node
	 * @param isVisible the visible value for the node
	 */
	public void setVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * Default implementation to search the node's name, if allowed by searchCondition.
	 * @param searchCondition <code>SearchCondition</code> for this search
	 * @return a <code>SearchResult</code> holding the match, if any
	 */
	public SearchResult search(SearchCondition searchCondition) {
		// Only NODE and BOTH compare the node name. Every other search string type returns the
		// empty result built below.
		SearchResult result = buildSearchResult();
		String searchString = searchCondition.getSearchString();
		SearchCondition.SearchStringType searchStringType = searchCondition.getSearchStringType();
		switch (searchStringType) {
			case NODE: {
				result.addResult(searchNodeName(searchString));
				break;
			}
			case BOTH: {
				result.addResult(searchNodeName(searchString));
				break;
			}
			default:
				break;
		}
		return result;

	}

	/**
	 * Matches against the full name, separators included, and not just the node name. A match
	 * returns an Item with an empty path. No match returns null.
	 */
	protected Item searchNodeName(String searchString) {
		// for this test we need to use the full name, including the node separators
		if (SearchUtil.simpleMatches(searchString, getNSName().getFullName())) {
			return new Item(new Root(), "");
		}
		return null;
	}

	/**
	 * Return an empty search result for this node, typed by the node type
	 * (the service type for services).
	 * @return search result for this node.
	 */
	protected SearchResult buildSearchResult() {
		// A node whose type is "service" must be an NSService, or the cast fails. Its service type
		// is reported instead of the generic node type.
		SearchResult result =  ResultBuilder.searchResult()
				.setNsName(getNSName())
				.setNodePackage(getPackage().getName())
				.setType(getNodeTypeObj().getType().equals("service")
						 ? ((NSService)this).getServiceType()
						 : getNodeTypeObj())
		.build();
		return result;
	}
}
