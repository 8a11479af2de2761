/*
 * Converts between Integer values and decimal text; null or blank text decodes to null instead of
 * failing.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
  Coder for <code>int</code> and <code>Integer</code>.
*/
public class IntegerCoder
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
            // Trimming lets " 42 " decode to 42, while Integer.valueOf throws
            // NumberFormatException for non-numeric text or values outside the int range, such as
            // "3000000000".
            if(data.length() > 0)
                return Integer.valueOf(data);
        }
        return null;
    }

    public Class getJavaClass()
    {
        return Integer.class;
    }


}
