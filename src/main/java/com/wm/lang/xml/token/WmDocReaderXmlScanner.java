package com.wm.lang.xml.token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the encoding named in an XML declaration, fed one character at a time from the start of
 * the document.
 */
class WmDocReaderXmlScanner {

    private static final String START = "<?xml";
    private static final int MAX_LENGTH = 1024;
    private static final Pattern ENCODING = Pattern.compile("\\sencoding\\s*=\\s*([\"'])(.*?)\\1");

    private final StringBuilder _decl = new StringBuilder();
    private boolean _noDeclaration = false;
    private boolean _done = false;

    /**
     * Null while undecided; on the '>' that ends the declaration, the encoding it names, or ""
     * when it names none or is not well formed.
     */
    String process(char c) {
        if (_done || _noDeclaration)
            return null;
        _decl.append(c);
        int n = _decl.length();
        if (n <= START.length()) {
            // lenient on case, as the reader's detection is
            if (Character.toLowerCase(c) != START.charAt(n - 1))
                _noDeclaration = true;
            return null;
        }
        if (n == START.length() + 1) {
            // "<?xml-stylesheet" and the like are no declaration
            if (!Character.isWhitespace(c))
                _noDeclaration = true;
            return null;
        }
        if (c == '>' && _decl.charAt(n - 2) == '?') {
            _done = true;
            Matcher m = ENCODING.matcher(_decl);
            return m.find() ? m.group(2) : "";
        }
        if (c == '<' || n > MAX_LENGTH) {
            _done = true;
            return "";
        }
        return null;
    }

    /** True once it is certain that the text does not start with an XML declaration. */
    boolean hasNoDeclarationLine() {
        return _noDeclaration;
    }
}
