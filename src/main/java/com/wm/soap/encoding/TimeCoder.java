package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
  Coder for the time of day, h:m:s with an optional fraction and zone (Z or +h:mm), as a
  GregorianCalendar.
*/
public class TimeCoder
    extends BaseTypeCoder
    implements ISimpleTypeCoder
{
    private static final Pattern TIME =
        Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?(Z|[+-]\\d{1,2}:\\d{2})?");

    public boolean isSimpleTypeCoder() { return true; }
    public boolean isComplexTypeCoder() { return false; }

    /**
     * Strings pass through. A Calendar is written as HH:mm:ss.SSS followed by its zone offset,
     * Z for zero.
     */
    public String encode(Object data)
    {
        if(data instanceof String)
            return (String)data;
        Calendar c = (Calendar)data;
        int offset = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET)) / 60000;
        String zone = offset == 0 ? "Z" : String.format("%c%02d:%02d",
            offset < 0 ? '-' : '+', Math.abs(offset) / 60, Math.abs(offset) % 60);
        return String.format("%02d:%02d:%02d.%03d%s", c.get(Calendar.HOUR_OF_DAY),
            c.get(Calendar.MINUTE), c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND), zone);
    }

    /**
     * A GregorianCalendar on 1970-01-01 holding the time, in the given zone or else the
     * default one. Other text throws IllegalArgumentException.
     */
    public Object decode(String data)
    {
        Matcher m = TIME.matcher(data.trim());
        if(!m.matches())
            throw new IllegalArgumentException("Invalid time: " + data);
        String zone = m.group(5);
        GregorianCalendar cal = new GregorianCalendar(zone == null ? TimeZone.getDefault()
            : TimeZone.getTimeZone(zone.equals("Z") ? "GMT" : "GMT" + zone));
        cal.clear();
        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(1)));
        cal.set(Calendar.MINUTE, Integer.parseInt(m.group(2)));
        cal.set(Calendar.SECOND, Integer.parseInt(m.group(3)));
        // .22 is 220 ms; digits past the third are dropped.
        String fraction = m.group(4) == null ? "0" : (m.group(4) + "00").substring(0, 3);
        cal.set(Calendar.MILLISECOND, Integer.parseInt(fraction));
        return cal;
    }

    public Class getJavaClass()
    {
        return GregorianCalendar.class;
    }
}
