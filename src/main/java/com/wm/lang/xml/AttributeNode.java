/*
 * Represents one attribute read from an element's start tag, holding its name parts and raw value,
 * and writes itself back as name="value" markup. The attributes of one element form a singly
 * linked list through _next.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * An attribute of an element.
 */
public class AttributeNode extends Node {
    private final Name _localName;
    private final Name _prefix;
    private final Name _uri;
    private final String _value;
    /**
     * Set by the document builder while chaining an element's attributes; null on the last one.
     */
    AttributeNode _next;

    AttributeNode(Name localName, Name prefix, Name uri, String value) {
        _localName = localName;
        _prefix = prefix;
        _uri = uri;
        _value = value;
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.ATTRIBUTE_NODE;
    }

    public Name getLocalName() {
        return _localName;
    }

    public Name getPrefix() {
        return _prefix;
    }

    /** The namespace, or null for none. */
    public Name getNamespaceURI() {
        return _uri;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public String getText() {
        return _value;
    }

    /** The next attribute of the same element. */
    public AttributeNode getNext() {
        return _next;
    }

    @Override
    public void appendGeneratedMarkup(StringBuffer sb) {
        sb.append(qualify(_prefix, _localName)).append("=\"");
        // The value is escaped so a quote inside it cannot end the attribute early.
        appendEscaped(sb, _value);
        sb.append('"');
    }
}
