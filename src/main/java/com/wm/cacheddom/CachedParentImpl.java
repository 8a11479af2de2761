/*
 * Keeps a node's children as a singly linked list that runs from _first through each child's _next
 * to _last. add extends the list at its end without walking it, and text and markup are gathered
 * by walking the list in order.
 */
package com.wm.cacheddom;

import org.w3c.dom.Node;

/**
 * A cached node that holds children: an element or the document.
 */
public abstract class CachedParentImpl extends CachedNodeImpl {
    CachedNodeImpl _first;
    CachedNodeImpl _last;

    @Override
    public CachedNodeImpl getFirstChild() {
        return _first;
    }

    @Override
    public Node getLastChild() {
        return _last;
    }

    /**
     * Sets the parent and appends the child at the end; the child's own _next is left as it is.
     */
    void add(CachedNodeImpl child) {
        child._parent = this;
        if (_last == null) {
            _first = child;
        } else {
            _last._next = child;
        }
        _last = child;
    }

    /** The text of the descendant text nodes, in order. */
    @Override
    public String getTextAsData() {
        StringBuffer sb = new StringBuffer();
        for (CachedNodeImpl n = _first; n != null; n = n._next) {
            // Elements give their own gathered text and comments and processing instructions are
            // skipped, so <a>x<!--c-->y</a> gives "xy".
            if (n.getNodeType() == ELEMENT_NODE || n.getNodeType() == TEXT_NODE) {
                sb.append(n.getTextAsData());
            }
        }
        return sb.toString();
    }

    void appendChildren(StringBuffer sb) {
        for (CachedNodeImpl n = _first; n != null; n = n._next) {
            n.appendMarkup(sb);
        }
    }
}
