/*
 * Holds an element's name parts, its attribute list and its namespace scope, and writes itself
 * back as markup: the start tag with its own xmlns declarations and attributes, then either a
 * self-closing end or the children followed by an end tag.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * An element, with its names, attributes and children.
 */
public class ElementNode extends ElementNodeBase {
    private final Name _localName;
    private final Name _prefix;
    private final Name _uri;
    AttributeNode _firstAttribute;
    /** The parent's chain: the declarations before it in _nsDecls are this element's own. */
    NamespaceDecl _inherited;

    ElementNode(Name localName, Name prefix, Name uri) {
        _localName = localName;
        _prefix = prefix;
        _uri = uri;
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.ELEMENT_NODE;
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

    public AttributeNode getFirstAttribute() {
        return _firstAttribute;
    }

    @Override
    public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
        String name = qualify(_prefix, _localName);
        sb.append('<').append(name);
        // Walks only from the head of the scope chain down to the parent's chain, so ancestors'
        // declarations are not repeated; with none of its own, _nsDecls equals _inherited and
        // nothing is written.
        for (NamespaceDecl d = _nsDecls; d != _inherited; d = d._next) {
            sb.append(d._prefix == null ? " xmlns=\"" : " xmlns:" + d._prefix + "=\"");
            appendEscaped(sb, d.getUri().toString());
            sb.append('"');
        }
        for (AttributeNode a = _firstAttribute; a != null; a = a.getNext()) {
            sb.append(' ');
            a.appendGeneratedMarkup(sb);
        }
        // No children gives the short form, e.g. <item/>.
        if (_firstChild == null) {
            sb.append("/>");
        } else {
            sb.append('>');
            appendChildren(sb);
            sb.append("</").append(name).append('>');
        }
    }
}
