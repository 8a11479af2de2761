/*
 * Converts between Boolean values and SOAP text: encoding uses toString, and decoding accepts "1"
 * or any case of "true" as TRUE.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 Coder for boolean and Boolean.
*/
public class BooleanCoder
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
        // The data must be non-null; any trimmed text other than "1" or "true", including "0",
        // decodes to FALSE.
        data = data.trim();
        if(data.equals("1"))
            return Boolean.TRUE;
        else
            return Boolean.valueOf(data);
    }

    public Class getJavaClass()
    {
        return Boolean.class;
    }


}
