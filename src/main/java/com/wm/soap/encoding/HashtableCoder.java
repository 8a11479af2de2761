/*
 * Converts between a Hashtable and an IData in both directions. breakup appends each Hashtable
 * entry through an IData cursor, and createContainer walks a cursor and copies each key and value
 * into a new Hashtable. main shows a round trip on three entries.
 */
package com.wm.soap.encoding;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.IComplexTypeCoder;

import java.util.Enumeration;
import java.util.Hashtable;

/**
  Coder for <code>java.util.Hashtable</code>.
*/
public class HashtableCoder
    extends BaseTypeCoder
    implements IComplexTypeCoder
{
    public boolean isSimpleTypeCoder() { return false; }
    public boolean isComplexTypeCoder() { return true; }


    public static final String IDATA_ITEM_KEY = "item";

    public Object createContainer(IData children)
    {
        // If the IData repeats a key, the later value overwrites the earlier one; Hashtable throws
        // NullPointerException on a null key or value.
        Hashtable hash = new java.util.Hashtable();
        IDataCursor cursor = children.getCursor();
        while(cursor.next())
         hash.put(cursor.getKey(), cursor.getValue());

        return hash;
    }


    public IData breakup(Object data)
    {
        Hashtable hash = (Hashtable)data;

        IData idata = IDataFactory.create();
        IDataCursor idc = idata.getCursor();
        // Moving the cursor to the end and inserting after it appends each entry in turn. The
        // resulting order follows Hashtable's key enumeration, not the order in which entries were
        // put.
        idc.last();
        Enumeration keys = hash.keys();
        while(keys.hasMoreElements())
        {
            // Keys must be Strings; any other key type throws ClassCastException here.
            String key = (String)keys.nextElement();
            Object val = hash.get(key);
            idc.insertAfter(key, val);
        }
        return idata;
    }

    public Class getJavaClass()
    {
        return Hashtable.class;
    }



    //test
    public static void main(String[] s)
    {
        HashtableCoder coder = new HashtableCoder();
        Hashtable v = new Hashtable();
        v.put("foo", "bar");
        v.put("now is the time", "for all good men");
        v.put("onetwentythree", Integer.valueOf(123));

        System.out.println("Starting with " + v.toString());
        IData i = coder.breakup(v);
        System.out.println("breakup to " + i.toString());
        Hashtable v2 = (Hashtable)coder.createContainer(i);
        System.out.println("Ending with " + v2.toString());
    }

}
