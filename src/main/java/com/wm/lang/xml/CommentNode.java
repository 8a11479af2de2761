/*
 * Holds a comment's text as the parser gave it and writes it back between <!-- and -->, with no
 * escaping.
 */
package com.wm.lang.xml;

/**
 * A comment.
 */
public class CommentNode extends Node {
    private final String _text;

    CommentNode(String text) {
        _text = text;
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.COMMENT_NODE;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void appendGeneratedMarkup(StringBuffer sb) {
        sb.append("<!--").append(_text).append("-->");
    }
}
