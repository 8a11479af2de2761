/*
 * Serialises a Document to HTML-escaped markup so it travels as text inside a SOAP element, and
 * parses incoming text back into a Document.
 */
package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
  Coder for Document objects, which are escaped for inclusion as elements within a SOAP Request/Response.
*/
public class DocumentCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    public String encode(Object data)
    {

        StringBuffer sb = new StringBuffer();
        // Anything other than a Document leaves the buffer empty, so encode returns an empty
        // string; a markup failure yields the text "Error".
        if (data instanceof Document)
        {
            Document doc = (Document)data;
            try
            {
                doc.appendGeneratedMarkup(sb);
            }
            catch (Exception e)
            {
                sb.append("Error");
            }
        }
       return StringDT.HTMLEncode(sb.toString());
    }

    public Object decode(String data)
    {
         // Any failure while parsing the text is swallowed and reported as null.
         try
        {
            return new Document(data, null, "UTF8", false, true);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public Class getJavaClass()
    {
        return String.class;
    }

}
