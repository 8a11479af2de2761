package com.zallador.is.datetime;

import java.time.Period;

/**
 * Builds periods from parts that may be missing.
 */
public class PeriodUtil {

    /** A null part counts as 0. */
    public Period createPeriod(Integer years, Integer months, Integer days) {
        return Period.of(years == null ? 0 : years, months == null ? 0 : months, days == null ? 0 : days);
    }
}
