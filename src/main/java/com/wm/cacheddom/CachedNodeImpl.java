package com.wm.cacheddom;

import com.wm.lang.xml.WMDocumentException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A node of a read-only cached tree, made by CachedTreeBuilder. Nodes are numbered in document
 * order (the root is 0, the attributes of an element come right after it) and remember the value
 * they were copied from. Every method that would change the tree throws
 * NO_MODIFICATION_ALLOWED_ERR.
 */
public abstract class CachedNodeImpl implements Node {
    int _id;
    CachedParentImpl _parent;
    CachedNodeImpl _next;
    Object _source;

    /** The number of the node in document order. */
    public int getPrivateId() {
        return _id;
    }

    /** The value the node was copied from: a com.wm.lang.xml node, an IData, or a value of one. */
    public Object getSource() {
        return _source;
    }

    /** The text of the node: all descendant text of an element, the value of an attribute. */
    public abstract String getTextAsData();

    /** Appends the markup of the node; a node copied from a document node writes that node's. */
    public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException {
        if (_source instanceof com.wm.lang.xml.Node) {
            ((com.wm.lang.xml.Node) _source).appendGeneratedMarkup(sb);
        } else {
            appendMarkup(sb);
        }
    }

    abstract void appendMarkup(StringBuffer sb);

    static String qualify(String prefix, String local) {
        return prefix == null ? local : prefix + ":" + local;
    }

    static DOMException readOnly() {
        return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "A cached node cannot be changed");
    }

    private static DOMException notSupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "Not supported by cached nodes");
    }

    @Override
    public String getNodeValue() {
        return null;
    }

    @Override
    public void setNodeValue(String nodeValue) {
        throw readOnly();
    }

    @Override
    public CachedParentImpl getParentNode() {
        return _parent;
    }

    @Override
    public NodeList getChildNodes() {
        final CachedNodeImpl first = (CachedNodeImpl) getFirstChild();
        return new NodeList() {
            public Node item(int index) {
                CachedNodeImpl n = first;
                for (int i = 0; n != null && i < index; i++) {
                    n = n._next;
                }
                return index < 0 ? null : n;
            }

            public int getLength() {
                int i = 0;
                for (CachedNodeImpl n = first; n != null; n = n._next) {
                    i++;
                }
                return i;
            }
        };
    }

    @Override
    public Node getFirstChild() {
        return null;
    }

    @Override
    public Node getLastChild() {
        return null;
    }

    @Override
    public Node getPreviousSibling() {
        CachedNodeImpl previous = null;
        for (CachedNodeImpl n = _parent == null ? null : _parent._first; n != null && n != this; n = n._next) {
            previous = n;
        }
        return previous;
    }

    @Override
    public CachedNodeImpl getNextSibling() {
        return _next;
    }

    @Override
    public NamedNodeMap getAttributes() {
        return null;
    }

    /** Null: the cached document is not a DOM Document. */
    @Override
    public Document getOwnerDocument() {
        return null;
    }

    @Override
    public Node insertBefore(Node newChild, Node refChild) {
        throw readOnly();
    }

    @Override
    public Node replaceChild(Node newChild, Node oldChild) {
        throw readOnly();
    }

    @Override
    public Node removeChild(Node oldChild) {
        throw readOnly();
    }

    @Override
    public Node appendChild(Node newChild) {
        throw readOnly();
    }

    @Override
    public boolean hasChildNodes() {
        return getFirstChild() != null;
    }

    @Override
    public Node cloneNode(boolean deep) {
        throw notSupported();
    }

    /** The tree is already normal: adjacent text was joined when it was built. */
    @Override
    public void normalize() {
    }

    @Override
    public boolean isSupported(String feature, String version) {
        return false;
    }

    @Override
    public String getNamespaceURI() {
        return null;
    }

    @Override
    public String getPrefix() {
        return null;
    }

    @Override
    public void setPrefix(String prefix) {
        throw readOnly();
    }

    @Override
    public String getLocalName() {
        return null;
    }

    @Override
    public boolean hasAttributes() {
        return false;
    }

    @Override
    public String getBaseURI() {
        return null;
    }

    @Override
    public short compareDocumentPosition(Node other) {
        throw notSupported();
    }

    @Override
    public String getTextContent() {
        return getTextAsData();
    }

    @Override
    public void setTextContent(String textContent) {
        throw readOnly();
    }

    @Override
    public boolean isSameNode(Node other) {
        return this == other;
    }

    @Override
    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    @Override
    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    @Override
    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    @Override
    public boolean isEqualNode(Node arg) {
        return this == arg;
    }

    @Override
    public Object getFeature(String feature, String version) {
        return null;
    }

    @Override
    public Object setUserData(String key, Object data, UserDataHandler handler) {
        throw notSupported();
    }

    @Override
    public Object getUserData(String key) {
        return null;
    }
}
