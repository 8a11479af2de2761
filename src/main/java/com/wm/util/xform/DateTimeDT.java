package com.wm.util.xform;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as text.
 */
public class DateTimeDT {
	/** yyyy-MM-dd, optionally followed by 'T', the time and a zone (Z, +hh:mm or +hhmm). */
	private static final DateTimeFormatter ISO_8601 = new DateTimeFormatterBuilder()
			.append(DateTimeFormatter.ISO_LOCAL_DATE)
			.optionalStart().appendLiteral('T').append(DateTimeFormatter.ISO_LOCAL_TIME)
			.optionalStart().appendOffset("+HH:MM", "Z").optionalEnd()
			.optionalStart().appendOffset("+HHMM", "Z").optionalEnd()
			.optionalEnd().toFormatter();

	/**
	 * Reads an ISO 8601 date or date and time; without a zone it is local time, and a date
	 * alone is its start of day.
	 *
	 * @throws java.time.format.DateTimeParseException for other text
	 */
	public static Date decode(String text) {
		TemporalAccessor t = ISO_8601.parse(text.trim());
		LocalTime time = t.isSupported(ChronoField.HOUR_OF_DAY) ? LocalTime.from(t) : LocalTime.MIDNIGHT;
		ZoneId zone = t.isSupported(ChronoField.OFFSET_SECONDS) ? ZoneOffset.from(t) : ZoneId.systemDefault();
		return Date.from(ZonedDateTime.of(LocalDate.from(t), time, zone).toInstant());
	}

	/** The date written with a SimpleDateFormat pattern in the given zone; null is the default zone. */
	public static String convertDate(Date date, String pattern, String timeZoneId) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		if (timeZoneId != null) {
			format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		return format.format(date);
	}
}
