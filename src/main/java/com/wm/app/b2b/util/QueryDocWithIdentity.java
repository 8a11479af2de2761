/*
 * Binds a set of query field definitions against a node taken from a pipeline, runs each
 * definition's tree query on it, and collects the identity strings those queries report alongside
 * the results. Definitions arrive as a Vector or IData[] and createFields turns them into
 * QueryBindField objects. setIData and setValues load the definitions together with namespace
 * declarations, and getValues writes those same two entries back. bindFieldsFromPipe resets the
 * identity state, then bindField runs each query, picking the query call from the declared result
 * type and descending into nested definitions through executeChildren. updateFields copies result
 * types from the definitions onto pipeline field descriptions, matching them by name.
 */
package com.wm.app.b2b.util;

import com.wm.app.b2b.util.resources.ClientExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.TreeExpression;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.LocalizedException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.Vector;

/**
 * Identity state lives in instance fields and is replaced on every bind, so an instance serves one
 * bind at a time and its identities must be read before the next bind.
 */
public class QueryDocWithIdentity implements ValuesCodable {
    /**
     * Message number passed to the journal logger when createFields meets a value it cannot
     * convert.
     */
    public static final int CORSVC0014 = 14;
    public static final int CORSVC0015 = 15;
    /**
     * Flat list of identity strings from the latest bind; it stays null until bindFieldsFromPipe
     * first runs, so getIdentities needs a bind first.
     */
    Vector identities;
    /**
     * Field definitions as QueryBindField elements once createFields has converted them; null when
     * none were given.
     */
    Vector fields;
    /**
     * Namespace declarations handed to every TreeExpression.create call, for top-level and nested
     * fields alike.
     */
    Values nsDecls;
    /**
     * One entry per Record or Object typed query, holding the value its getIdentities returned,
     * unflattened; string-typed and untyped queries add nothing here.
     */
    List identitiesInOrder;

    /**
     * Reached only through the create methods, which map a null input to a null result instead of
     * an empty instance.
     */
    private QueryDocWithIdentity(IData val) {
        this.setIData(val);
    }

    /**
     * A Values argument goes to the same constructor as an IData; null input returns null rather
     * than an instance.
     */
    public static QueryDocWithIdentity create(Values val) {
        if (val == null) {
            return null;
        } else {
            return new QueryDocWithIdentity(val);
        }
    }

    public static QueryDocWithIdentity create(IData val) {
        return val == null ? null : new QueryDocWithIdentity(val);
    }

    /**
     * Encodes only the definitions and namespace declarations; identity state from a bind is not
     * written, so a decoded copy needs its own bind.
     */
    @Override
    public Values getValues() {
        Object[][] o = new Object[][]{{"fields", this.fields}, {"nsDecls", this.nsDecls}};
        return new Values(o);
    }

    /**
     * Both entries are replaced on every call, and a null result from createFields clears the
     * definitions.
     */
    @Override
    public void setValues(Values val) {
        if (val == null) {
            return;
        }

        this.fields = createFields(val.get("fields"));
        this.nsDecls = QueryDocument.createNsDecls(val.get("nsDecls"), "QueryDocWithIdentity");
    }

    /**
     * Each key is cleared first and refilled only when present, so an IData without fields leaves
     * no definitions from an earlier load. The cursor is destroyed once both keys are read.
     */
    private void setIData(IData val) {
        if (val == null) {
            return;
        }

        IDataCursor id = val.getCursor();
        this.fields = null;
        if (id.first("fields")) {
            this.fields = createFields(id.getValue());
        }

        this.nsDecls = null;
        if (id.first("nsDecls")) {
            this.nsDecls = QueryDocument.createNsDecls(id.getValue(), "QueryDocWithIdentity");
        }

        id.destroy();
    }

    /**
     * Pipeline field descriptions are changed in place and the same array is returned; null gives
     * null.
     */
    public Values[] updateFields(Values[] pipeFields) {
        if (pipeFields == null) {
            return null;
        }

        for (int iCtr = 0; iCtr < pipeFields.length; ++iCtr) {
            this.updateField(pipeFields[iCtr]);
        }

        return pipeFields;
    }

    /**
     * Handles the nested fields arrays of a pipeline field under the same in-place rule.
     */
    private IData[] updateFields(IData[] pipeFields) {
        if (pipeFields == null) {
            return null;
        }

        for (int iCtr = 0; iCtr < pipeFields.length; ++iCtr) {
            this.updateField(pipeFields[iCtr]);
        }

        return pipeFields;
    }

    private void updateField(IData pipeField) {
        // Names match without regard to case. A pipeline field with no matching definition is left
        // as it is, as is every pipeline field when there are no definitions.
        QueryBindField qbf = this.fields == null ? null : this.findField(this.fields, ValuesEmulator.getString(pipeField, "name"));
        if (qbf == null) {
            return;
        }

        // Only a non-empty definition type is copied; an untyped definition leaves resultType as
        // it was. A definition can gain a type from bindField when its best-result query detects
        // one.
        if (qbf.fieldType != null && qbf.fieldType.length() > 0) {
            ValuesEmulator.put(pipeField, "resultType", qbf.fieldType);
        }

        // Nested pipeline fields are matched by name starting from the top-level definitions
        // again, so a nested name that also exists at top level takes the top-level type. The cast
        // requires the nested value to be an IData[] or null.
        IData[] children = (IData[]) ValuesEmulator.get(pipeField, "fields");
        if (children != null) {
            this.updateFields(children);
        }

    }

    // Searches the given fields by name, then the children of each field in the list.
    private QueryBindField findField(Vector fieldVec, String fieldName) {
        // Direct names are checked before any subtree, so a match at this level wins over a deeper
        // match of the same name; a top-level "id" is found before a child "id".
        QueryBindField qbf = null;
        int fSize = fieldVec.size();

        for (int iCtr = 0; iCtr < fSize; ++iCtr) {
            qbf = (QueryBindField) fieldVec.elementAt(iCtr);
            if (qbf.fieldName.equalsIgnoreCase(fieldName)) {
                return qbf;
            }
        }

        // Children exist only after bindField has built them. Before any bind, nested names are
        // not found. An empty vector yields null. fieldVec itself must not be null.
        for (int iCtr = 0; iCtr < fSize; ++iCtr) {
            qbf = (QueryBindField) fieldVec.elementAt(iCtr);
            // The search is depth first in element order, so the first child subtree that holds
            // the name decides.
            QueryBindField child = qbf.fields == null || qbf.children == null ? null : this.findField(qbf.children, fieldName);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * A Vector is converted in place: each IData element is replaced by its QueryBindField, so the
     * caller's Vector changes. An IData[] is copied into a new Vector. Any other non-null value is
     * only logged, and null is returned. Elements that already are QueryBindFields stay.
     */
    static Vector createFields(Object o) {
        Vector fields = null;
        int i;
        if (o instanceof Vector) {
            fields = (Vector) o;
            int fSize = fields.size();

            for (i = 0; i < fSize; ++i) {
                fields.setElementAt(fields.elementAt(i) instanceof QueryBindField ? fields.elementAt(i) : QueryBindField.create((IData) fields.elementAt(i)), i);
            }
        } else if (o instanceof IData[]) {
            IData[] dataArray = (IData[]) o;
            fields = new Vector();

            for (i = 0; i < dataArray.length; ++i) {
                fields.addElement(QueryBindField.create(dataArray[i]));
            }
        } else if (o != null) {
            // The value's string form is logged under CORSVC0014 and nothing is thrown, so callers
            // see null just as if no definitions were given.
            JournalLogger.logDebug(CORSVC0014, Debug2.FAC_CORSVC, o.toString());
        }

        return fields;
    }

    /**
     * Casts the Values arguments to IData and delegates.
     */
    public void bindFieldsFromPipe(Values pipe, Values target) throws Exception {
        this.bindFieldsFromPipe((IData) pipe, (IData) target);
    }

    public void bindFieldsFromPipe(IData pipe, IData target) throws Exception {
        if (pipe == null) {
            throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_PIPE_NULL, "");
        }

        // Identity state is replaced before any field is bound, so after a failing field the lists
        // hold only what earlier fields added, and with no definitions both end up empty.
        this.identities = new Vector();
        this.identitiesInOrder = new List();
        if (this.fields != null) {
            int fSize = this.fields.size();

            for (int i = 0; i < fSize; ++i) {
                QueryBindField f = (QueryBindField) this.fields.elementAt(i);
                // The error carries the position and the vector size; the third of five entries
                // gives args {2, 5}.
                if (f == null) {
                    Object[] args = new Object[]{i, fSize};
                    throw new LocalizedException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_FIELD_NULL, "", args);
                }

                if (f.fieldName == null) {
                    throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_FIELD_NULL, "", i);
                }

                // Fields are bound in vector order, so identities follow that order, and each
                // top-level result is stored in target under the field's name.
                ValuesEmulator.put(target, f.fieldName, this.bindFieldFromPipe(pipe, target, f, this.nsDecls));
            }

        }
    }

    /**
     * Copies the flat list into a new array on each call, in the order bindField added them; a
     * Record field's nested identities come before its own.
     */
    public String[] getIdentities() {
        String[] identArray = new String[this.identities.size()];

        for (int iCtr = 0; iCtr < identArray.length; ++iCtr) {
            identArray[iCtr] = (String) this.identities.elementAt(iCtr);
        }

        return identArray;
    }

    /**
     * Returns the internal list itself; a later bind creates a fresh list, so one already returned
     * keeps its entries. A Record field's entry here precedes those of its nested fields.
     */
    public List getIdentitiesInOrder() {
        return this.identitiesInOrder;
    }

    /**
     * The query always runs on the pipeline's node entry, which must be an XML Node or an IData;
     * the target parameter is not read here. The node also seeds the result, so a definition with
     * no query but with nested fields builds those fields from the same node.
     */
    private Object bindFieldFromPipe(IData pipe, IData target, QueryBindField field, Values nsDecls) throws Exception {
        Object pipeVal = ValuesEmulator.get(pipe, "node");
        if (pipeVal == null) {
            throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_REF_NODE_NULL, "", field.fieldName);
        } else if (!(pipeVal instanceof Node) && !(pipeVal instanceof IData)) {
            throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_NODE_PARAM_BAD, "");
        } else {
            Object result = pipeVal;
            return this.bindField(pipeVal, field, nsDecls, result);
        }
    }

    /**
     * Three cases: a non-empty query runs; no query but nested definitions binds those against the
     * passed result; neither gives null. A null query type is rejected first, even for a grouping
     * field.
     */
    private Object bindField(Object node, QueryBindField field, Values nsDecls, Object result) throws Exception {
        if (field.queryType == null) {
            throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_TYPE_NULL, "", field.fieldName);
        } else if (field.query != null && field.query.length() != 0) {
            TreeExpression query = TreeExpression.create(field.queryType, field.query, nsDecls);
            if (field.fieldType != null && field.fieldType.length() > 0) {
                // dim counts bracket pairs in the type: "Record[][]" finds "[][]" at index 6 and
                // gives 2, "String[]" gives 1, "String" gives 0. The index must be above 0, so a
                // type starting with brackets counts as scalar.
                int dim = 0;
                if (field.fieldType.indexOf("[][]") > 0) {
                    dim = 2;
                } else if (field.fieldType.indexOf("[]") > 0) {
                    dim = 1;
                }

                // A Record type chooses the node or IData call by the input's class, except for
                // tables, which always use the node table call.
                if (field.fieldType.startsWith("Record")) {
                    switch (dim) {
                        case 1:
                            if (node instanceof Node) {
                                result = query.getNodeArrayWithIdentities(node);
                            } else {
                                result = query.getIDataArrayWithIdentities(node);
                            }
                            break;
                        case 2:
                            result = query.getNodeTableWithIdentities(node);
                            break;
                        default:
                            if (node instanceof Node) {
                                result = query.getNodeWithIdentities(node);
                            } else {
                                result = query.getIDataWithIdentities(node);
                            }
                    }

                    // The raw identities are recorded before nested fields run, so this entry
                    // precedes the entries of its children.
                    this.identitiesInOrder.addElement(query.getIdentities());
                    if (result != null && field.fields != null) {
                        // Children are rebuilt from the definition's own fields on each bind and
                        // kept on the definition, which is what lets findField reach them later. A
                        // null result skips the children and is returned as is.
                        field.children = createFields(field.fields);
                        if (field.children == null) {
                            // Definitions in a form createFields cannot convert make the whole
                            // field null rather than a record without children.
                            return null;
                        }

                        result = this.executeChildren(field.children, result);
                    }
                } else if (field.fieldType.startsWith("Object")) {
                    switch (dim) {
                        case 1:
                        // An Object type with one or two bracket pairs uses the same array call.
                        case 2:
                            result = query.getObjectArrayWithIdentities(node);
                            break;
                        default:
                            result = query.getObjectWithIdentities(node);
                    }

                    this.identitiesInOrder.addElement(query.getIdentities());
                } else {
                    switch (dim) {
                        case 1:
                            result = query.getStringArrayWithIdentities(node);
                            break;
                        case 2:
                            result = query.getStringTableWithIdentities(node);
                            break;
                        default:
                            result = query.getStringWithIdentities(node);
                    }
                }
            } else {
                // Without a declared type the query picks the result shape, and the detected type
                // is stored on the shared definition; when it is non-empty, later binds with this
                // definition take the typed branch and updateField reports it.
                result = query.getBestResultsWithIdentities(node);
                field.fieldType = query.getBestResultType();
            }

            // Identities are flattened into the flat list, skipping null entries: a table {{"a",
            // null}, {"b"}} adds "a" then "b". A null identity adds nothing, and any other type
            // fails the bind.
            Object ident = query.getIdentities();
            int iCtr;
            if (ident instanceof String) {
                this.identities.addElement(ident);
            } else if (ident instanceof String[]) {
                String[] identArray = (String[]) ident;

                for (iCtr = 0; iCtr < identArray.length; ++iCtr) {
                    if (identArray[iCtr] != null) {
                        this.identities.addElement(identArray[iCtr]);
                    }
                }
            } else if (ident instanceof String[][]) {
                String[][] identTable = (String[][]) ident;

                for (iCtr = 0; iCtr < identTable.length; ++iCtr) {
                    for (int jCtr = 0; jCtr < identTable[iCtr].length; ++jCtr) {
                        if (identTable[iCtr][jCtr] != null) {
                            this.identities.addElement(identTable[iCtr][jCtr]);
                        }
                    }
                }
            } else if (ident != null) {
                throw new ClientException(ClientExceptionBundle.class, ClientExceptionBundle.QUERYDOC_IDENT_UNK_TYPE, "");
            }

            return result;
        } else if (field.fields != null) {
            field.children = createFields(field.fields);
            return field.children == null ? null : this.executeChildren(field.children, result);
        } else {
            return null;
        }
    }

    /**
     * Turns a query result into named child values by binding each child definition against each
     * node or IData and storing the result under its name. Arrays give one Values per element, and
     * a null element stays an empty Values, so three nodes give a Values[3]. Any other result,
     * such as strings, is returned unchanged.
     */
    private Object executeChildren(Vector v, Object result) throws Exception {
        int vSize;
        int i;
        if (result instanceof Node[]) {
            Node[] nodes = (Node[]) result;
            Values[] newres = new Values[nodes.length];

            for (int j = 0; j < newres.length; ++j) {
                newres[j] = new Values();
                if (nodes[j] != null) {
                    vSize = v.size();

                    for (i = 0; i < vSize; ++i) {
                        QueryBindField qb = (QueryBindField) v.elementAt(i);
                        // The element serves as both the query input and the seed result, so
                        // nested grouping fields work on the same element.
                        newres[j].put(qb.fieldName, this.bindField(nodes[j], qb, this.nsDecls, nodes[j]));
                    }
                }
            }

            result = newres;
        } else if (result instanceof Node) {
            Values newres = new Values();
            vSize = v.size();

            for (i = 0; i < vSize; ++i) {
                QueryBindField qb = (QueryBindField) v.elementAt(i);
                newres.put(qb.fieldName, this.bindField(result, qb, this.nsDecls, result));
            }

            result = newres;
        } else if (result instanceof IData[]) {
            IData[] dataArray = (IData[]) result;
            Values[] newres = new Values[dataArray.length];

            for (int j = 0; j < newres.length; ++j) {
                newres[j] = new Values();
                if (dataArray[j] != null) {
                    vSize = v.size();

                    for (i = 0; i < vSize; ++i) {
                        QueryBindField qb = (QueryBindField) v.elementAt(i);
                        newres[j].put(qb.fieldName, this.bindField(dataArray[j], qb, this.nsDecls, dataArray[j]));
                    }
                }
            }

            result = newres;
        } else if (result instanceof IData) {
            Values newres = new Values();
            vSize = v.size();

            for (i = 0; i < vSize; ++i) {
                QueryBindField qb = (QueryBindField) v.elementAt(i);
                newres.put(qb.fieldName, this.bindField(result, qb, this.nsDecls, result));
            }

            result = newres;
        }

        return result;
    }

    /**
     * Prints a field's definition, its input and its result to standard output, one line per
     * element for arrays and tables; it changes no state.
     */
    private static void dumpResult(QueryBindField qbf, Object node, Object result) {
        System.out.println("QueryDocWithIdentity field:'" + qbf.fieldName + "' query:'" + qbf.query + "' node:" + node + " resultType:" + qbf.fieldType);
        int iCtr;
        if (result instanceof String) {
            System.out.println("  QueryDocWithIdentity String result:'" + result + "'");
        } else {
            int jCtr;
            if (result instanceof String[]) {
                String[] strArray = (String[]) result;

                for (iCtr = 0; iCtr < strArray.length; ++iCtr) {
                    System.out.println("  QueryDocWithIdentity String[] result[" + iCtr + "]:'" + strArray[iCtr] + "'");
                }
            } else if (result instanceof String[][]) {
                String[][] strTable = (String[][]) result;

                for (iCtr = 0; iCtr < strTable.length; ++iCtr) {
                    for (jCtr = 0; jCtr < strTable[iCtr].length; ++jCtr) {
                        System.out.println("  QueryDocWithIdentity String[][] result[" + iCtr + "][" + jCtr + "]:'" + strTable[iCtr][jCtr] + "'");
                    }
                }
            } else if (result instanceof Node) {
                Node nodeResult = (Node) result;
                System.out.println("  QueryDocWithIdentity Node result:" + nodeResult.getPosition());
            } else if (result instanceof Node[]) {
                Node[] nodeArray = (Node[]) result;

                for (jCtr = 0; jCtr < nodeArray.length; ++jCtr) {
                    System.out.println("  QueryDocWithIdentity Node[] result:" + nodeArray[jCtr].getPosition());
                }
            } else if (result instanceof IData) {
                IData dataResult = (IData) result;
                System.out.println("  QueryDocWithIdentity IData result:" + dataResult);
            } else if (result instanceof IData[]) {
                IData[] dataArray = (IData[]) result;

                for (jCtr = 0; jCtr < dataArray.length; ++jCtr) {
                    System.out.println("  QueryDocWithIdentity IData[] result:" + dataArray[jCtr]);
                }
            } else if (result == null) {
                System.out.println("  QueryDocWithIdentity result: null");
            } else if (result instanceof IData) {
                System.out.println("  QueryDocWithIdentity IData type result:" + result);
            } else if (result instanceof IData[]) {
                IData[] resValArray = (IData[]) result;

                for (jCtr = 0; jCtr < resValArray.length; ++jCtr) {
                    System.out.println("  QueryDocWithIdentity IData[" + jCtr + "] type result:" + resValArray[jCtr]);
                }
            } else {
                System.out.println("  QueryDocWithIdentity other type result:" + result);
            }

        }
    }
}
