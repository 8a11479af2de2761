package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A node that holds children: an element or the document.
 */
public abstract class ElementNodeBase extends Node {
    Node _firstChild;
    Node _lastChild;
    /** Head of the namespace declarations in scope: this node's own, then its parent's chain. */
    NamespaceDecl _nsDecls;

    public Node getFirstChild() {
        return _firstChild;
    }

    /** The nearest declaration in scope for the prefix; a null prefix means the default namespace. */
    public NamespaceDecl lookUpInScopeNSDeclByPrefix(Name prefix) {
        return _nsDecls == null ? null : _nsDecls.lookupByPrefix(prefix);
    }

    /** The text of the descendant text nodes, in order. */
    @Override
    public String getText() {
        StringBuffer sb = new StringBuffer();
        for (Node n = _firstChild; n != null; n = n._nextSibling) {
            if (n instanceof ElementNode || n instanceof TextNode) {
                sb.append(n.getText());
            }
        }
        return sb.toString();
    }

    void appendChildren(StringBuffer sb) throws WMDocumentException {
        for (Node n = _firstChild; n != null; n = n._nextSibling) {
            n.appendGeneratedMarkup(sb);
        }
    }
}
