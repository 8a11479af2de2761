/*
 * Evaluates a compiled query per call: select turns the input into a cached root, the query
 * returns matches in document order, and one, all or table convert them by one of the three AS_
 * modes. Table results first pass through rows, which replaces each match with its element
 * children. Array results get a runtime component type chosen from the converted values, so the
 * public getters' casts to String[] or IData[] hold. The only state is the compiled query, so
 * calls do not depend on each other.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedTreeBuilder;
import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A compiled query over a cached node, a document node or an IData. A document node or an IData
 * is first copied into a cached view, and matches are handed back as the values their nodes were
 * copied from; a cached node as input gives cached nodes. Text results are an element's text, an
 * attribute's value. A table has a row for each match, holding its element children. No match
 * gives null.
 */
public class CachedTreeExpression {
    static final int AS_STRING = 0;
    static final int AS_NODE = 1;
    static final int AS_IDATA = 2;
    /**
     * One model, obtained with no root, serves rows and convert for nodes from any input's tree.
     */
    static final CachedObjectModel MODEL = CachedElementModel.getObjectModel(null);
    /**
     * Candidates in the order type tries them; the first class that every non-null value belongs
     * to wins, and Object is the fallback.
     */
    private static final Class<?>[] ARRAY_TYPES = {CachedNodeImpl.class, Node.class, IData.class, String.class};

    private final XqlQuery _query;

    CachedTreeExpression(XqlQuery query) {
        _query = query;
    }

    /** Compiles the query; a type other than "XQL" or a bad query throws. */
    public static CachedTreeExpression create(String queryType, String query, Values nsDecls) throws WattEvaluationException {
        return new CachedTreeExpression(XqlQuery.compile(queryType, query, nsDecls));
    }

    public String getString(Object node) throws WattEvaluationException, WMDocumentException {
        return (String) one(node, select(node), AS_STRING);
    }

    public String[] getStringArray(Object node) throws WattEvaluationException, WMDocumentException {
        return (String[]) all(node, select(node), AS_STRING);
    }

    public String[][] getStringTable(Object node) throws WattEvaluationException, WMDocumentException {
        return (String[][]) table(node, rows(select(node)), AS_STRING);
    }

    public Object getNode(Object node) throws WattEvaluationException, WMDocumentException {
        return one(node, select(node), AS_NODE);
    }

    public Object[] getNodeArray(Object node) throws WattEvaluationException, WMDocumentException {
        return all(node, select(node), AS_NODE);
    }

    public Object[][] getNodeTable(Object node) throws WattEvaluationException, WMDocumentException {
        return table(node, rows(select(node)), AS_NODE);
    }

    public IData getIData(Object node) throws WattEvaluationException, WMDocumentException {
        return (IData) one(node, select(node), AS_IDATA);
    }

    public IData[] getIDataArray(Object node) throws WattEvaluationException, WMDocumentException {
        return (IData[]) all(node, select(node), AS_IDATA);
    }

    /** The matches, as nodes of the input's cached view. */
    List<Object> select(Object node) throws WattEvaluationException, WMDocumentException {
        // Any input that is neither a cached node nor a Node is cast to IData, so other types
        // throw ClassCastException here.
        CachedNodeImpl root = node instanceof CachedNodeImpl ? (CachedNodeImpl) node
            : node instanceof Node ? CachedTreeBuilder.build((Node) node) : CachedTreeBuilder.build((IData) node);
        return _query.select(root);
    }

    /** The element children of each match. */
    static List<List<Object>> rows(List<Object> matches) throws WMDocumentException {
        List<List<Object>> rows = new ArrayList<List<Object>>();
        for (Object match : matches) {
            ResultSet children = new ResultSet();
            // A match without element children gives an empty row, so there is exactly one row per
            // match.
            MODEL.addElementChildren(match, children);
            List<Object> row = new ArrayList<Object>();
            for (int i = 0; i < children.size(); i++) {
                row.add(children.get(i));
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object convert(Object input, Object match, int as) throws WMDocumentException {
        if (as == AS_STRING) {
            // The attribute test comes first so an attribute yields its value; values that are not
            // cached nodes pass through unchanged.
            return match instanceof AttrImpl ? MODEL.getAttributeText(match)
                : match instanceof CachedNodeImpl ? MODEL.getNodeText(match) : match;
        }
        // A cached input returns cached matches as they are; otherwise each cached match is mapped
        // back to the Node or IData it was copied from.
        Object value = input instanceof CachedNodeImpl || !(match instanceof CachedNodeImpl) ? match
            : ((CachedNodeImpl) match).getSource();
        // In IData mode a value that is not an IData becomes null, keeping the array's length and
        // slot order.
        return as == AS_IDATA && !(value instanceof IData) ? null : value;
    }

    private static List<Object> convert(Object input, List<Object> matches, int as) throws WMDocumentException {
        List<Object> values = new ArrayList<Object>();
        for (Object match : matches) {
            values.add(convert(input, match, as));
        }
        return values;
    }

    /** The array type for the values: String, IData, or the class all of them share. */
    private static Class<?> type(List<Object> values, int as) {
        if (as != AS_NODE) {
            return as == AS_STRING ? String.class : IData.class;
        }
        // A null fits every candidate, so [IData, null] fails CachedNodeImpl and Node and gives
        // IData, and an all-null list gives CachedNodeImpl.
        search:
        for (Class<?> c : ARRAY_TYPES) {
            for (Object v : values) {
                if (v != null && !c.isInstance(v)) {
                    continue search;
                }
            }
            return c;
        }
        return Object.class;
    }

    static Object one(Object input, List<Object> matches, int as) throws WMDocumentException {
        // Later matches are ignored.
        return matches.isEmpty() ? null : convert(input, matches.get(0), as);
    }

    static Object[] all(Object input, List<Object> matches, int as) throws WMDocumentException {
        if (matches.isEmpty()) {
            return null;
        }
        List<Object> values = convert(input, matches, as);
        // Filling an array created with the chosen component type is what lets the callers' array
        // casts succeed.
        return values.toArray((Object[]) Array.newInstance(type(values, as), values.size()));
    }

    static Object[][] table(Object input, List<List<Object>> rows, int as) throws WMDocumentException {
        if (rows.isEmpty()) {
            return null;
        }
        List<List<Object>> table = new ArrayList<List<Object>>();
        // Cells gathers every converted value of every row so that one component type fits the
        // whole table.
        List<Object> cells = new ArrayList<Object>();
        for (List<Object> row : rows) {
            table.add(convert(input, row, as));
            cells.addAll(table.get(table.size() - 1));
        }
        Class<?> type = type(cells, as);
        // This builds type[rows][0]; each row is then replaced by an array of its own length, so a
        // table can be ragged, e.g. rows of 2 and 0 children give lengths 2 and 0.
        Object[][] result = (Object[][]) Array.newInstance(type, rows.size(), 0);
        for (int i = 0; i < result.length; i++) {
            result[i] = table.get(i).toArray((Object[]) Array.newInstance(type, table.get(i).size()));
        }
        return result;
    }
}
