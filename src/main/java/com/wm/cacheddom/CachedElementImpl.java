/*
 * Represents an element of the cached tree: fixed names, a chain of AttrImpl starting at
 * _firstAttribute, and the children kept by CachedParentImpl. appendMarkup writes a start tag with
 * the attributes, then the children and an end tag, or an empty tag when there are no children. An
 * element with a null local name writes only its children.
 */
package com.wm.cacheddom;

/**
 * A cached element, with its names and attributes. The root made from an IData has no name.
 */
public class CachedElementImpl extends CachedParentImpl {
    private final String _localName;
    private final String _prefix;
    private final String _uri;
    /**
     * Head of the attribute chain; CachedTreeBuilder.attribute appends at its end, and null means
     * the element has no attributes.
     */
    AttrImpl _firstAttribute;

    CachedElementImpl(String localName, String prefix, String uri) {
        _localName = localName;
        _prefix = prefix;
        _uri = uri;
    }

    @Override
    public short getNodeType() {
        return ELEMENT_NODE;
    }

    @Override
    public String getNodeName() {
        // The nameless root built from an IData gets a null node name, instead of "null" from
        // qualify.
        return _localName == null ? null : qualify(_prefix, _localName);
    }

    @Override
    public String getLocalName() {
        return _localName;
    }

    @Override
    public String getPrefix() {
        return _prefix;
    }

    /** The namespace, or null for none. */
    @Override
    public String getNamespaceURI() {
        return _uri;
    }

    public AttrImpl getFirstAttribute() {
        return _firstAttribute;
    }

    @Override
    public boolean hasAttributes() {
        return _firstAttribute != null;
    }

    @Override
    void appendMarkup(StringBuffer sb) {
        // The nameless IData root writes no tag of its own, so its children come out as top-level
        // siblings.
        if (_localName == null) {
            appendChildren(sb);
            return;
        }
        sb.append('<').append(getNodeName());
        for (AttrImpl a = _firstAttribute; a != null; a = a.getNext()) {
            sb.append(' ');
            a.appendMarkup(sb);
        }
        // No children gives <a x="1"/> rather than <a x="1"></a>.
        if (_first == null) {
            sb.append("/>");
        } else {
            sb.append('>');
            appendChildren(sb);
            sb.append("</").append(getNodeName()).append('>');
        }
    }
}
