package com.wm.cacheddom;

/**
 * The root of a cached tree made from a document.
 */
public class CachedDocumentImpl extends CachedParentImpl {
    @Override
    public short getNodeType() {
        return DOCUMENT_NODE;
    }

    @Override
    public String getNodeName() {
        return "#document";
    }

    @Override
    void appendMarkup(StringBuffer sb) {
        appendChildren(sb);
    }
}
