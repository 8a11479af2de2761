/*
 * Scans HTML one character at a time with a small state machine (plain text, inside a tag, inside
 * a comment), gathering each tag's text until its closing '>' and then checking it for a meta
 * charset. Quotes inside a tag are tracked so a '>' in an attribute value does not end it. Once an
 * answer is given, _done makes every later call return null.
 */
package com.wm.lang.xml.token;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the charset named in an HTML meta tag, fed one character at a time.
 */
class WmDocReaderHtmlScanner {

    private static final int MAX_LENGTH = 8192;
    private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([^\"';\\s>]+)", Pattern.CASE_INSENSITIVE);

    private static final int TEXT = 0;
    private static final int TAG = 1;
    private static final int COMMENT = 2;

    private int _state = TEXT;
    private final StringBuilder _tag = new StringBuilder();
    private char _quote = 0;
    private int _count = 0;
    private boolean _done = false;

    /**
     * Null while undecided; on the '>' that closes a meta tag naming a charset, that charset; ""
     * at the body, at the end of the head, or after too much text.
     */
    String process(char c) {
        if (_done)
            return null;
        // The count covers every character fed, so the 8193rd one ends the scan with "".
        if (++_count > MAX_LENGTH)
            return stop();
        switch (_state) {
            case TEXT:
                if (c == '<') {
                    _state = TAG;
                    _tag.setLength(0);
                    _quote = 0;
                }
                return null;
            case COMMENT:
                _tag.append(c);
                // The length test keeps the opening dashes from counting as the close, so "<!-->"
                // does not end the comment.
                if (c == '>' && _tag.length() >= 5 && _tag.substring(_tag.length() - 3).equals("-->"))
                    _state = TEXT;
                return null;
            default:
                if (_quote != 0) {
                    if (c == _quote)
                        _quote = 0;
                } else if (c == '"' || c == '\'') {
                    _quote = c;
                } else if (c == '>') {
                    _state = TEXT;
                    return endOfTag(_tag.toString());
                }
                _tag.append(c);
                if (_tag.length() == 3 && _tag.toString().equals("!--"))
                    _state = COMMENT;
                return null;
        }
    }

    private String endOfTag(String tag) {
        // The tag name is the text up to the first whitespace, lower-cased; e.g. "META
        // charset=utf-8" gives "meta".
        String name = tag.split("\\s", 2)[0].toLowerCase();
        if (name.equals("body") || name.equals("/head"))
            return stop();
        if (name.equals("meta")) {
            Matcher m = CHARSET.matcher(tag);
            if (m.find()) {
                _done = true;
                // Group 1 excludes quotes and a trailing ';', e.g. content="text/html;
                // charset='utf-8'" gives utf-8.
                return m.group(1);
            }
        }
        return null;
    }

    private String stop() {
        _done = true;
        return "";
    }
}
