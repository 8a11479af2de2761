/*
 * Holds a text, comment or processing instruction node of the cached tree. It keeps the DOM node
 * type, a target that only processing instructions use, and the data. The type chooses both the
 * node name and the markup that is written.
 */
package com.wm.cacheddom;

/**
 * A cached text, comment or processing instruction node.
 */
public class CachedLeafImpl extends CachedNodeImpl {
    private final short _type;
    private final String _target;
    private final String _data;

    CachedLeafImpl(short type, String target, String data) {
        _type = type;
        _target = target;
        _data = data;
    }

    @Override
    public short getNodeType() {
        return _type;
    }

    @Override
    public String getNodeName() {
        // Any type other than text or comment is treated as a processing instruction, whose target
        // is its name.
        return _type == TEXT_NODE ? "#text" : _type == COMMENT_NODE ? "#comment" : _target;
    }

    @Override
    public String getNodeValue() {
        return _data;
    }

    @Override
    public String getTextAsData() {
        return _data;
    }

    @Override
    void appendMarkup(StringBuffer sb) {
        if (_type == TEXT_NODE) {
            com.wm.lang.xml.Node.appendEscaped(sb, _data);
        } else if (_type == COMMENT_NODE) {
            sb.append("<!--").append(_data).append("-->");
        } else {
            // A space goes between target and data only when the data is not empty: target "x"
            // with empty data gives <?x?>.
            sb.append("<?").append(_target).append(_data.length() > 0 ? " " : "").append(_data).append("?>");
        }
    }
}
