package com.zallador.is.datetime;

import java.time.Duration;

/**
 * Builds durations from parts that may be missing.
 */
public class DurationUtil {

    /** A null part counts as 0. */
    public Duration createDuration(Integer hours, Integer minutes, Integer seconds, Integer millis) {
        return Duration.ofHours(hours == null ? 0 : hours)
                .plusMinutes(minutes == null ? 0 : minutes)
                .plusSeconds(seconds == null ? 0 : seconds)
                .plusMillis(millis == null ? 0 : millis);
    }
}
