package com.zallador.util;

import java.util.ArrayList;

/**
 * Splits a string on any of the delimiter characters. An escape character before a delimiter
 * makes it part of the token; before any other character the escape is kept, so tokens that are
 * regular expressions keep their own escapes. Empty tokens are dropped.
 */
public class EscapeCharTokenizer
{
    private final String text;
    private final String delims;
    private final char escape;

    public EscapeCharTokenizer(String text, String delims, char escape)
    {
        this.text = text;
        this.delims = delims;
        this.escape = escape;
    }

    public String[] getTokens()
    {
        ArrayList<String> tokens = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == escape && i + 1 < text.length() && delims.indexOf(text.charAt(i + 1)) >= 0) {
                sb.append(text.charAt(++i));
            } else if (delims.indexOf(c) >= 0) {
                add(tokens, sb);
            } else {
                sb.append(c);
            }
        }
        add(tokens, sb);
        return tokens.toArray(new String[0]);
    }

    private static void add(ArrayList<String> tokens, StringBuilder sb)
    {
        if (sb.length() > 0) {
            tokens.add(sb.toString());
        }
        sb.setLength(0);
    }
}
