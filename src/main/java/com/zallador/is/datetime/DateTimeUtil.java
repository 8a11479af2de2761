package com.zallador.is.datetime;

import com.zallador.g11n.util.iContext;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;

/**
 * Utility methods for calculating dates and times.
 */
public class DateTimeUtil {

    /**
     * Constructs a date and/or time.
     */
    public String build(
            String pattern, Integer year, Integer month, Integer dayOfMonth,
            Integer hour, Integer minute, Integer second, Integer millis,
            String timeZone, Boolean useSystemTimeZone,
            Locale locale) {
        // Starts from the current date and time and overwrites only the fields passed in. The
        // formatter carries the same zone, and ZoneId.of throws for an unknown zone id.
        DateTimeFormatter fmt = getFormatter(pattern, timeZone, locale);
        ZoneId zone = null;
        if (timeZone != null) {
            zone = ZoneId.of(timeZone);
        } else if (Boolean.TRUE.equals(useSystemTimeZone)) {
            zone = ZoneId.systemDefault();
        }
        // With no zone this is a LocalDateTime, so a pattern with zone or offset letters fails to
        // format. A named timeZone takes precedence over useSystemTimeZone.
        Temporal t = zone == null ? LocalDateTime.now() : ZonedDateTime.now(zone);
        TemporalUtil util = new TemporalUtil();
        t = util.withFields(t, year, month, dayOfMonth, hour, minute, second, millis);
        return fmt.format(t);
    }

    /**
     * Returns a new date/time calculated by adding the provided years, months, days, hours, minutes, seconds, and millis.
     */
    public String increment(
            String str,
            String fromFormat, String toFormat, String timeZone, Locale locale,
            Integer years, Integer months, Integer days,
            Integer hours, Integer minutes,
            Integer seconds, Integer millis) throws Exception {
        // The formatter carries the zone, so input without a zone can still resolve to a
        // ZonedDateTime in that zone when it holds both a date and a time.
        DateTimeFormatter fromFmt = getFormatter(fromFormat, timeZone, locale);
        // A null toFormat reuses the input formatter, so the output keeps the input's pattern,
        // zone and locale.
        DateTimeFormatter toFmt = toFormat == null ? fromFmt : getFormatter(toFormat, timeZone, locale);
        TemporalAccessor from = parse(fromFmt, str);
        PeriodUtil pu = new PeriodUtil();
        Period period = pu.createPeriod(years, months, days);
        DurationUtil du = new DurationUtil();
        Duration duration = du.createDuration(hours, minutes, seconds, millis);
        TemporalUtil tu = new TemporalUtil();
        // All four types parse can return implement Temporal, so this cast holds.
        Temporal ft = (Temporal)from;
        Temporal to = tu.increment(ft, period, duration);
        return toFmt.format(to);
    }

    /**
     * Returns a new date/time calculated by adding the provided years, months, days, hours, minutes, seconds, and millis.
     * The input is parsed without zone or locale; if a target zone is given (or the system zone is requested),
     * the parsed date/time is converted to that zone before incrementing.
     */
    public String increment(
            String str,
            String fromPattern, String toPattern, String timeZone, Locale locale,
            Integer years, Integer months, Integer days,
            Integer hours, Integer minutes,
            Integer seconds, Integer millis,
            Boolean useSystemTimeZone, Boolean useSameInstant) throws Exception {
        // The input is always parsed in the default locale, whatever locale is given, so text such
        // as month names must be in that locale.
        DateTimeFormatter fromFmt = getFormatter(fromPattern, null, null);
        DateTimeFormatter toFmt = toPattern == null ? fromFmt : getFormatter(toPattern, timeZone, locale);
        TemporalAccessor from = parse(fromFmt, str);
        Temporal ft = (Temporal)from;
        ZoneId toZone = getZone(timeZone, useSystemTimeZone);
        if (toZone != null) {
            // Only zoned results reach the increment when a target zone applies. useSameInstant
            // matters only if the input itself carried a zone.
            ft = convertToZoned(ft, toZone, useSameInstant);
        }
        PeriodUtil pu = new PeriodUtil();
        Period period = pu.createPeriod(years, months, days);
        DurationUtil du = new DurationUtil();
        Duration duration = du.createDuration(hours, minutes, seconds, millis);
        TemporalUtil tu = new TemporalUtil();
        Temporal to = tu.increment(ft, period, duration);
        return toFmt.format(to);
    }

    /**
     * Build the date/time formatter, given the pattern, timezone, and locale.
     */
    public DateTimeFormatter getFormatter(String pattern, String zoneName, Locale locale) {
        // ofPattern throws for a null or invalid pattern.
        DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
        if (zoneName != null) {
            ZoneId zone = ZoneId.of(zoneName);
            fmt = fmt.withZone(zone);
        }
        if (locale != null) {
            fmt = fmt.withLocale(locale);
        }
        return fmt;
    }

    /**
     * Parse a temporal from str, representing the best resolution we can get.
     * The types are tried in order: ZonedDateTime, LocalDateTime, LocalDate, LocalTime.
     */
    public TemporalAccessor parse(DateTimeFormatter fmt, String str) {
        // Returns the first type that can be built from the parsed fields and throws
        // DateTimeParseException if none fits. For example, a pattern with only date letters
        // yields a LocalDate.
        return fmt.parseBest(str,
            ZonedDateTime::from,
            LocalDateTime::from,
            LocalDate::from,
            LocalTime::from
        );
    }

    /**
     * Converts whatever date/time type is provided to a zoned date/time, with the option
     * of using the same instant in the new zone, or keeping the clock time.
     *
     * @param ta the date/time (the actual type may vary)
     * @param zone the zone to convert to
     * @param useSameInstant if true use the same instant, else use the same clock time
     * @return the converted date/time, or null if the type is not supported
     */
    public ZonedDateTime convertToZoned(TemporalAccessor ta, ZoneId zone, Boolean useSameInstant) {
        if (ta instanceof ZonedDateTime) {
            ZonedDateTime ztd = (ZonedDateTime)ta;
            if (Boolean.TRUE.equals(useSameInstant)) {
                return ztd.withZoneSameInstant(zone);
            }
            return ztd.withZoneSameLocal(zone);
        }
        if (ta instanceof LocalDateTime) {
            LocalDateTime ltd = (LocalDateTime)ta;
            // Gaps and overlaps follow ZonedDateTime rules. A time inside a gap moves later by the
            // gap length, and an overlap keeps the earlier offset.
            return ltd.atZone(zone);
        }
        if (ta instanceof LocalDate) {
            LocalDate ld = (LocalDate)ta;
            return ld.atStartOfDay(zone);
        }
        if (ta instanceof LocalTime) {
            LocalTime lt = (LocalTime)ta;
            // The date is today in the system default zone, not in the target zone.
            LocalDateTime ltd = lt.atDate(LocalDate.now());
            return ltd.atZone(zone);
        }
        return null;
    }

    /**
     * Extract the local date/time from the temporal accessor.
     *
     * @param ta the date/time (the actual type may vary)
     * @return the converted date/time
     */
    public LocalDateTime convertToLocal(TemporalAccessor ta) {
        if (ta instanceof LocalDateTime) {
            return (LocalDateTime)ta;
        }
        if (ta instanceof ZonedDateTime) {
            ZonedDateTime zdt = (ZonedDateTime)ta;
            // Drops the zone and keeps the wall-clock time, not the instant.
            return zdt.toLocalDateTime();
        }
        if (ta instanceof LocalDate) {
            LocalDate ld = (LocalDate)ta;
            return ld.atStartOfDay();
        }
        if (ta instanceof LocalTime) {
            LocalTime lt = (LocalTime)ta;
            // A bare time gets today's date from the system default zone.
            return lt.atDate(LocalDate.now());
        }
        return null;
    }

    /**
     * Format the temporal object.
     *
     * @param fmt the formatter
     * @param ta the date/time (the actual type may vary)
     * @return the formatted date/time
     */
    public String format(DateTimeFormatter fmt, TemporalAccessor ta) throws Exception {
       return fmt.format(ta);
    }

    /**
     * Format the temporal accessor with the given pattern. The zone is not applied.
     *
     * @param ta the temporal accessor
     * @param pattern the date/time pattern
     * @param zone the time zone (unused)
     * @return the formatted date/time
     */
    public String format(TemporalAccessor ta, String pattern, ZoneId zone) throws Exception {
       // The zone argument is not used. A pattern with zone letters fails for local types.
       DateTimeFormatter fmt = DateTimeFormatter.ofPattern(pattern);
       return fmt.format(ta);
    }

    /**
     * Get the requested time zone, or the system default time zone if requested.
     *
     * @param timeZone the requested time zone, if not null or empty
     * @param useSystemTimeZone if true, the default time zone
     * @return the zone, or null if neither was requested
     */
    public ZoneId getZone(String timeZone, Boolean useSystemTimeZone) {
        // An empty name counts as no zone. A named zone wins over useSystemTimeZone.
        if (timeZone != null && !timeZone.isEmpty()) {
            return ZoneId.of(timeZone);
        }
        if (Boolean.TRUE.equals(useSystemTimeZone)) {
            return ZoneId.systemDefault();
        }
        return null;
    }

    /**
     * Convert the possibly null string to an Integer.
     *
     * @param str the string to convert
     * @return null if the string was null, otherwise Integer.valueOf(str).
     */
    public Integer toInteger(String str) {
        // Throws NumberFormatException for non-numeric text, including an empty string.
        return str == null ? null : Integer.valueOf(str);
    }

    /**
     * Convert the possibly null string to an Boolean.
     *
     * @param str the string to convert
     * @return null if the string was null, otherwise Boolean.valueOf(str).
     */
    public Boolean toBoolean(String str) {
        // Any text other than "true", in any case, gives false.
        return str == null ? null : Boolean.valueOf(str);
    }

    /**
     * Convert the possibly null string to a Locale.
     *
     * @param str the string to convert
     * @return null if the string was null or blank, otherwise the locale if it can be found.
     */
    public Locale toLocale(String str) {
        // Blank input returns null rather than a locale.
        if (str != null && !str.trim().isEmpty()) {
            iContext ic = new iContext(str);
            return ic.getJavaLocale(true);
        }
        return null;
    }
}
