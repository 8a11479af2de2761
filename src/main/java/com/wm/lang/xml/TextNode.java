package com.wm.lang.xml;

/**
 * Character data; CDATA sections are read as text too.
 */
public class TextNode extends Node {
    String _text;

    TextNode(String text) {
        _text = text;
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.TEXT_NODE;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void appendGeneratedMarkup(StringBuffer sb) {
        appendEscaped(sb, _text);
    }
}
