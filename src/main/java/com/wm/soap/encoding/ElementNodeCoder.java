/*
 * Serialises an ElementNode to HTML-escaped markup for use as text inside a SOAP element. Incoming
 * text is decoded by parsing it as a whole Document and returning its first element.
 */
package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
  Coder for ElementNode objects, which are escaped for inclusion as elements within a SOAP Request/Response.
*/
public class ElementNodeCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    public String encode(Object data)
    {

        StringBuffer sb = new StringBuffer();
        // Anything other than an ElementNode leaves the buffer empty, so encode returns an empty
        // string; a markup failure yields the text "Error".
        if (data instanceof ElementNode)
        {
            ElementNode element = (ElementNode)data;
            try
            {
                element.appendGeneratedMarkup(sb);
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
         // The text is parsed as a complete document, and only its first element is returned; any
         // parse failure gives null.
         try
        {
            Document doc = new Document(data, null, "UTF8", false, true);
            return doc.getFirstElement();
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
