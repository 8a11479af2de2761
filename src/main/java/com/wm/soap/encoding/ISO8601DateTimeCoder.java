/*
 * Converts Dates to ISO 8601 text in GMT and parses such text back into a Date. decode fills a
 * seven-slot int array by calling parseDateInUTC, then parseTimeInUTC starting one character past
 * the offset the first returns. It then takes any trailing +hh:mm or -hh:mm zone, and getDate
 * turns the array into an instant in that zone or in UTC. When a parse step fails, the
 * configuration flag named below decides whether the fields come from the current UTC time or
 * decode returns the input string unchanged.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.Config;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class ISO8601DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder {

    // Constants
    protected static final char Z = 'Z';
    protected static final char PLUS = '+';
    protected static final char MINUS = '-';
    protected static final char HYPHEN = '-';
    protected static final char DOT = '.';

    protected static final Integer UTC_RAW_OFFSET = Integer.valueOf(0);
    protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");

    /**
     * Indices into the timespace array; slots that parsing does not set stay 0, so text without a
     * fraction gets 0 milliseconds.
     */
    protected final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5, MILLISECOND = 6;


    protected static final String STR_COLON = ":";
    protected static final String STR_SEPARATOR = "T";
    protected static final String STR_HYPHEN = "-";
    protected static final String STR_DOT = ".";
    protected static final String STR_Z = "Z";
    protected static final String STR_MINUS = "-";
    protected static final String STR_PLUS = "+";
    protected static final String STR_ZERO = "0";

    /**
     * Configuration key read by both parse methods on failure: false makes them return -1,
     * otherwise the current UTC time is used.
     */
    protected static final String STR_TIME_VALIDATOR_CONFIG = "watt.server.returnCurrentDateTimeString";
    private static final String DASH = "-";

    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    public String encode(Object data)
    {
       if (data.getClass() == String.class)
       {
           return data.toString();
       }
       Date d = (Date)data;
       // Any value that is not a String must be a Date, or the cast throws ClassCastException; it
       // is written in GMT with milliseconds and a Z, e.g. "2001-08-05T10:20:30.000Z".
       return (DateTimeDT.convertDate(d, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "GMT"));
    }

    public Object decode(String data)
    {
        int[] timespace = new int[7];
        // For "2001-08-05T10:20:30Z" the date parse returns 10, the index of the T, and the time
        // parse starts at index 11.
        int dateOffset = parseDateInUTC(data, 0, timespace);
        if (dateOffset != -1)
        {
            dateOffset = parseTimeInUTC(data, dateOffset + 1, timespace);
        }

        // A failed parse returns the original text as a String, not a Date.
        if (dateOffset == -1) return data;
        int plusIndex = data.indexOf(PLUS);
        String timezone = null;
        if (plusIndex == -1)
        {
            // Without a '+', the last '-' is taken as the zone sign only when it comes after the
            // first colon, so date hyphens are skipped. For example "…T10:20:30-05:00" gives
            // "-05:00", while a trailing Z leaves timezone null and the fields are read as UTC.
            int minusIndex = data.lastIndexOf(MINUS);
            int colonIndex = data.indexOf(STR_COLON);

            if (minusIndex != -1 && minusIndex > colonIndex)
            {
                timezone = data.substring(minusIndex);
            }
        }
        else
        {
            timezone = data.substring(plusIndex);
        }

        return getDate(timespace, timezone);
    }


    public Class getJavaClass()
    {
        return Date.class;
    }


    //------------------------------------------------------------------------


    protected int parseDateInUTC(String data, int startIndex, int[] timespace)
    {
        // The search starts at index 1, so a '-' at index 0 is not taken as the year separator.
        // Month and day are then read at fixed two-character positions after that dash.
        int yearOffset = data.indexOf(MINUS, 1);

        try
        {

            timespace[YEAR] = Integer.parseInt(data.substring(startIndex, yearOffset));
            data.substring(yearOffset + 1, yearOffset + 3);
            timespace[MONTH] = Integer.parseInt(data.substring(yearOffset + 1, yearOffset + 3));
            timespace[DAY] = Integer.parseInt(data.substring(yearOffset + 4, yearOffset + 6));
            // Months are 0-based but ISO 8601 specifies as 1 based.
            timespace[MONTH]--;

        }
        catch (Exception e)
        {
            // When the configuration flag allows it, the whole date and time are filled from the
            // current UTC clock instead of failing.
            if (!Config.getBooleanProperty(true, STR_TIME_VALIDATOR_CONFIG) ){
                return -1;
            }

            // Fall back to the current UTC date and time.
            GregorianCalendar calendar = new GregorianCalendar(UTC);
            timespace[YEAR] = calendar.get(Calendar.YEAR);
            timespace[MONTH] = calendar.get(Calendar.MONTH);
            timespace[DAY] = calendar.get(Calendar.DATE);
            timespace[HOUR] = calendar.get(Calendar.HOUR_OF_DAY);
            timespace[MINUTE] = calendar.get(Calendar.MINUTE);
            timespace[SECOND] = calendar.get(Calendar.SECOND);
            timespace[MILLISECOND] = calendar.get(Calendar.MILLISECOND);
        }

        // The result is the index just past the day, which is where the T sits in yyyy-MM-dd form;
        // decode adds 1 to skip it.
        return yearOffset + 6;
    }


    protected int parseTimeInUTC(String data, int startIndex, int[] timespace)
    {
        try {
            // Hours, minutes and seconds are read at fixed offsets 0, 3 and 6 from startIndex; the
            // separator characters between them are not checked.
            timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex + 2));
            timespace[MINUTE] = Integer.parseInt(data.substring(startIndex + 3, startIndex + 5));
            timespace[SECOND] = Integer.parseInt(data.substring(startIndex + 6, startIndex + 8));

            if (data.length() > (startIndex + 8) && data.charAt(startIndex + 8) == DOT)
            {
                int i = startIndex + 9;
                // The fraction runs until Z, '+', '-' or the end of the text.
                for (int size = data.length(); i < size; i++)
                {
                    char end = data.charAt(i);
                    if (end == Z || end == PLUS || end == MINUS)
                        break;
                }
                int fractionalSec = Integer.parseInt(data.substring(startIndex + 9, i));
                // The division scales the fraction to three digits: ".5" has one digit, so 5 /
                // 10^-2 = 500 ms; ".123" gives 123 / 10^0 = 123; ".12345" gives 12345 / 10^2,
                // rounded to 123.
                int millisec = (int) Math.round(fractionalSec / Math.pow(10, i - startIndex - 12));
                timespace[MILLISECOND] = millisec;
            }
        } catch (Exception e) {
            if (!Config.getBooleanProperty(true, STR_TIME_VALIDATOR_CONFIG) ){
                return -1;
            }

            GregorianCalendar calendar = new GregorianCalendar(UTC);
            timespace[HOUR] = calendar.get(Calendar.HOUR_OF_DAY);
            timespace[MINUTE] = calendar.get(Calendar.MINUTE);
            timespace[SECOND] = calendar.get(Calendar.SECOND);
            timespace[MILLISECOND] = calendar.get(Calendar.MILLISECOND);
        }
        // Success always returns 1; decode only compares the result with -1.
        return 1;
    }
    protected Date getDate(int[] timespace)
    {
        return getDate(timespace, null);
    }

    protected Date getDate(int[] timespace, String timezone)
    {
        Calendar calendar = null;
        if (timezone != null)
        {
            // The offset is prefixed to form an ID such as "GMT-05:00". TimeZone.getTimeZone falls
            // back to GMT for an ID it cannot read, and the fields are then taken as UTC.
            timezone = "GMT" + timezone;
            calendar = computeCalendarInUTC(timespace, TimeZone.getTimeZone(timezone));
            // The fields are interpreted in the given zone, and the resulting instant is copied
            // into a UTC calendar before the Date is returned.
            Calendar utcCalendar = new GregorianCalendar(UTC);
            utcCalendar.setTimeInMillis(calendar.getTimeInMillis());
            return utcCalendar.getTime();
        }
        else
        {
            calendar = computeCalendarInUTC(timespace);
            return calendar.getTime();
        }
    }

    protected Calendar computeCalendarInUTC(int[] timespace)
    {
        return computeCalendarInUTC(timespace, UTC);
    }

    protected Calendar computeCalendarInUTC(int[] timespace, TimeZone timeZone)
    {
        // GregorianCalendar is lenient by default, so out-of-range fields roll over; month index
        // 12, for example, becomes January of the next year.
        GregorianCalendar calendar = new GregorianCalendar(timeZone);
        calendar.set(Calendar.YEAR, timespace[YEAR]);
        calendar.set(Calendar.MONTH, timespace[MONTH]);
        calendar.set(Calendar.DAY_OF_MONTH, timespace[DAY]);
        calendar.set(Calendar.HOUR_OF_DAY, timespace[HOUR]);
        calendar.set(Calendar.MINUTE, timespace[MINUTE]);
        calendar.set(Calendar.SECOND, timespace[SECOND]);
        calendar.set(Calendar.MILLISECOND, timespace[MILLISECOND]);
        return calendar;
    }

}
