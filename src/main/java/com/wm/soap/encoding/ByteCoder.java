/*
 * Converts between Byte values and decimal text; null or blank text decodes to null instead of
 * failing.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 Coder for <code>byte</code> and <code>Byte</code>.
*/
public class ByteCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }


    public String encode(Object data)
    {
        return data.toString();
    }

    public Object decode(String data)
    {
        if(data != null)
        {
            data=data.trim();
            // Trimming lets " 12 " decode to 12, while Byte.valueOf throws NumberFormatException
            // outside -128..127, so "200" fails.
            if(data.length() > 0)
                return Byte.valueOf(data);
        }
        return null;
    }

    public Class getJavaClass()
    {
        return Byte.class;
    }


}
