/*
 * Converts GregorianCalendar and Date values to and from date-and-time text joined by T, with the
 * time of day handled by a TimeCoder kept in a field. For a calendar, encode builds the date part
 * itself and appends TimeCoder's text; a plain Date goes through a SimpleDateFormat field. decode
 * splits at T, lets TimeCoder produce the calendar and sets the date fields on it, or hands
 * date-only text to DateCoder. The formatter and the TimeCoder are both reused across calls on the
 * same instance.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
  Coder for date and time values. Serves as both the encoder and decoder for the following classes:
  <ul>
    <li>java.util.GregorianCalendar</li>
    <li>java.util.Date</li>
  </ul>
*/
public class DateTimeCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{

    private static final String DASH = "-";

    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    /**
     * Applied only to objects whose class is exactly java.util.Date, with three millisecond
     * digits, e.g. 2001-08-05T10:20:30.000.
     */
    SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss.SSS");
    TimeCoder tc = new TimeCoder();

    public String encode(Object data)
    {
        if(data instanceof String)
        {
            return (String)data;
        }
        else if (data instanceof GregorianCalendar)
        {
            GregorianCalendar gc = (GregorianCalendar)data;
            // TimeCoder receives the whole calendar, and its text is appended after the T below.
            String time = tc.encode(data);

            int year = gc.get(Calendar.YEAR);
            int month = gc.get(Calendar.MONTH);
            int day = gc.get(Calendar.DAY_OF_MONTH);

            StringBuffer sb = new StringBuffer();
            sb.append(String.format("%04d", year));
            sb.append(DASH);

            // MONTH is 0-based, so August (7) is written as 08.
            if(month < 9)
                sb.append("0");
            sb.append(month+1);
            sb.append(DASH);

            if(day < 10)
                sb.append("0");
            sb.append (day);

            sb.append("T");
            sb.append(time);
            return sb.toString();
        }
        else
        {
            // This is an exact class check, so subclasses of Date take the toString path and not
            // the formatter.
            if(data.getClass() != Date.class)
            {
                return data.toString();
            }
            else
            {
                return formatter.format((Date)data);
            }
        }

    }

    /**
     * Text with a T after position 0 is split into date and time. TimeCoder must return a
     * GregorianCalendar for the time part, and the date fields are then set on it. Text without a
     * T goes to DateCoder, and its Date is returned as a GregorianCalendar at that midnight.
     */
    public Object decode(String data)
    {
        int T = data.indexOf("T");
        // T must come after index 0; text with a leading T or with no T goes to the date-only
        // branch.
        if (T > 0 )
        {
            String date = data.substring(0, T);
            String time = data.substring(T+1);

            GregorianCalendar cal = (GregorianCalendar)tc.decode (time);
            // Unlike DateCoder, this parse has no width checks, so "2001-8-13" gives year 2001,
            // month 8 and day 13.
            int dash = date.indexOf (DASH);
            int year = Integer.parseInt(date.substring (0,dash));
            String monthDay = date.substring (dash+1);
            dash = monthDay.indexOf (DASH);
            int month = Integer.parseInt(monthDay.substring (0, dash));
            int day = Integer.parseInt(monthDay.substring (dash+1));
            // The month is made 0-based here (8 becomes 7); set changes only year, month and day,
            // so the time TimeCoder parsed is kept.
            cal.set(year, month-1, day);
            return cal;
        }
        else
        {
            DateCoder dc = new DateCoder();
            // DateCoder demands a four-digit year and a two-digit month and day, and throws
            // SoapCoderRuntimeException otherwise; empty text comes back as null.
            Date date = (Date)dc.decode(data);
            if(date == null)
                return null;
            // The new calendar uses the default zone and is set to the local midnight that
            // DateCoder produced.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(date);
            return cal;
        }
    }

    public Class getJavaClass()
    {
        return GregorianCalendar.class;
    }

    //test
    public static void main(String[] s)
    {
        DateTimeCoder coder = new DateTimeCoder();
        String[] tests = new String[]
            {
                "1991-01-01T12:12:12",
                "2001-8-13T2:2:2",
                "2000-12-31",
                "1970-9-2T0:0:0",
                "1966-4-23T23:23:23.234",
                "1850-10-4T12:12:12-7:00",
                "1066-5-6T13:13:13+4:00",
                "2055-5-5T22:22:22-6:54",
                "2222-2-22T22:22:22.22-2:22",
                "0001-12-31"
            };

        // Each sample is decoded and re-encoded; failures print a stack trace and the loop
        // continues.
        for(int i=0; i<tests.length; i++)
        {
            try
            {
                Object f = coder.decode(tests[i]);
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
