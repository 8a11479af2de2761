package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

import java.util.List;

/**
 * A compiled query that also reports the identities of what it matched at its last evaluation,
 * shaped like the result: the path of each match from the given node, with 0-based indexes among
 * siblings of the same name, such as /doc[0]/item[1]/@id. As a query an identity selects its
 * node again. It can also choose the result type that fits the matches best.
 */
public class TreeExpression extends CachedTreeExpression {
    private Object _identities;
    private String _bestType;

    private TreeExpression(XqlQuery query) {
        super(query);
    }

    /** Compiles the query; a type other than "XQL" or a bad query throws. */
    public static TreeExpression create(String queryType, String query, Values nsDecls) throws WattEvaluationException {
        return new TreeExpression(XqlQuery.compile(queryType, query, nsDecls));
    }

    public Object getNodeWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return one(node, AS_NODE);
    }

    public Object[] getNodeArrayWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return all(node, AS_NODE);
    }

    public Object[][] getNodeTableWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return table(node, AS_NODE);
    }

    public IData getIDataWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return (IData) one(node, AS_IDATA);
    }

    public IData[] getIDataArrayWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return (IData[]) all(node, AS_IDATA);
    }

    public Object getObjectWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return one(node, AS_NODE);
    }

    public Object[] getObjectArrayWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return all(node, AS_NODE);
    }

    public String getStringWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return (String) one(node, AS_STRING);
    }

    public String[] getStringArrayWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return (String[]) all(node, AS_STRING);
    }

    public String[][] getStringTableWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        return (String[][]) table(node, AS_STRING);
    }

    /**
     * Records when every match has element children or was copied from an IData, text when every
     * match is an attribute, text or an element without element children, else objects; an array
     * when more than one matched.
     */
    public Object getBestResultsWithIdentities(Object node) throws WattEvaluationException, WMDocumentException {
        List<Object> matches = select(node);
        boolean record = !matches.isEmpty();
        boolean text = record;
        for (Object match : matches) {
            boolean r = match instanceof CachedNodeImpl
                && (((CachedNodeImpl) match).getSource() instanceof IData || MODEL.hasElementChildren(match));
            short type = match instanceof CachedNodeImpl ? ((CachedNodeImpl) match).getNodeType() : org.w3c.dom.Node.TEXT_NODE;
            record &= r;
            text &= !r && (type == org.w3c.dom.Node.ELEMENT_NODE || type == org.w3c.dom.Node.ATTRIBUTE_NODE
                || type == org.w3c.dom.Node.TEXT_NODE);
        }
        _bestType = matches.isEmpty() ? null : (record ? "Record" : text ? "String" : "Object") + (matches.size() > 1 ? "[]" : "");
        int as = text ? AS_STRING : AS_NODE;
        if (matches.size() > 1) {
            _identities = identities(matches);
            return all(node, matches, as);
        }
        _identities = matches.isEmpty() ? null : identity(matches.get(0));
        return one(node, matches, as);
    }

    /** The type getBestResultsWithIdentities chose, such as "Record[]"; null when nothing matched. */
    public String getBestResultType() {
        return _bestType;
    }

    /** The identities of the last evaluation: a String, String[] or String[][], or null. */
    public Object getIdentities() {
        return _identities;
    }

    private Object one(Object node, int as) throws WattEvaluationException, WMDocumentException {
        List<Object> matches = select(node);
        _identities = matches.isEmpty() ? null : identity(matches.get(0));
        return one(node, matches, as);
    }

    private Object[] all(Object node, int as) throws WattEvaluationException, WMDocumentException {
        List<Object> matches = select(node);
        _identities = matches.isEmpty() ? null : identities(matches);
        return all(node, matches, as);
    }

    private Object[][] table(Object node, int as) throws WattEvaluationException, WMDocumentException {
        List<List<Object>> rows = rows(select(node));
        String[][] identities = new String[rows.size()][];
        for (int i = 0; i < identities.length; i++) {
            identities[i] = identities(rows.get(i));
        }
        _identities = rows.isEmpty() ? null : identities;
        return table(node, rows, as);
    }

    private static String[] identities(List<Object> matches) {
        String[] identities = new String[matches.size()];
        for (int i = 0; i < identities.length; i++) {
            identities[i] = identity(matches.get(i));
        }
        return identities;
    }

    /** The path of a cached node from the root of its tree; "." for the root, null for a text value. */
    private static String identity(Object match) {
        if (!(match instanceof CachedNodeImpl)) {
            return null;
        }
        CachedNodeImpl n = (CachedNodeImpl) match;
        StringBuilder sb = new StringBuilder();
        if (n instanceof AttrImpl) {
            sb.append("/@").append(n.getNodeName());
            n = ((AttrImpl) n).getOwner();
        }
        for (; n.getParentNode() != null; n = n.getParentNode()) {
            int index = 0;
            for (CachedNodeImpl s = n.getParentNode().getFirstChild(); s != n; s = s.getNextSibling()) {
                if (s.getNodeType() == n.getNodeType() && (n.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE
                    || s.getLocalName().equals(n.getLocalName()) && (n.getPrefix() == null || n.getPrefix().equals(s.getPrefix())))) {
                    index++;
                }
            }
            sb.insert(0, "/" + step(n) + "[" + index + "]");
        }
        return sb.length() == 0 ? "." : sb.toString();
    }

    private static String step(CachedNodeImpl n) {
        switch (n.getNodeType()) {
            case org.w3c.dom.Node.ELEMENT_NODE:
                return n.getNodeName();
            case org.w3c.dom.Node.TEXT_NODE:
                return "text()";
            case org.w3c.dom.Node.COMMENT_NODE:
                return "comment()";
            default:
                return "pi()";
        }
    }
}
