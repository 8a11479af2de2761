/*
 * Converts dates to and from the fixed yyyy-MM-dd form. encode passes strings through, formats a
 * GregorianCalendar field by field and formats a Date through DateTimeDT. decode splits on dashes,
 * checks each field's width and builds a java.util.Date at local midnight, reporting malformed
 * input as a SoapCoderRuntimeException. main round-trips sample strings through decode and then
 * encode.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.soap.coder.SoapCoderRuntimeException;
import com.wm.soap.coder.resources.SoapCoderRuntimeExceptionBundle;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 Coder for types which will hold date information. Serves as the coder for the following classes:
 <ul>
   <li>java.util.Calendar</li>
   <li>java.util.GregorianCalendar</li>
   <li>java.util.Date</li>
 </ul>
*/
public class DateCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    private static final String DASH = "-";

    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    /**
     * Strings pass through unchanged. A GregorianCalendar and a Date are both written as
     * yyyy-MM-dd, e.g. 2001-08-05, the form decode reads.
     */
    public String encode(Object data)
    {
        if(data instanceof String)
        {
            return (String)data;
        }
        else if(data instanceof GregorianCalendar)
        {
            GregorianCalendar d = (GregorianCalendar)data;
            int year = d.get(Calendar.YEAR);
            int month = d.get(Calendar.MONTH);
            int day = d.get(Calendar.DAY_OF_MONTH);

            StringBuffer sb = new StringBuffer();
            // Padding to four digits keeps the width decode requires, so year 1 is written as
            // 0001.
            sb.append(String.format("%04d", year));
            sb.append(DASH);
            // Calendar.MONTH is 0-based, so August (7) is written as 08.
            if(month < 9)
                sb.append("0");
            sb.append(month+1);
            sb.append(DASH);
            // Day 5 is written as 05, giving the two-character day field decode checks.
            if(day < 10)
                sb.append("0");
            sb.append(day);
            return sb.toString();
        }
        else if(data instanceof Date)
        {
            return (DateTimeDT.convertDate((Date)data, "yyyy-MM-dd", null));
        }
        else
            return data.toString();
    }

    public Object decode(String data)
    {
        try
        {
            // Null or empty text decodes to null before any parsing starts.
            if((data == null) || (data.length() < 1))
            return null;

            // A missing dash makes indexOf return -1 and substring throw, which the catch below
            // turns into the pattern error.
            int dash = data.indexOf(DASH);
            String yyyy = data.substring(0, dash);
            if(yyyy.length() != 4)
                throw new Exception();
            int year = Integer.parseInt(yyyy);

            data = data.substring(dash+1);
            dash = data.indexOf(DASH);
            String MM = data.substring(0, dash);
            if(MM.length() != 2)
                throw new Exception();
            // Calendar-style months are 0-based, so "08" becomes 7.
            int month = Integer.parseInt(MM) - 1;

            String dd = data.substring(dash+1);
            // Everything after the second dash is taken as the day, so trailing text such as
            // "05T10:00" fails the two-character check.
            if(dd.length() != 2)
                throw new Exception();
            int day = Integer.parseInt(dd);

            // The deprecated Date constructor takes years since 1900 and reads the fields in the
            // default time zone, so "2001-08-05" becomes Date(101, 7, 5) at local midnight.
            return new Date(year-1900, month, day);
        }
        catch(Exception e)
        {
            // Every failure, NumberFormatException included, is reported with INVALID_DATE_PATTERN
            // and the current data. After the year step that is only the text past the first dash,
            // so "2001-8-13" is reported as "8-13".
            throw new SoapCoderRuntimeException(
                SoapCoderRuntimeExceptionBundle.class,
                SoapCoderRuntimeExceptionBundle.INVALID_DATE_PATTERN,
                "", new Object[]{data});
        }
    }

    public Class getJavaClass()
    {
        return Date.class;
    }


    //test
    public static void main(String[] s)
    {
        DateCoder coder = new DateCoder();
        String[] tests = new String[]
            {
                "1991-01-01",
                "2001-8-13",
                "2000-12-31",
                "1970-9-2",
                "1966-4-23",
                "1850-10-4",
                "1066-5-6",
                "2055-5-5",
                "2222-2-22",
                "0001-12-31"
            };

        // Each string is decoded and re-encoded; an exception prints its stack trace and the loop
        // moves on to the next sample.
        for(int i=0; i<tests.length; i++)
        {
            try
            {
                Date f = (Date)coder.decode(tests[i]);
                String en = coder.encode(f);
                System.out.println(tests[i] + "\t round trips to " + en);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
