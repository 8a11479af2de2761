package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

/**
 * The tree interface the query evaluator walks. Collectors add (value, position) pairs to a
 * ResultSet. In the name tests iPrefixType is 0 for a namespace URI, 1 for any namespace, 2 for no
 * namespace and any other value for a literal prefix; iNameType 6 matches any name.
 */
public interface CachedObjectModel {
    Integer TYPE_INT_UNKNOWN = 0;
    Integer TYPE_INT_ELEMENT = 1;
    Integer TYPE_INT_TEXT = 3;
    Integer TYPE_INT_PI = 7;
    Integer TYPE_INT_COMMENT = 8;
    Integer TYPE_INT_DOCUMENT = 9;

    Relation getRelation(CachedRelationSpec relationSpec);

    void needNodePositions() throws WattEvaluationException;

    void addAttributes(Object node, ResultSet results);

    void addAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results);

    void addChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addElementChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addElementChildren(Object parent, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
        throws WMDocumentException;

    void addTextChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addCommentChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addPIChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addRegionNode(Object containingNode, Object startNode, boolean includeStart, Object endNode, boolean includeEnd,
        ResultSet results) throws WMDocumentException;

    String getAttributeName(Object attribute);

    String getAttributeNamePrefix(Object attribute);

    String getAttributeNamespaceUri(Object attribute);

    String getAttributeNameBase(Object attribute);

    String getAttributeRawText(Object attribute);

    String getAttributeText(Object attribute);

    Object getAttributeValue(Object attribute);

    String getNodeName(Object node);

    String getNodeNamePrefix(Object node);

    String getNodeNameBase(Object node);

    String getNodeNamespaceUri(Object node);

    String getNodeRawText(Object node) throws WMDocumentException;

    String getCommentText(Object node) throws WMDocumentException;

    String getNodeSource(Object node) throws WMDocumentException;

    String getNodeText(Object node) throws WMDocumentException;

    Integer getNodeTypeInteger(Object node);

    String getNodeTypeString(Object node);

    Object getNodeValue(Object node) throws WMDocumentException;

    boolean hasAttributes(Object node);

    boolean hasAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name) throws WMDocumentException;

    boolean hasCommentChildren(Object parent) throws WMDocumentException;

    boolean hasPIChildren(Object parent) throws WMDocumentException;

    boolean hasChildren(Object node) throws WMDocumentException;

    boolean hasElementChildren(Object parent) throws WMDocumentException;

    boolean hasElementChildren(Object parent, int iPrefixType, Name prefixOrUri, int iNameType, Name name)
        throws WMDocumentException;

    boolean hasTextChildren(Object parent) throws WMDocumentException;

    boolean containsRegion(Object containingNode, Object startNode, boolean includeStart, Object endNode, boolean includeEnd)
        throws WMDocumentException;

    boolean isHtml(Object node) throws WMDocumentException;

    CachedNodeImpl getNodeById(CachedQueryContext cx, String value) throws WattEvaluationException, WMDocumentException;
}
