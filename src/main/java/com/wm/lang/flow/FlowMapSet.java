/*
 * Holds one MAPSET step of a flow: a target field path plus a value to assign, and converts it to
 * and from Values and IData for storage. setValues decodes the stored value from Base64 or
 * XML-values text with an XMLCoder and getValues encodes it back, while getAsData and setFromData
 * copy the value object unchanged. init must run first, compiling the path against a target record
 * and building the MapSet, before set changes a pipeline; until then set returns without doing
 * anything. The search methods look for a string or path in the field path, in variable references
 * inside string values and in document keys. With fast search on, setValues fills variableList
 * ahead of time so regex search can reuse it.
 */
package com.wm.lang.flow;

import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.WmPathInfo;
import com.wm.lang.ns.WmPathItem;
import com.wm.lang.ns.search.FlowBody;
import com.wm.lang.ns.search.Item;
import com.wm.lang.ns.search.SearchData;
import com.wm.lang.ns.search.SearchUtil;
import com.wm.util.Base64;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.XMLCoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 *  Represents a &lt;MAPSET&gt; element in a flow document.
 */

public class FlowMapSet extends FlowElement implements MapIf
{
	/**
	 * Key for the field path in stored Values and IData; createPath also receives it to tag search
	 * hits on the field path.
	 */
	public static final String FIELD        		= "field";
    /**
     * Tag passed to createPath when an exact-search hit lies in a value string rather than in the
     * field path.
     */
    public static final String FIELD_VALUE     		= "field_value";
	public static final String IS_STRING    		= "isString";
	/**
	 * Recognised values of the d_enc key; getValues and setValues fall back to XMLValues when the
	 * key is absent.
	 */
	public static final String ENCODING_BASE64		= "b64";
	public static final String ENCODING_XML_VALUES	= "XMLValues";
    /**
     * Declarations that addXMLHeader puts in front of stored text, picked by sourceIsUTF8.
     */
    static final String XMLHEADER					= "<?xml version=\"1.0\"?>\n\n";
    static final String XMLUTF8HEADER				= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
	/**
	 * Assigned only by setValues when a data entry exists; getValues encodes with a local coder
	 * instead.
	 */
	XMLCoder coder;

	String field;
	/**
	 * Read from the mapseti18n key on load, where a missing key counts as true, and forced to true
	 * by getValues and getAsData, which always write "true". It picks the declaration and the byte
	 * charset used for decoding.
	 */
	boolean sourceIsUTF8 = false;

	String position;
	String encoding;
	boolean overwrite;
	boolean variables;
    boolean globalVariables;

	String className;
	NSField dtype;
	/**
	 * The value to assign; the search code handles String, String[], String[][], IData and IData[]
	 * and skips other types.
	 */
	Object data;

    /**
     * Stays null unless IS_FAST_SEARCH is on and setValues decoded a data entry;
     * regexSearchCurrent takes the slower full scan while it is null.
     */
    Collection<String> variableList;
    public static final String WATT_FAST_SEARCH = "watt.server.search.fast";
    public static final String WATT_CHECK_SUBSTITUTION_ENABLED = "watt.server.search.check.substitution";

	public boolean isGlobalVariables() {
		return globalVariables;
	}

	public void setGlobalVariables(boolean globalVariable) {
		this.globalVariables = globalVariable;
	}

    /**
     * Read once when the class loads and defaults to false, so later changes to the property are
     * not seen here.
     */
    static final Boolean IS_FAST_SEARCH = Boolean.parseBoolean(Config.getProperty(Boolean.FALSE.toString(), WATT_FAST_SEARCH));

	/**
	* Constants used as keys for accessing element attributes.
	*/
	// data attributes
	public static final String KEY_RULE_FIELD				= "field";
	public static final String KEY_RULE_OVERWRITE			= "overwrite";
	public static final String KEY_RULE_VARIABLES			= "variables";
	public static final String KEY_RULE_GLOBAL_VARIABLES    = "globalVariables";
	public static final String KEY_RULE_CLASSNAME			= "className";
	public static final String KEY_RULE_DATA				= "data";
	public static final String KEY_RULE_DENC				= "d_enc";
	public static final String KEY_RULE_I18N				= "mapseti18n";
	public static final String KEY_RULE_POSITION		= "fieldPosition";

	public static final String POSITION_SOURCE 		 = "source";
	public static final String POSITION_TARGET 		 = "target";

	/**
	 * Built by init and null before it or when the field path does not parse; set relies on it.
	 */
	MapSet mapSet;
	/**
	 * Parsed field path, filled by setField, init or lazily by getParsedPath.
	 */
	MapWmPathInfo mapPath;

	public FlowMapSet(Values val)
	{
		super(val);
		type = "MAPSET";
	}

	public FlowMapSet(IData data)
	{
		super(data);
		type = "MAPSET";
	}

	public Object deepClone()
	{
		// Only an IData[] value is deep cloned element by element; for every other value type the
		// clone keeps what super.deepClone gave it.
		FlowMapSet clonedFlowMapSet = (FlowMapSet)super.deepClone();
		try
		{
			if (!(data instanceof IData[]))
			{
				return clonedFlowMapSet;
			}
			IData localData[] = (IData[])data;
			IData[] clonedDataArray = new IData[localData.length];
			for (int i = 0; i < localData.length; i++)
			{
			    clonedDataArray[i] = IDataUtil.deepClone(localData[i]);
			}
			clonedFlowMapSet.setInput(clonedDataArray);
		}
		catch (IOException x)
		{
			// On IOException the clone is still returned, with the value super.deepClone left in
			// it.
			System.err.println(x);
		}
		return clonedFlowMapSet;
	}

	public  void invoke(FlowState state)
	{
		// A MAPSET step cannot run on its own; its value reaches the pipeline through set.
		throw new RuntimeException("Cannot invoke "+getFlowType()+" elements");
	}

	public boolean hasNodes()
	{
		return false;
	}

	public String getField()
	{
		return field;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public boolean isVariables()
	{
		return variables;
	}

	public String getClassName()
	{
		return className;
	}

	public Object getInput()
	{
		return data;
	}

	public NSField getInputType()
	{
		return dtype;
	}

	public String getFieldPosition()
	{
		return position;
	}

	public void setEncoding(String encode)
	{
		encoding = encode;
	}

	public void setOverwrite(boolean b)
	{
		overwrite = b;
	}

	public void setVariables(boolean b)
	{
		variables = b;
	}

	public void setClassName(String name)
	{
		className = name;
	}

	public void setInput(Object data)
	{
		this.data = data;
	}

	public void setInputType(NSField dtype)
	{
		this.dtype = dtype;
	}

	public void setFieldPosition(String position)
	{
		this.position = position;
	}


	public void setField(String field)
	{
		// field is assigned before the path is parsed, so after the exception field holds the
		// rejected path while mapPath is null.
		this.field = field;
		mapPath = MapWmPathInfo.create(field);
		if (mapPath == null)
		{
			throw new IllegalArgumentException("Illegal path: "+field);
		}
	}

	public void setField(String name, int type, int dim)
	{
		// Builds a path string from one name, type and dimension, then parses it through setField.
		setField(WmPathInfo.getPath(name, type, dim));
	}

	public void setField(String[] names, int[] types, int[] dims)
	{
		setField(WmPathInfo.getPath(names, types, dims));
	}


	/* override */
	public Values getValues()
	{
		// Writes the fields into Values. The value and its NSField type are wrapped as "xml" and
		// "type" entries, encoded by a UTF-8 coder without a declaration and Base64 encoded on top
		// for b64. Any encoding failure is logged and leaves the data key out.
		Values parData = super.getValues();

		// Output is always UTF-8 and flagged by mapseti18n "true", so this object now describes
		// its stored form that way too.
		sourceIsUTF8 = true;

		parData.put(FIELD,field);

		if(encoding == null)
		{
			// The default is also stored back in the field, so later calls see XMLValues.
			encoding = ENCODING_XML_VALUES;
		}
		parData.put(KEY_RULE_DENC,encoding);

		parData.put(KEY_RULE_OVERWRITE,  overwrite  ? "true" : "false");
		parData.put(KEY_RULE_VARIABLES,  variables  ? "true" : "false");
        parData.put(KEY_RULE_GLOBAL_VARIABLES,  globalVariables  ? "true" : "false");

		if(className != null)
		{
			parData.put(KEY_RULE_CLASSNAME,className);
		}

		if (position != null)
		{
			parData.put(KEY_RULE_POSITION, position);
		}

		if(data != null)
 		{
	 		// setValues reads this pair back through the "xml" and "type" keys.
	 		Object in[][] =
 			{
 			  {"xml",data},
 			  {"type",dtype}
 			};


			 XMLCoder coder = new XMLCoder(true);
			 coder.setUseXMLHeader(false);
			 if (encoding.equals(ENCODING_BASE64)) {
				 try {
					 byte[] encData = coder.encodeToBytes(new Values(in));
					 parData.put(KEY_RULE_DATA, new String(Base64.encode(encData), "UTF8"));
				 } catch (Exception e) {
					 JournalLogger.log(13, Debug2.FAC_FLOWOP, JournalLogger.INFO, e);
				 }
			 } else if (encoding.equals(ENCODING_XML_VALUES)) {
				 try {
					 ByteOutputBuffer os = new ByteOutputBuffer();
					 coder.encode(os, new Values(in));
					 byte[] encData =  os.toByteArray();
					 parData.put(KEY_RULE_DATA, new String(encData, "UTF8"));
				 } catch (Exception e) {
					 JournalLogger.log(13, Debug2.FAC_FLOWOP, JournalLogger.INFO, e);
				 }
			 } else {
				 // An unrecognised encoding writes no data entry; only the encoding name is
				 // logged.
				 JournalLogger.log(12, Debug2.FAC_FLOWOP, JournalLogger.INFO, encoding);
			 }
 		}
		parData.put(KEY_RULE_I18N, "true");
		return super.getValues().copyFrom(parData);
	}

	/* override */
	public void setValues(Values val)
	{
		// A null argument leaves the object unchanged, and super.setValues is not called.
		if (val == null) return;

		super.setValues(val);

		field =  val.getString(FIELD);
		encoding =  val.getString(KEY_RULE_DENC);
		if(encoding == null)
		{
			encoding = ENCODING_XML_VALUES;
		}

		String str =  val.getString(KEY_RULE_OVERWRITE);
		// overwrite and variables default to true; only the exact text "false" turns them off, so
		// "FALSE" leaves them on. globalVariables is the reverse, true only for exactly "true".
		overwrite  = (str == null) || !str.equals("false");
		str =  val.getString(KEY_RULE_VARIABLES);
		variables  = (str == null) ||  !str.equals("false");
		str = val.getString(KEY_RULE_GLOBAL_VARIABLES);
		globalVariables = "true".equals(str);

		className = val.getString(KEY_RULE_CLASSNAME);

		position = val.getString(KEY_RULE_POSITION);

		str =  val.getString(KEY_RULE_I18N);
		// A missing mapseti18n key means UTF-8 content; only "false" selects the platform
		// encodings below.
		sourceIsUTF8  = (str == null) || !str.equals("false");

		String raw = val.getString(KEY_RULE_DATA);

		// With no data entry, data, dtype and variableList keep whatever they held before.
		if(raw == null)
		{
			return;
		}

		// Each read makes its coder with that read's UTF-8 flag; getValues always writes with a
		// UTF-8 coder of its own.
		coder = new XMLCoder(sourceIsUTF8);
		coder.setUseXMLHeader(false);
		if (encoding.equals(ENCODING_BASE64)) {
			try {
				Values decData;
				// UTF-8 sources are Base64 decoded as UTF-8 text; others are decoded as plain text
				// and turned back into bytes with a platform encoding.
				if(sourceIsUTF8)
				{
					raw = addXMLHeader(Base64.decodeUTF8(raw));
					decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
				}
				else
				{
					raw = addXMLHeader(Base64.decode(raw));
					// For non-UTF-8 sources the net encoding is used unless it is "UTF8", in which
					// case the file encoding is used.
					if (

							 !(EncUtil.getNetEncoding().equals("UTF8"))

					   )
					{
							decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
					}
					else
					{
						decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
					}
				}

				data  = decData.get("xml");
                // In this Base64 branch the list is filled whenever fast search is on, whereas the
                // XML branch below also requires performSearch(false).
                if (IS_FAST_SEARCH) {
                    variableList = new ArrayList<>();
                    populateVariableList(data);
                }
		        // dtype is set after data, so a failure between the two leaves the new data with
		        // the earlier dtype.
		        dtype = NSField.create(null,decData.getValues("type"));
			} catch (Exception e) {
				JournalLogger.log(13, Debug2.FAC_FLOWOP, JournalLogger.INFO, e);
			}
		} else if (encoding.equals(ENCODING_XML_VALUES)) {
			try {
				// The text is stored without a declaration, so one is added to match the charset
				// chosen below.
				raw = addXMLHeader(raw);
				Values decData;
				if(sourceIsUTF8)
				{
					decData = coder.decodeFromBytes(raw.getBytes("UTF8"));
				}
				else
				{
					if (

						 !(EncUtil.getNetEncoding().equals("UTF8"))

	 			   )
	 			{
	 					decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getNetEncoding()));
	 			}
	 			else
	 			{
	 				decData = coder.decodeFromBytes(raw.getBytes(EncUtil.getFileEncoding()));
	 			}
				}

				data = decData.get("xml");
                if (IS_FAST_SEARCH) {
                    variableList = new ArrayList<>();
                    // Population of variables list only if checking variables/Global Variables are enabled.
                    if (performSearch(false)) {
                        populateVariableList(data);
                    }
                }
				dtype = NSField.create(null, decData.getValues("type"));
			} catch (Exception e) {
					JournalLogger.log(13, Debug2.FAC_FLOWOP, JournalLogger.INFO, e);
			}
		} else {
			JournalLogger.log(12, Debug2.FAC_FLOWOP, JournalLogger.INFO, encoding);
		}
	}

    /**
     * Recursively iterates over the MAPSET data and populates the list with variable entries.
     * @param data IData Object data from MAPSET data.
     */
    private void populateVariableList(Object data) {
        // String values are parsed for variable paths and documents are walked through their
        // values only, so keys are never added; String[][] and other types add nothing.
        if (data instanceof  String) {
            variableList.addAll(SearchUtil.getPathFromExpression((String)data, false));
        } else if (data instanceof String[]) {
            for(String str : (String[]) data) {
                variableList.addAll(SearchUtil.getPathFromExpression(str, false));
            }
        } else if (data instanceof IData) {
            IDataMap dataMap = new IDataMap((IData) data);
            Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
            for ( Map.Entry<String, Object> entry : entrySet) {
                Object value = entry.getValue();
                populateVariableList(value);
            }
        } else if (data instanceof IData[]) {
            for (IData dataArr : (IData[])data) {
                populateVariableList(dataArr);
            }
        }
    }

	/* override */
	public IData getAsData()
	{
		// Unlike getValues this stores the value object itself, with no encoding or type wrapper,
		// yet still flags the entry as UTF-8.
		IData parData = super.getAsData();
		IDataCursor ic = parData.getCursor();

		sourceIsUTF8 = true;

		IDataUtil.put(ic,FIELD,field);

		if(encoding == null)
		{
			encoding = ENCODING_XML_VALUES;
		}
		IDataUtil.put(ic,KEY_RULE_DENC,encoding);

		IDataUtil.put(ic,KEY_RULE_OVERWRITE,  overwrite  ? "true" : "false");
		IDataUtil.put(ic,KEY_RULE_VARIABLES,  variables  ? "true" : "false");
        IDataUtil.put(ic,KEY_RULE_GLOBAL_VARIABLES,  globalVariables  ? "true" : "false");

		if (className != null)
		{
			IDataUtil.put(ic,KEY_RULE_CLASSNAME,className);
		}

		if (position != null)
		{
			IDataUtil.put(ic,KEY_RULE_POSITION, position);
		}

		if(data != null)
 		{
			IDataUtil.put(ic,KEY_RULE_DATA,data);
 		}
		IDataUtil.put(ic,KEY_RULE_I18N, "true");

		// The cursor is released once all keys are written.
		ic.destroy();
		return parData;
	}

	/* override */
	public void setFromData(IData val)
	{
		// Applies the same defaults as setValues but takes data as an object and does not rebuild
		// variableList or dtype, so regex search keeps whatever list existed before.
		if (val == null) return;

		super.setFromData(val);
		IDataCursor ic = val.getCursor();

		field =  IDataUtil.getString(ic,FIELD);
		encoding =  IDataUtil.getString(ic,KEY_RULE_DENC);
		if(encoding == null)
		{
			encoding = ENCODING_XML_VALUES;
		}

		String str =  IDataUtil.getString(ic,KEY_RULE_OVERWRITE);
		overwrite  =  (str == null) ||  !str.equals("false");
		str =  IDataUtil.getString(ic,KEY_RULE_VARIABLES);
		variables  =  (str == null) ||  !str.equals("false");
        str = IDataUtil.getString(ic,KEY_RULE_GLOBAL_VARIABLES);
		globalVariables  = "true".equals(str);

		className = IDataUtil.getString(ic,KEY_RULE_CLASSNAME);

		position = IDataUtil.getString(ic,KEY_RULE_POSITION);

		str =  IDataUtil.getString(ic,KEY_RULE_I18N);
		sourceIsUTF8  = (str == null) || !str.equals("false");

		data = IDataUtil.get(ic,KEY_RULE_DATA);
		ic.destroy();
	}

	/**
	 * Both one-pipeline forms read from and write to the same pipeline.
	 */
	public void set(IData pipeline, FlowState fs)
    {
        set( pipeline, pipeline, fs );
    }

	public void set(IData pipeline)
    {
        set(pipeline,pipeline, null);
    }

	/**
	 * Returns without change until init has built mapSet, or when there is no value. After a
	 * successful set, any MapError on the pipeline records this field's path ID. A failure is
	 * caught and logged, and also recorded on the MapError, only when journal level 7 for
	 * FAC_FLOWMAP is enabled.
	 */
	public void set(IData pipeline, IData source, FlowState fs)
	{
		if(mapSet == null || data == null)
		{
			return;
		}

		try
    	{
    		mapSet.set(pipeline, source, fs);
    		MapError mapError = MapError.create(pipeline);
    		if (mapError != null)
    		{
    			// getParsedPath is non-null here because mapSet exists only after init parsed the
    			// path.
    			mapError.logLastField(this.getParsedPath().getPathID());
    		}
    	}
    	catch (Exception e)
    	{
		    if (JournalLogger.isLogEnabled(5, Debug2.FAC_FLOWMAP, 7))
    		{
    			JournalLogger.log(5, Debug2.FAC_FLOWMAP,
    				7, e.getMessage(), field);
    			MapError mapError = MapError.create(pipeline);
    			if (mapError != null)
    			{
    				mapError.logError("Set", 	e.getMessage()+"  field="+field);
    			}
    		}
    	}
	}

	public boolean isValid()
	{
	    // When dtype is known, the parsed type and dimension must both equal it; otherwise the
	    // value's shape is checked against the path, and with neither the step counts as valid.
	    MapWmPathInfo mapPath = MapWmPathInfo.create(field);
		if(dtype != null){
			return (mapPath.getDataType()   		 == dtype.getType() &&
					mapPath.getDataDimension() == dtype.getDimensions());
		}else if(data != null){
			//if field is like : []input/var/key1/var/key2 or alike, it's not good to create nsfield for it.
			return MapWmPathUtil.dataCheck(data, mapPath.getDataPathItem(), null /*env*/);
		}else{
			return true;
		}
	}

    protected String addXMLHeader(String data) {
        // Text that is null or already begins with a declaration comes back unchanged; for example
        // "<Values/>" gains the UTF-8 declaration and a blank line when sourceIsUTF8 is true.
        if (data == null || data.startsWith("<?xml")) {
            return data;
        }
        if (sourceIsUTF8) {
            return XMLUTF8HEADER + data;
        } else {
            return XMLHEADER + data;
        }
    }

	public void init(NSRecord source, NSRecord target)
	{
		// Only the target record is used. MapSet takes the current value and flags, so a later
		// setInput or flag setter does not reach it until init runs again.
		mapPath = MapWmPathInfo.create(field);
		if (mapPath != null)
		{
			mapPath.setClassName(className);
			mapPath.compile(target);
			mapSet = new MapSet(data, variables, globalVariables, overwrite, mapPath);
		}
		else
		{
			mapSet = null;
		}

	}

	public MapWmPathInfo getParsedPath()
	{
		// Caches only a parsed path; returns null when field is null or cannot be parsed.
		if (mapPath != null)
		{
			return mapPath;
		}
		else if (field != null)
		{
			mapPath = MapWmPathInfo.create(field);
			return mapPath;
		}
		else
		{
			return null;
		}
	}


	/* override */
	public Values getReportable()
	{
		// Builds a description of the step; when the path processor adds a field to a scratch root
		// record, the plain field string is replaced by that field's reportable form.
		Values reportableData = new Values();
		reportableData.put("field",field);
		reportableData.put(KEY_RULE_OVERWRITE,  overwrite  ? "true" : "false");
		reportableData.put(KEY_RULE_VARIABLES,  variables  ? "true" : "false");
        reportableData.put(KEY_RULE_GLOBAL_VARIABLES,  globalVariables  ? "true" : "false");
		reportableData.put("data",data);

		MapWmPathInfo parsedPath = getParsedPath();

		// Check if the name is a recref.  If so, get the short name.
		NSRecord root = new NSRecord(null);
		NSField pathField = NSRecordWmPathProcessor.create(root,field);
		if (root.getFields() != null && root.getFields().length>0) {
			Values aField = null;
			if (pathField != null) {
				aField = pathField.getReportable();
			} else {
				// Falls back to the first field the processor put in the scratch record.
				aField = root.getFields()[0].getReportable();
			}

			int fieldType = parsedPath.getTypeInfo()[0];
			// Put in the special fields for a recref
			if (fieldType == 4) {
				aField.put("field_type", "recref");

				// Only the node name of the referenced record is reported, or null when the name
				// does not parse.
				String refNSName = parsedPath.getPathItems()[0].getNSName();
				NSName refName = NSName.create(refNSName);
				aField.put("ref_name",refName != null ? refName.getNodeName() : null);
			}
			reportableData.put("field", aField);
		}

		// A password hint is looked up only for this case; it stays null when dtype or its hints
		// are absent.
		boolean isScalarString = (parsedPath.getDataType() == 1 && parsedPath.getDataDimension() == 0);
		reportableData.put(IS_STRING, (isScalarString) ? "true" : "false");

		if (isScalarString)
		{
			String isPassword = null;
			if (this.dtype != null && this.dtype.getHints() != null)
			{
				IDataCursor ic = dtype.getHints().getCursor();
				isPassword = (String)IDataUtil.get(ic, "field_password");
				ic.destroy();
			}
			reportableData.put("field_password", isPassword);
		}
		return super.getReportable().copyFrom(reportableData);
	}

    /**
     * getParsedPath is called for its side effect of filling mapPath. A match on the field's data
     * name adds one item for the whole path and ends the search; otherwise the value is searched,
     * through the precomputed list when it exists.
     */
    @Override
    public void regexSearchCurrent(String searchString, Collection<Item> list, boolean checkSubs) {
		getParsedPath();
		String fieldName = mapPath.getDataName();
            if(SearchUtil.matchInPath(searchString, fieldName)) {
            final String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, mapPath.path);
            list.add(new Item(new FlowBody(), flowPath));
        } else {
            /* searching entire map set for value */
            if (IS_FAST_SEARCH && variableList != null) {
				performSearchInVariableList(searchString, list, checkSubs);
			}  else {
                performSearchInData(searchString, list, checkSubs);
			}
        }
    }

    /**
     * This method iterates over the data value of the field input and search within the values for variables and search
     * in paths.
     * @param searchString Search string to be searched in the Data value.
     * @param list List to which the Item should be appended.
     */
    private void performSearchInData(String searchString, Collection<Item> list, boolean checkSubs) {
        // Dispatches on the value type; types other than those listed add nothing.
        Object input = this.getInput();

        if (input instanceof String) {
            regexSearchInDataValue((String) input, searchString, list, checkSubs);
        } else if (input instanceof String[]) {
            for (String dataVal : (String[]) input) {
                regexSearchInDataValue(dataVal, searchString, list, checkSubs);
            }
        } else if (input instanceof  IData) {
            regexSearchInIData((IData) input, searchString, list, checkSubs);
        } else if(input instanceof IData[]) {
            for (IData dataArr : (IData[])input) {
                regexSearchInIData(dataArr, searchString, list, checkSubs);
            }
        } else if(input instanceof String[][]) {
            for (String[] dataVal : (String[][]) input) {
                for (String dataValue : dataVal) {
                    regexSearchInDataValue(dataValue, searchString, list, checkSubs);
                }
            }
        }
    }

    /**
     * Iterates over the pre-populated variable list to search the search string in path,
     * then searches the keys of the IData input.
     * @param searchString Search string to be searched in the Data value.
     * @param list List to which the Item should be appended.
     */
    private void performSearchInVariableList(String searchString, Collection<Item> list, boolean checkSubs) {

        // Precomputed paths are filtered only when performSearch allows it, but document keys are
        // scanned in every case.
        if(variableList != null && !variableList.isEmpty() && performSearch(checkSubs)) {
            list.addAll(variableList.stream().filter(valuePath -> SearchUtil.matchInPath(searchString, valuePath)).
                    map(valuePath -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).
                            createPath(this, FIELD, valuePath))).collect(Collectors.toList()));
        }
        Object dataValue = this.getInput();
        if (dataValue instanceof  IData) {
            fastRegexSearchInIData((IData) dataValue, searchString, list, checkSubs);
        } else if(dataValue instanceof IData[]) {
            for (IData dataArr : (IData[])dataValue) {
                fastRegexSearchInIData(dataArr, searchString, list, checkSubs);
            }
        }
    }

    private void fastRegexSearchInIData(IData data, String searchString, Collection<Item> list, boolean checkSubs) {
        // Only keys are compared here. Each matching key adds an item for the whole field path, so
        // two matching keys add two equal items.
        IDataMap dataMap = new IDataMap(data);
        Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
        for ( Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (SearchUtil.simpleMatches(searchString, key)) {
                final String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, field);
                list.add(new Item(new FlowBody(), flowPath));
            }

            /* Recursive call */
            if (value instanceof IData) {
                // Nested levels are scanned the same way: the variable list already holds their
                // string values too.
                fastRegexSearchInIData((IData) value, searchString, list, checkSubs);
                } else if(value instanceof IData[]) {
                for (IData dataArr : (IData[])value) {
                    fastRegexSearchInIData(dataArr, searchString, list, checkSubs);
                    }
                }
        }
    }

    /**
     * Iterates over the key-value pairs in the input data and search within the values for variables and search in paths.
     * @param data IData input from the field input.
     * @param searchString Search string to be searched in the Data value.
     * @param list List to which the Item should be appended.
     */
    private void regexSearchInIData(IData data, String searchString, Collection<Item> list, boolean checkSubs) {
        // Same key check as the fast variant, but every string value is also parsed for variable
        // paths, which costs a parse per value on each search.
        IDataMap dataMap = new IDataMap(data);
        Set<Map.Entry<String, Object>> entrySet = dataMap.entrySet();
        for ( Map.Entry<String, Object> entry : entrySet) {
            String key = entry.getKey();
            Object value = entry.getValue();

            if (SearchUtil.simpleMatches(searchString, key)) {
                final String flowPath = ((FlowPathInfo) FlowPathInfo.current())
                        .createPath(this, FIELD, field);
                list.add(new Item(new FlowBody(), flowPath));
                }

            /* Recursive call */
            if (value instanceof String) {
                regexSearchInDataValue((String) value, searchString, list, checkSubs);
			} else if (value instanceof String[]){
                for (String dataVal : (String[]) value) {
                    regexSearchInDataValue(dataVal, searchString, list, checkSubs);
                    }
                } else if (value instanceof IData) {
                regexSearchInIData((IData) value, searchString, list, checkSubs);
			} else if(value instanceof IData[]) {
                for (IData dataArr : (IData[])value) {
                    regexSearchInIData(dataArr, searchString, list, checkSubs);
                }
            }

        }
    }

    /**
     * This method takes the data value, extracts the variable paths from it using
     * {@link SearchUtil#getPathFromExpression(String, boolean)}
     * and adds Items to the list for each path matched by the search string.
     * @param data Data value in single key.
     * @param searchString Search string to be searched in the Data value.
     * @param list List to which the Item should be appended.
     */
    private void regexSearchInDataValue(String data, String searchString, Collection<Item> list, boolean checkSubs) {

        // Parses the string for variable paths and keeps those the search string matches; each
        // kept path becomes one item.
        if (performSearch(checkSubs)) {
            List<String> valuePaths= SearchUtil.getPathFromExpression(data, false);
            list.addAll(valuePaths.stream().filter(valuePath -> SearchUtil.matchInPath(searchString, valuePath)).
                    map(valuePath -> new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).
                            createPath(this, FIELD, valuePath))).collect(Collectors.toList()));
        }
    }

    private boolean performSearch(boolean checkSubs) {
        boolean performSearch = true;

        // Read on every call, unlike IS_FAST_SEARCH, so a change to this property affects later
        // searches.
        boolean wattCheckSubs = Boolean.parseBoolean(Config.getProperty(Boolean.FALSE.toString(), WATT_CHECK_SUBSTITUTION_ENABLED));

        /* Skip the search when substitution checking is requested (by the server property or the caller)
         * and neither variables nor global variables substitution is enabled. */
        if ((wattCheckSubs || checkSubs) && !variables && !globalVariables) {
            performSearch = false;
        }

        return performSearch;
    }


    /**
     * Three stages: a match on the field path, then a search path that continues below the field
     * into a document value, then variable references in value strings. The last stage always
     * runs, so one step can add several items.
     */
    @Override
    public void exactSearchCurrent(SearchData searchData) {

		getParsedPath();
		String fieldName = SearchUtil.pathMatcher(mapPath.path, searchData.getSearchPath(), searchData.getLoopArrays());
		if  (!Strings.isEmpty(fieldName)){
			final String flowPath = ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, fieldName);
			searchData.getList().add(new Item(new FlowBody(), flowPath));
		}else if (!(this.getInput() instanceof String)) {
			WmPathItem[] searchPathItems = WmPathInfo.parsePath(searchData.getSearchPath());
			/* searching entire map set for value */
			if(!Strings.isEmpty(SearchUtil.pathMatcher(searchData.getSearchPath(), mapPath.path, searchData.getLoopArrays()))) {
				WmPathItem[] mapPathItem = WmPathInfo.parsePath(mapPath.path);
				// Drops the leading items the field path already covers; for example, a field path
				// of one item and a search path of three leave the last two to look up in the
				// document.
				WmPathItem[] filteredPathItem = Arrays.copyOfRange(searchPathItems, mapPathItem.length, searchPathItems.length);
				IData input = null;
				if (this.getInput() instanceof IData) {
					input = (IData) this.getInput();
					recursiveSearchInIData(input, filteredPathItem, searchData);
				}
				if (this.getInput() instanceof IData[]) {
					IData[] dataArr = (IData[]) this.getInput();
					Arrays.asList(dataArr)
							.forEach(a -> recursiveSearchInIData(a, filteredPathItem, searchData));
				}
			}
		}

		// Runs regardless of the earlier matches, scanning every string value for variable
		// references.
		Object input = this.getInput();
		if (input instanceof String) {
			exactSearchInDataValue((String)input, searchData);
		} else if (input instanceof String[]) {
			for (String dataVal : (String[]) input) {
				exactSearchInDataValue(dataVal, searchData);
			}
		} else if (input instanceof  IData) {
			pathSearchInIData((IData) input,searchData);
		} else if(input instanceof IData[]) {
			for (IData dataArr : (IData[])input) {
				pathSearchInIData(dataArr, searchData);
			}
		} else if(input instanceof String[][]) {
			for (String [] dataVal : (String[][])input) {
				for(String dataValue : dataVal){
					exactSearchInDataValue(dataValue, searchData);
				}
			}
		}
	}

	private void recursiveSearchInIData(IData data, WmPathItem[] filteredPathItem, SearchData searchData) {
		// The item path is the field path followed by the remaining items, built before the walk
		// starts.
		StringBuilder sb = new StringBuilder(this.mapPath.path);
		for (WmPathItem foundPathItem :  filteredPathItem) {
			sb.append(foundPathItem.toString());
		}
		boolean found = false;
		// The walk stops at the first item that is missing, and nothing is found below a value that
		// is not a document or an empty list. For an IData[] node, the walk continues into its
		// first element only.
		for (WmPathItem foundPathItem :  filteredPathItem) {
			found = false;
			Object obj = IDataWmPathProcessor.getNode(data, foundPathItem.toString());
			if (obj != null) {
				found = true;
				if (obj instanceof IData)
					data = (IData) obj;
				else if (obj instanceof IData[] && ((IData[]) obj).length > 0)
					data = ((IData[]) obj)[0];
				else
					data = null;
			} else {
				break;
			}
		}
		// found reflects only the last item examined, and stays false when no items remain, so
		// nothing is added then.
		if (found) {
			searchData.getList().add(new Item(new FlowBody(), ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD, sb.toString())));
		}
	}

	/**
	 * Iterates over the key-value pairs in the input data and search within the values for variables and search in paths.
	 * @param data IData input from the field input.
	 * @param searchData SearchData object that accepts all search strings, search path and list.
	 */
	private void pathSearchInIData(IData data, SearchData searchData) {
		// Keys are ignored here; only string values are checked for variable references.
		IDataMap dataMap = new IDataMap(data);
		Set<Map.Entry<String, Object>> entrySet =  dataMap.entrySet();
		for ( Map.Entry<String, Object> entry : entrySet) {
			/* Recursive call */
			Object value = entry.getValue();
			if (value instanceof String) {
				exactSearchInDataValue((String) value, searchData);
			} else if (value instanceof String[]) {
				for (String dataVal : (String[]) value) {
					exactSearchInDataValue(dataVal, searchData);
				}
			} else if (value instanceof IData) {
				pathSearchInIData((IData) value, searchData);
			} else if (value instanceof IData[]) {
				for (IData dataArr : (IData[]) value) {
					pathSearchInIData(dataArr, searchData);
				}
			}
		}
	}

	/**
	 * This method takes the dataVal, parses it for variables using {@link MapSet#parseVars(String)}
	 * and get path and values from the parsed data.
	 * Adds Items to the list once the value is matched by the search string after substitution.
	 * @param data Data value in single key.
	 * @param searchData SearchData object that accepts all search strings, search path and list.
	 */
	private void exactSearchInDataValue(String data, SearchData searchData) {
		// The first matching variable path is enough, so each string adds at most one item, whose
		// path joins the field and the whole value text with the separator.
		Object[] objList = MapSet.processPath(MapSet.parseVars(data));
		List<String> paths= SearchUtil.getPathFromObjectList(objList);
		boolean varFound = false;
		for(String path : paths) {
		    varFound = ! Strings.isEmpty(SearchUtil.matchExpressions(path, searchData.getSearchPath(), searchData.getSvcSignature(), searchData.getLoopArrays()));
		    if (varFound) {
                break;
            }
        }
        if (varFound) {
            searchData.getList().add(new Item(new FlowBody(),
                    ((FlowPathInfo) FlowPathInfo.current()).createPath(this, FIELD_VALUE, field + FlowPathInfo.MAPSET_FIELD_VALUE_SEP + data)));
        }
	}

}
