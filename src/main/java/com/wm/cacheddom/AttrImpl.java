/*
 * Holds one attribute of a cached element as a fixed name and value. CachedTreeBuilder fills
 * _owner and _nextAttribute after construction, which links an element's attributes into a chain
 * that starts at the element's _firstAttribute. The DOM getters read the final fields, setValue
 * throws through readOnly, and appendMarkup writes name="value" with the value escaped.
 */
package com.wm.cacheddom;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * A cached attribute. Like a DOM attribute it has no parent or siblings; getOwner gives its
 * element and getNext the element's next attribute.
 */
public class AttrImpl extends CachedNodeImpl implements Attr {
    private final String _localName;
    private final String _prefix;
    private final String _uri;
    private final String _value;
    /**
     * Set by CachedTreeBuilder.attribute right after numbering; getOwner returns it, while
     * getOwnerElement returns null.
     */
    CachedElementImpl _owner;
    /**
     * The next attribute of the same element, in the order they were added; null on the last one,
     * which ends the loop in CachedElementImpl.appendMarkup.
     */
    AttrImpl _nextAttribute;

    AttrImpl(String localName, String prefix, String uri, String value) {
        _localName = localName;
        _prefix = prefix;
        _uri = uri;
        _value = value;
    }

    public AttrImpl getNext() {
        return _nextAttribute;
    }

    public CachedElementImpl getOwner() {
        return _owner;
    }

    @Override
    public String getValue() {
        return _value;
    }

    @Override
    public String getName() {
        // With prefix "p" and local name "id" this gives "p:id"; with a null prefix it gives just
        // "id".
        return qualify(_prefix, _localName);
    }

    @Override
    public boolean getSpecified() {
        return true;
    }

    @Override
    public void setValue(String value) {
        throw readOnly();
    }

    /** Null: the cached element is not a DOM Element; see getOwner. */
    @Override
    public Element getOwnerElement() {
        return null;
    }

    @Override
    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    @Override
    public boolean isId() {
        return false;
    }

    @Override
    public short getNodeType() {
        return ATTRIBUTE_NODE;
    }

    @Override
    public String getNodeName() {
        return getName();
    }

    @Override
    public String getNodeValue() {
        return _value;
    }

    @Override
    public String getLocalName() {
        return _localName;
    }

    @Override
    public String getPrefix() {
        return _prefix;
    }

    @Override
    public String getNamespaceURI() {
        return _uri;
    }

    @Override
    public String getTextAsData() {
        return _value;
    }

    @Override
    void appendMarkup(StringBuffer sb) {
        // CachedElementImpl.appendMarkup writes the space before each attribute, so this writes
        // only the name, the quotes and the value passed through Node.appendEscaped.
        sb.append(getName()).append("=\"");
        com.wm.lang.xml.Node.appendEscaped(sb, _value);
        sb.append('"');
    }
}
