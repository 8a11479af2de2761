package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A node of a parsed XML document.
 */
public abstract class Node {
    int _position;
    Node _nextSibling;

    /** The place of the node in document order; the document is 0. */
    public int getPosition() {
        return _position;
    }

    /** The DOM node type number. */
    public abstract int getNodeType();

    public Node getNextSibling() {
        return _nextSibling;
    }

    /** The text content; an attribute's value. */
    public abstract String getText();

    /** Appends the node as XML markup. */
    public abstract void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException;

    static String qualify(Name prefix, Name local) {
        return prefix == null ? local.toString() : prefix + ":" + local;
    }

    /** Appends the text with &, <, > and " escaped. */
    public static void appendEscaped(StringBuffer sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
    }
}
