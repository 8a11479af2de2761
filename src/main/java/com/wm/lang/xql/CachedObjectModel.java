package com.wm.lang.xql;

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

    void addAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results);

    void addChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addElementChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addElementChildren(Object parent, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
        throws WMDocumentException;

    void addTextChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addCommentChildren(Object parent, ResultSet results) throws WMDocumentException;

    void addPIChildren(Object parent, ResultSet results) throws WMDocumentException;

    String getAttributeText(Object attribute);

    String getNodeText(Object node) throws WMDocumentException;

    boolean hasElementChildren(Object parent) throws WMDocumentException;
}
