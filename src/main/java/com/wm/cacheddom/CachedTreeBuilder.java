package com.wm.cacheddom;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.xml.AttributeNode;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.ProcessingInstructionNode;
import com.wm.util.Name;

/**
 * Copies a document node or an IData into a cached tree, numbering the nodes in document order.
 * Each cached node remembers the value it was copied from.
 */
public final class CachedTreeBuilder {
    private int _count;

    private CachedTreeBuilder() {
    }

    /** A document gives a document root, an element an element root. */
    public static CachedNodeImpl build(Node node) {
        return new CachedTreeBuilder().copy(node);
    }

    /**
     * The IData becomes an element without a name. Each key is a child element: an IData value
     * holds that document's keys, an array repeats the element once for each entry, and any
     * other value becomes the element's text. A key that starts with '@' is an attribute. A key
     * "p:name" gives the prefix p.
     */
    public static CachedElementImpl build(IData data) {
        return new CachedTreeBuilder().element(null, data);
    }

    private <T extends CachedNodeImpl> T number(T n, Object source) {
        n._id = _count++;
        n._source = source;
        return n;
    }

    private CachedNodeImpl copy(Node node) {
        CachedNodeImpl c;
        if (node instanceof Document) {
            c = new CachedDocumentImpl();
        } else if (node instanceof ElementNode) {
            ElementNode e = (ElementNode) node;
            c = new CachedElementImpl(text(e.getLocalName()), text(e.getPrefix()), text(e.getNamespaceURI()));
        } else if (node instanceof ProcessingInstructionNode) {
            ProcessingInstructionNode pi = (ProcessingInstructionNode) node;
            c = new CachedLeafImpl(org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE, pi.getTarget(), pi.getData());
        } else {
            c = new CachedLeafImpl((short) node.getNodeType(), null, node.getText());
        }
        number(c, node);
        if (node instanceof ElementNode) {
            for (AttributeNode a = ((ElementNode) node).getFirstAttribute(); a != null; a = a.getNext()) {
                attribute((CachedElementImpl) c, new AttrImpl(text(a.getLocalName()), text(a.getPrefix()),
                    text(a.getNamespaceURI()), a.getValue()), a);
            }
        }
        if (node instanceof ElementNodeBase) {
            for (Node child = ((ElementNodeBase) node).getFirstChild(); child != null; child = child.getNextSibling()) {
                ((CachedParentImpl) c).add(copy(child));
            }
        }
        return c;
    }

    private static String text(Name name) {
        return name == null ? null : name.toString();
    }

    private void attribute(CachedElementImpl e, AttrImpl a, Object source) {
        number(a, source)._owner = e;
        if (e._firstAttribute == null) {
            e._firstAttribute = a;
        } else {
            AttrImpl last = e._firstAttribute;
            while (last._nextAttribute != null) {
                last = last._nextAttribute;
            }
            last._nextAttribute = a;
        }
    }

    private CachedElementImpl element(String key, Object value) {
        int colon = key == null ? -1 : key.indexOf(':');
        CachedElementImpl e = number(new CachedElementImpl(colon < 0 ? key : key.substring(colon + 1),
            colon < 0 ? null : key.substring(0, colon), null), value);
        if (value instanceof IData) {
            IDataCursor c = ((IData) value).getCursor();
            while (c.next()) {
                if (c.getKey().startsWith("@")) {
                    attribute(e, new AttrImpl(c.getKey().substring(1), null, null, String.valueOf(c.getValue())), c.getValue());
                }
            }
            c.home();
            while (c.next()) {
                Object v = c.getValue();
                if (c.getKey().startsWith("@")) {
                    continue;
                }
                if (v instanceof Object[]) {
                    for (Object entry : (Object[]) v) {
                        e.add(element(c.getKey(), entry));
                    }
                } else {
                    e.add(element(c.getKey(), v));
                }
            }
            c.destroy();
        } else if (value != null) {
            e.add(number(new CachedLeafImpl(org.w3c.dom.Node.TEXT_NODE, null, String.valueOf(value)), value));
        }
        return e;
    }
}
