package com.zallador.is.datetime;

import java.time.Duration;
import java.time.Period;
import java.time.temporal.ChronoField;
import java.time.temporal.Temporal;

/**
 * Sets fields of a date/time and adds periods and durations to it.
 */
public class TemporalUtil {

    /** Sets each field that is given, from the year down to the millisecond. */
    public Temporal withFields(Temporal t, Integer year, Integer month, Integer dayOfMonth,
            Integer hour, Integer minute, Integer second, Integer millis) {
        t = with(t, ChronoField.YEAR, year);
        t = with(t, ChronoField.MONTH_OF_YEAR, month);
        t = with(t, ChronoField.DAY_OF_MONTH, dayOfMonth);
        t = with(t, ChronoField.HOUR_OF_DAY, hour);
        t = with(t, ChronoField.MINUTE_OF_HOUR, minute);
        t = with(t, ChronoField.SECOND_OF_MINUTE, second);
        return with(t, ChronoField.MILLI_OF_SECOND, millis);
    }

    private static Temporal with(Temporal t, ChronoField field, Integer value) {
        return value == null ? t : t.with(field, value);
    }

    /** Adds the period, then the duration. */
    public Temporal increment(Temporal t, Period p, Duration d) {
        return t.plus(p).plus(d);
    }
}
