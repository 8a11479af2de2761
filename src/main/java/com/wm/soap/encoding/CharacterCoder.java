/*
 * Encodes a Character as HTML-escaped text and decodes by taking the first character of the
 * incoming string.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
  Coder for char and Character.
*/
public class CharacterCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{

    public CharacterCoder()
    {
    }

    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }


    public String encode(Object data)
    {
        return StringDT.HTMLEncode(data.toString());
    }

    public Object decode(String data)
    {
        // Only the first character is kept, so "abc" decodes to 'a'; the data must be non-empty,
        // because charAt(0) on "" throws.
        return Character.valueOf(data.charAt(0));
    }


    public Class getJavaClass()
    {
        return Character.class;
    }


}
