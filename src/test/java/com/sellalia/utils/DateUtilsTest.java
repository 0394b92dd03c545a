/*
 * Pins DateUtils' formatting of dates, times and durations to exact expected texts and day counts.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilsTest {

    @Test
    public void datesAndTimesFormatByTheirWidth() {
        assertEquals("03-15", DateUtils.formatDateOrTime(20170315));
        // A bit-packed date-time, with hour 9 from bit 6 and minute 30 in the low six bits,
        // formats as hours and minutes only.
        assertEquals("09:30", DateUtils.formatDateOrTime((2017 << 20) | (3 << 16) | (15 << 11) | (9 << 6) | 30));
        assertEquals("09:30:05", DateUtils.formatCompactTime(93005));
        assertEquals("14:30:05", DateUtils.formatCompactTime(143005));
        assertEquals("20170315", DateUtils.reformatDate("2017-03-15", "yyyy-MM-dd", "yyyyMMdd"));
        assertEquals(14, DateUtils.daysBetween("20170315", "20170301"));
    }

    @Test
    public void durationsCapAtNinetyNineHours() {
        assertEquals("00:00", DateUtils.formatDuration(0));
        assertEquals("02:05", DateUtils.formatDuration(125));
        assertEquals("01:02:05", DateUtils.formatDuration(3725));
        // 360000 seconds is 100 hours, which shows as the cap 99:59:59.
        assertEquals("99:59:59", DateUtils.formatDuration(360000));
    }
}
