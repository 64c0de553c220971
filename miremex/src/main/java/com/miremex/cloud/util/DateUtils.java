package com.miremex.cloud.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateUtils {

    /**
     * Millisecond precision with no colons or spaces, so the text can go into file names.
     */
    public static final DateTimeFormatter FILE_TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    public static final ZoneId UTC_ZONE = ZoneId.of("UTC");

    /**
     * Wall-clock time in UTC, not in the system zone; every LocalDateTime in this class is read as
     * UTC.
     */
    public static LocalDateTime now() {
        return LocalDateTime.ofInstant(Instant.now(), UTC_ZONE);
    }

    public static Date nowDate() {
        return toDate(now());
    }

    public static ZonedDateTime toZonedDateTime(LocalDateTime ldt) {
        return ldt.atZone(UTC_ZONE);
    }

    /**
     * Drops the zone without converting; the result is UTC only when zdt is.
     */
    public static LocalDateTime toLocalDateTime(ZonedDateTime zdt) {
        return zdt.toLocalDateTime();
    }

    /**
     * @param ldt {@link LocalDateTime} value; can be null
     * @return {@link Date} value; null if ldt is null
     */
    public static Date toDate(LocalDateTime ldt) {
        if (ldt == null) {
            return null;
        }
        return Date.from(toZonedDateTime(ldt).toInstant());
    }

    /**
     * @param d {@link Date} value; can be null
     * @return {@link LocalDateTime} value; null if d is null
     */
    public static LocalDateTime toLocalDateTime(Date d) {
        if (d == null) {
            return null;
        }
        return LocalDateTime.ofInstant(d.toInstant(), UTC_ZONE);
    }
}
