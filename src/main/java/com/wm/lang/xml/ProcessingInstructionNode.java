/*
 * Holds a processing instruction's target and data and writes it back as <?target data?>, with no
 * escaping.
 */
package com.wm.lang.xml;

/**
 * A processing instruction: its target and data.
 */
public class ProcessingInstructionNode extends Node {
    private final String _target;
    private final String _data;

    ProcessingInstructionNode(String target, String data) {
        _target = target;
        _data = data;
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.PROCESSING_INSTRUCTION_NODE;
    }

    public String getTarget() {
        return _target;
    }

    public String getData() {
        return _data;
    }

    @Override
    public String getText() {
        return _data;
    }

    @Override
    public void appendGeneratedMarkup(StringBuffer sb) {
        sb.append("<?").append(_target);
        // Empty data, which the document builder stores for a missing one, drops the separating
        // space, giving <?target?>.
        if (_data.length() > 0) {
            sb.append(' ').append(_data);
        }
        sb.append("?>");
    }
}
