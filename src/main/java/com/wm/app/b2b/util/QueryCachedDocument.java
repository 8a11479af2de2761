/*
 * Holds a set of query field definitions plus a prefix-to-Name namespace map, and uses them to
 * pull values out of a cached XML node or IData tree into a pipeline. Both pieces of state are
 * built from loosely typed input (Values, IData, arrays or Vectors) by createFields and
 * createNsDecls, through setValues, setIData or the create factories. bindFieldsFromPipe reads the
 * "node" entry from the pipeline and compiles each field's query against the shared nsDecls. It
 * writes each result back into the pipeline under the field's name. Fields with nested fields
 * recurse through bindField and executeChildren, turning node or IData results into IData or
 * IData[] built from the children's results.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xql.CachedTreeExpression;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Name;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Enumeration;
import java.util.Vector;

/**
 * getValues and setValues use the same two keys, so a document written by getValues can be read
 * back: its fields Vector already holds QueryBindField objects, which createFields keeps, and its
 * nsDecls maps prefixes to Name objects, which createNsDecls accepts as they are.
 */
public class QueryCachedDocument implements ValuesCodable {

  /**
   * Message code logged by createFields when its input is neither a Vector nor an IData[].
   */
  public static final int CORSVC0016 = 16;
  /**
   * Message code logged by createNsDecls, together with the caller tag, for a namespace entry or
   * input it cannot use.
   */
  public static final int CORSVC0017 = 17;


  /**
   * Vector of QueryBindField once built by createFields; null when the input had no usable fields,
   * in which case bindFieldsFromPipe binds nothing.
   */
  Vector fields;
  /**
   * Passed unchanged to every query compiled in bindField, including those of nested fields;
   * setIData leaves it null when there is no "nsDecls" key.
   */
  Values nsDecls; //Namespace declarations Values prefix  -> Name

  /**
   * Reached only through the create factories, which return null for null input instead of
   * building an empty document.
   */
  private QueryCachedDocument(IData val) {
    setIData(val);
  }

  /**
   * A Values can be handed to the IData constructor, so both factories share one construction path
   * through setIData.
   */
  public static QueryCachedDocument create(Values val) {
    if(val == null) {
      return null;
    }
    return new QueryCachedDocument(val);
  }

  public static QueryCachedDocument create(IData  val) {
    if(val == null) {
      return null;
    }
    return new QueryCachedDocument(val);
  }
    
    public Values getValues() {
        Object[][] o = {{"fields" , fields},{"nsDecls", nsDecls}};
	return new Values(o);
    }
    
    /**
     * A null argument leaves the current state untouched. When a key yields null, fields becomes
     * null while nsDecls becomes an empty Values, because createNsDecls never returns null.
     */
    public void setValues(Values val) {
      if (val == null) return ;
        fields = createFields(val.get("fields"));
	// "queryXMLNode" is only the caller tag that createNsDecls writes into its code-17 debug log.
	nsDecls = createNsDecls(val.get("nsDecls"),"queryXMLNode");
    }
    
  /**
   * Unlike setValues, both fields are reset to null first, so a key missing from the IData leaves
   * that field null rather than keeping an earlier value. The cursor is destroyed once both
   * lookups are done.
   */
  public void setIData(IData val) {
      if ( val == null ) return ;
      IDataCursor id = val.getCursor();
      fields=null;
      if ( id.first("fields") ) {
          fields = createFields( id.getValue() );
      }
      nsDecls = null;
      if ( id.first("nsDecls") ) {
          nsDecls = createNsDecls(id.getValue(), "queryXMLNode");
      }
      id.destroy();
  }

  /**
   * Create a Vector of QueryBindField values.  The passed in o may already be a
   * Vector or an IData array.  If it is the former, just convert each 
   * element in the Vector to a QueryBindField.
   */
  static Vector createFields(Object o) {
      Vector fields = null;
      // A Vector is converted in place, so the caller's Vector ends up holding QueryBindField
      // objects and is returned as is. Elements that already are QueryBindFields stay; every
      // other element must be an IData, or the cast fails.
      if ( o instanceof Vector ) {
          fields = (Vector) o;
          int fSize = fields.size();
          for (int i = 0; i < fSize; i++) {
              fields.setElementAt(fields.elementAt(i) instanceof QueryBindField ? fields.elementAt(i) : QueryBindField.create((IData)fields.elementAt(i)),i);
          }
      }
      else if ( o instanceof IData[] ) {
          // An IData array is copied into a fresh Vector, one QueryBindField per element, in array
          // order.
          IData[] fields_array = (IData[])o;
          fields = new Vector();
          for (int i = 0; i < fields_array.length; i++) {
              fields.addElement(QueryBindField.create(fields_array[i]));
          }
      } else if (o != null) {
          // Any other non-null input is logged under code 16 and yields null, the same as a null
          // input.
          JournalLogger.logDebug(QueryCachedDocument.CORSVC0016, Debug2.FAC_CORSVC, o.toString());
      }
        return fields;
    }

  /**
   * Create a Values of prefix -> Name pairs.  This map translates
   * prefixes used within query strings into their fully qualified names.
   */
  public static Values createNsDecls(Object o, String caller) {
      Values nsDecls = new Values();
      if (o instanceof Vector) {
          int vSize = ((Vector) o).size();
          for (int i = 0; i < vSize; i++) {
              // Each Vector element must be a Values holding "prefix" and "uri", or the cast
              // fails.
              Values val = (Values) ((Vector) o).elementAt(i);
              nsDecls.put((String) val.get("prefix"),
                          Name.create((String) val.get("uri")));
          }
      } else  if (o instanceof Values) {
          Values nsdeclList = (Values) o;
          //Namespace declarations Values prefix  -> Name
          for (Enumeration keys = nsdeclList.keys();
               keys.hasMoreElements(); ) {
              String nextkey = (String) keys.nextElement();
              Object value = nsdeclList.get(nextkey);
              Name nextval;
              // The value is fetched a second time by key; entries holding neither a Name nor a
              // String are logged with the caller tag and left out of the result.
              if ( value instanceof Name ) {
                  nextval = (Name)nsdeclList.get(nextkey);
              }
              else if ( value instanceof String ) {
                  nextval = Name.create((String) nsdeclList.get(nextkey));
              } else { // null or something else, log and skip it
                  JournalLogger.logDebug(QueryCachedDocument.CORSVC0017, Debug2.FAC_CORSVC, caller, "" + nsdeclList.get(nextkey));
                  continue;
              }
              nsDecls.put(nextkey, nextval);
          }
      } else if (o instanceof Values[]) {
          Values[] nsdeclList = (Values[]) o;
          //Namespace declarations Values prefix  -> Name
          for (int i = 0; i < nsdeclList.length; i++ ) {
              nsDecls.put((String) nsdeclList[i].get("prefix"),
                          Name.create((String) nsdeclList[i].get("uri")));
          }
      } else if (o instanceof String[][]) {
          String[][] strArray = (String[][]) o;
          for (int i = 0; i < strArray.length; i++ ) {
              // Skip rows that do not hold both a prefix and a URI.
              if (strArray[i].length > 1 && strArray[i][0] != null &&
                  strArray[i][1] != null) {
                  nsDecls.put(strArray[i][0], Name.create(strArray[i][1]));
              }
          }
      } else if (o instanceof IData) {
          IDataCursor idc = ((IData) o).getCursor();
          //Namespace declarations Values prefix  -> Name
          while ( idc.next() ) {
              String nextkey = idc.getKey();
              Object value = idc.getValue();
              Name nextval;
              if ( value instanceof Name ) {
                  nextval = (Name)idc.getValue();
              }
              else if ( value instanceof String ) {
                  nextval = Name.create((String) idc.getValue());
              } else { // null or something else, log and skip it
                  JournalLogger.logDebug(QueryCachedDocument.CORSVC0017, Debug2.FAC_CORSVC, caller, "" + idc.getValue());
                  continue;
              }
              nsDecls.put(nextkey, nextval);
          }
      } else if (o instanceof IData[]) {
          IData[] nsdeclList = (IData[]) o;
          //Namespace declarations Values prefix  -> Name
          for (int i = 0; i < nsdeclList.length; i++ ) {
              // ValuesEmulator.get reads "prefix" and "uri" from each IData row, the same layout
              // as the Values[] rows.
              nsDecls.put((String) ValuesEmulator.get(nsdeclList[i], "prefix"),
                          Name.create((String) ValuesEmulator.get(nsdeclList[i], "uri")));
          }
      }  else if (o instanceof String[][]) {
          String[][] strArray = (String[][]) o;
          for (int i = 0; i < strArray.length; i++ ) {
              // Skip rows that do not hold both a prefix and a URI.
              if (strArray[i].length > 1 && strArray[i][0] != null &&
                  strArray[i][1] != null) {
                  nsDecls.put(strArray[i][0], Name.create(strArray[i][1]));
              }
          }
      } else if (o != null) {
          JournalLogger.logDebug(QueryCachedDocument.CORSVC0017, Debug2.FAC_CORSVC, caller, o.toString());
      }
      return nsDecls;
  }


  /**
   * Bind all fields for this QueryCachedDocument from the passed in pipeline.
   * To accomplish the binding, execute each query and place the result in the
   * pipeline under the name of the field specified.
   * The pipeline must contain a "node" element which is a com.wm.cacheddom.CachedNodeImpl
   * or an IData.
   * If a query result is inconsistent with the field's onnull setting,
   * a ClientException is thrown.
   *
   * @param pipe : The input pipeline from which the results will be bound.
   * @exception ClientException
   */
  @Deprecated
  public void bindFieldsFromPipe(Values pipe) throws Exception {
      // The cast is needed because a Values is also an IData: without it the call would resolve to
      // this same overload and recurse without end.
      bindFieldsFromPipe((IData)pipe);
  }
  /**
   * Results go straight into the given pipeline, one entry per field in Vector order. Because
   * "node" is read again from the pipe for every field, a field named "node" changes what later
   * fields query.
   */
  public void bindFieldsFromPipe(IData pipe) throws Exception {
      if ( pipe == null ) {
          throw new ClientException(
                  ClientExceptionBundle.class,
                  ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_1,
                  "");
      }
      // Top level query bindings will go directly into the passed in
      // pipeline.
      if ( fields != null) {
          Object result;
          QueryBindField f;
          int fSize = fields.size();
          IDataCursor id = pipe.getCursor();
          for (int i = 0; i < fSize; i++) {
              // createFields has already turned each element into a QueryBindField, so the cast
              // only fails if the Vector was filled some other way.
              f = (QueryBindField)fields.elementAt(i);
              if ( f == null ) {
                  // The error reports the failing index and the field count, such as 2 and 5 for a
                  // null third entry out of five.
                  Object [] args = {i, fields.size()};
                  throw new ClientException(
                          ClientExceptionBundle.class,
                          ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_2,
                          "",
                          args);
              }
              if ( f.fieldName == null ) {
                  throw new ClientException(
                          ClientExceptionBundle.class,
                          ClientExceptionBundle.CREATE_REGIONS_BIND_FROM_PIPE_3,
                          "",
                          i);
              }
              // A null queryType passes this check but is rejected later in bindField with
              // QUERY_FIELD_NULL.
              if ( f.queryType != null && !f.queryType.equals("XQL") ) {
                  throw new ClientException(
                          ClientExceptionBundle.class,
                          ClientExceptionBundle.QUERY_WRONG_TYPE,
                          "");
              }
              result = bindFieldFromPipe(pipe, f, nsDecls);
              IDataUtil.put(id,f.fieldName,result);
          }
          id.destroy();
      }
  }
 /**
  * Checks the pipeline's "node" entry before any query runs. It passes that node both as the query
  * target and as the parent result, so a top-level field with no query binds its children against
  * the node itself.
  */
 private static Object bindFieldFromPipe(IData pipe, QueryBindField field, Values nsDecls) throws Exception {
     Object pipeVal;
     pipeVal = ValuesEmulator.get(pipe, "node");
     if ( pipeVal == null ) {
         throw new ClientException(
                 ClientExceptionBundle.class,
                 ClientExceptionBundle.NODE_PARAM_NULL,
                 "",
                 field.fieldName);
     }
     if ( !(pipeVal instanceof CachedNodeImpl || pipeVal instanceof IData ) ) {
         throw new ClientException(
                 ClientExceptionBundle.class,
                 ClientExceptionBundle.NODE_PARAM_WRONG_TYPE,
                 "");
     }
     Object result = pipeVal;
     return bindField(pipeVal, field, nsDecls, result);
 }
 /**
  * Runs one field's query against node and shapes the result by fieldType. With no query, it falls
  * back to running the child fields against parentResult.
  */
 private static Object bindField(Object node, QueryBindField field, Values nsDecls, Object parentResult) throws Exception {
     Object result;
     CachedTreeExpression query;
     int dim;
     if (field.fieldType == null) {
         throw new ClientException(
                 ClientExceptionBundle.class,
                 ClientExceptionBundle.RESULT_FIELD_NULL,
                 "",
                 field.fieldName);
     }
     if (field.queryType == null) {
         throw new ClientException(
                 ClientExceptionBundle.class,
                 ClientExceptionBundle.QUERY_FIELD_NULL,
                 "",
                 field.fieldName);
     }
     // An empty query string is treated like a missing one and takes the child-fields path below.
     if ( field.query != null && field.query.length() != 0) {
         query = CachedTreeExpression.create(
                 field.queryType,
                 field.query,
                 nsDecls);
         dim = 0;
         // "[][]" must be tested before "[]", since "[]" also occurs inside "[][]". The check uses
         // > 0, so a type starting with brackets gets dim 0. For example, "String[][]" gives dim
         // 2, "Record[]" gives 1 and "String" gives 0.
         if (field.fieldType.indexOf("[][]") > 0) {
             dim = 2;
         }
         else if (field.fieldType.indexOf("[]") > 0) {
             dim = 1;
         }
         // Record fields return nodes when the target is a CachedNodeImpl and IData otherwise,
         // except at two dimensions, where getNodeTable is used for both.
         if (field.fieldType.startsWith("Record")) {
             switch (dim) {
                 case 2:
                     result = query.getNodeTable(node);
                     break;
                 case 1:
                     if ( node instanceof CachedNodeImpl ) {
                         result = query.getNodeArray(node);
                     }
                     else {
                         result = query.getIDataArray(node);
                     }
                     break;
                 default: //  dim == 0
                     if ( node instanceof CachedNodeImpl ) {
                         result = query.getNode(node);
                     }
                     else {
                         result = query.getIData(node);
                     }
             }
             // Child fields are applied only to a non-null Record result, turning nodes or IData
             // into IData built from the children's results.
             if (result != null && field.fields != null) {
                 result = executeChildren(field.fields,nsDecls,result);
             }
         }
         else if (field.fieldType.startsWith("Object")) {
             // For Object fields, one and two dimensions both yield a flat node array.
             switch (dim) {
                 case 2:
                 case 1:
                     result = query.getNodeArray(node);
                     break;
                 default:
                     result = query.getNode(node);
             }
         }
         else {
             switch (dim) {
             case 1:
                 result = query.getStringArray(node);
                 break;
             case 2:
                 result = query.getStringTable(node);
                 break;
             default:
                 result = query.getString(node);
             }
         }
         // onnull -1 requires a non-null result and 1 requires a null result; any other value
         // accepts either.
         if (field.onnull == -1 && result == null) {
             throw new ClientException(
                     ClientExceptionBundle.class,
                     ClientExceptionBundle.CREATE_REGION_BIND_REGION_8,
                     "",
                     field.fieldName);
         }
         if (field.onnull == 1 && result != null) {
             throw new ClientException(
                     ClientExceptionBundle.class,
                     ClientExceptionBundle.CREATE_REGION_BIND_REGION_9,
                     "",
                     field.fieldName);
         }
     }
     else if (field.fields != null) {
         result = executeChildren(field.fields, nsDecls, parentResult);
     }
     else {
         // A field with neither a query nor child fields has nothing to bind and is rejected.
         throw new ClientException(
                 ClientExceptionBundle.class,
                 ClientExceptionBundle.QUERY_FIELD_NULL,
                 "",
                 field.fieldName);
     }
     return(result);
 }
 /**
  * Child definitions arrive as IData[] and are turned into QueryBindFields again on each call.
  * Array results give an IData[] of the same length, with an empty IData for each null element so
  * indices stay aligned. Single results give one IData. Any other result type is returned
  * unchanged, with no children applied.
  */
 private static Object executeChildren(IData[] children, Values nsDecls, Object result) throws Exception {
     Vector fieldList = createFields(children);
     if (result instanceof CachedNodeImpl[]) {
         QueryBindField qb;
         CachedNodeImpl[] nodes = (CachedNodeImpl[]) result;
         IData[] newres = new IData[nodes.length];
         for (int j = 0; j < newres.length; j++) {
             newres[j]=IDataFactory.create();
             if (nodes[j] != null){
                 int vSize = fieldList.size();
                 for (int i = 0; i < vSize; i++) {
                     qb = (QueryBindField) fieldList.elementAt(i);
                     // Each element is both the query target and the parent result, so a nested
                     // field with no query binds its own children against that same element.
                     ValuesEmulator.put(newres[j], qb.fieldName, bindField(nodes[j], qb, nsDecls, nodes[j]));
                 }
             }
         }
         result = newres;
     }
     else if (result instanceof CachedNodeImpl) {
         QueryBindField qb;
         IData newres = IDataFactory.create();
         int vSize = fieldList.size();
         for (int i = 0; i < vSize; i++) {
             qb = (QueryBindField) fieldList.elementAt(i);
             ValuesEmulator.put(newres, qb.fieldName, bindField(result, qb, nsDecls, result));
         }
         result = newres;
     }
     else if (result instanceof IData[]) {
         QueryBindField qb;
         IData[] nodes = (IData[]) result;
         IData[] newres = new IData[nodes.length];
         for (int j = 0; j < newres.length; j++) {
             newres[j]=IDataFactory.create();
             if (nodes[j] != null){
                 int vSize = fieldList.size();
                 for (int i = 0; i < vSize; i++) {
                     qb = (QueryBindField) fieldList.elementAt(i);
                     // Same per-element binding as the node array branch, for IData results
                     // produced when the pipeline node is an IData.
                     ValuesEmulator.put(newres[j], qb.fieldName, bindField(nodes[j], qb, nsDecls, nodes[j]));
                 }
             }
         }
         result = newres;
     }
     else if (result instanceof IData) {
         QueryBindField qb;
         IData newres = IDataFactory.create();
         int vSize = fieldList.size();
         for (int i = 0; i < vSize; i++) {
             qb = (QueryBindField) fieldList.elementAt(i);
             ValuesEmulator.put(newres, qb.fieldName, bindField(result, qb, nsDecls, result));
         }
         result = newres;
     }
     return result;
 }

 private static void dumpResult(QueryBindField qbf, Object node, Object result)
 {
     // diagnostic aid for query result tracing
     System.out.println("QueryDocument field:'"+qbf.fieldName+"' query:'" +
                        qbf.query+"' node:'"+node+"'");
     if (result instanceof String) {
          System.out.println("  QueryDocument String result:'"+result+"'");
     }
     else if (result instanceof String[]) {
         String[] strArray = (String[])result;
         for (int iCtr =0; iCtr < strArray.length; iCtr++) {
             System.out.println("  QueryDocument String[] result["+iCtr+"]:'"+
                                strArray[iCtr]+"'");
         }
     }
     else if (result instanceof CachedNodeImpl) {
          CachedNodeImpl nodeResult = (CachedNodeImpl)result;
          System.out.println("  QueryDocument Node result:"+nodeResult.getPrivateId());
     }
     else if (result instanceof CachedNodeImpl[]) {
         CachedNodeImpl[] nodeArray = (CachedNodeImpl[])result;
         for (int jCtr =0; jCtr < nodeArray.length; jCtr++) {
             System.out.println("  QueryDocument Node[] result:"+nodeArray[jCtr].getPrivateId());
         }
     }
     else if (result == null) {
         System.out.println("  QueryDocument result: null");
     }
     else {
         System.out.println("  QueryDocument other type result:'"+result+"'");
     }
 }

}
