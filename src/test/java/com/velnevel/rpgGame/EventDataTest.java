/*
 * Checks EventData's schedule rules against fixed moments. As the cases use it, a schedule has six
 * space-separated fields (minute, hour, day of month, weekday, month, year) and an optional
 * seventh for seconds. getEventsTime gives the next matching time past the given moment, or one of
 * EventData's error codes. create builds an event from schedule, title, text and run count split
 * on backquotes, and update moves the event on to its next run. All times are read and written in
 * one fixed zone, and next turns each case into a single string comparison.
 */
package com.velnevel.rpgGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class EventDataTest
{
    /**
     * A fixed zone keeps each expected string the same on any machine, since at and format both
     * use it.
     */
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    private static Calendar at(String time) throws Exception
    {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.setTime(format().parse(time));
        return calendar;
    }

    private static SimpleDateFormat format()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(ZONE);
        return format;
    }

    private static String next(String command, String now) throws Exception
    {
        return format().format(EventData.getEventsTime(command, at(now)));
    }

    @Test
    public void carriesIntoTheNextHourDayMonthAndYear() throws Exception
    {
        assertEquals("2026-05-18 11:00:00", next("0 * * * * *", "2026-05-18 10:30:00"));
        // Hour 9 on the 18th has passed at 10:30, so the day carries to the 19th.
        assertEquals("2026-05-19 09:00:00", next("0 9 * * * *", "2026-05-18 10:30:00"));
        assertEquals("2026-06-01 09:00:00", next("0 9 1 * * *", "2026-05-18 10:30:00"));
        // Day 1 of month 1 has passed in 2026, so the year carries to 2027.
        assertEquals("2027-01-01 00:00:00", next("0 0 1 * 1 *", "2026-05-18 10:30:00"));
    }

    @Test
    public void aDayTheMonthLacksMovesOnToAMonthThatHasIt() throws Exception
    {
        // January 30 has passed and February 2027 has only 28 days, so the first 30th ahead is
        // March's.
        assertEquals("2027-03-30 09:00:00", next("0 9 30 * * *", "2027-01-31 10:00:00"));
        // April has 30 days, so from April 10 the first 31st is in May.
        assertEquals("2026-05-31 09:00:00", next("0 9 31 * * *", "2026-04-10 10:00:00"));
    }

    @Test
    public void weekdaysOfThisAndLaterMonths() throws Exception
    {
        // 2026-05-18 is a Monday: its 09:00 has passed, so the next Monday.
        assertEquals("2026-05-25 09:00:00", next("0 9 * 1 * *", "2026-05-18 10:00:00"));
        // A later month starts at its first matching weekday, whatever today's day.
        assertEquals("2026-06-01 00:00:00", next("0 0 * 1 6 *", "2026-05-18 10:00:00"));
        // February 2027 begins on a Monday, so its 1st is the first match; the month also carries
        // the year.
        assertEquals("2027-02-01 00:00:00", next("0 0 * 1 2 *", "2026-12-18 10:00:00"));
        // 0 and 7 are both Sunday.
        assertEquals("2026-05-24 00:00:00", next("0 0 * 0 * *", "2026-05-18 10:00:00"));
        assertEquals("2026-05-24 00:00:00", next("0 0 * 7 * *", "2026-05-18 10:00:00"));
        // Of Sunday and Wednesday, Wednesday the 20th comes first after Monday the 18th.
        assertEquals("2026-05-20 00:00:00", next("0 0 * 0,3,7 * *", "2026-05-18 10:00:00"));
    }

    @Test
    public void listsRangesAndSteps() throws Exception
    {
        assertEquals("2026-05-18 10:40:00", next("5,40,50 * * * * *", "2026-05-18 10:30:00"));
        assertEquals("2026-05-18 11:10:00", next("10-20 * * * * *", "2026-05-18 10:30:00"));
        assertEquals("2026-05-18 10:50:00", next("*/25 * * * * *", "2026-05-18 10:30:00"));
        // 1-59/20 gives 1, 21 and 41, so the next minute is :41.
        assertEquals("2026-05-18 10:41:00", next("1-59/20 * * * * *", "2026-05-18 10:30:00"));
        // The list expands to 1, 3, 32, 37, 42 and 47; the first after :40 is :42.
        assertEquals("2026-05-18 10:42:00", next("1,3,32-50/5 * * * * *", "2026-05-18 10:40:00"));
    }

    @Test
    public void secondsAreOptional() throws Exception
    {
        assertEquals("2026-05-18 10:30:40", next("* * * * * * 40", "2026-05-18 10:30:15"));
        // With no seconds field the run falls on second 0, so 10:30:00 is already past and the
        // minute carries.
        assertEquals("2026-05-18 10:31:00", next("* * * * * *", "2026-05-18 10:30:15"));
    }

    @Test
    public void errorCodes() throws Exception
    {
        assertEquals(EventData.AddEventsLengthError, EventData.getEventsTime("0 0 * * *", at("2026-05-18 10:30:00")));
        // Every year listed is before 2026, so no time can match.
        assertEquals(EventData.AddEventsYearError, EventData.getEventsTime("0 0 * * * 2020-2025", at("2026-05-18 10:30:00")));
        // Hours run from 0 to 23.
        assertEquals(EventData.AddEventsHourError, EventData.getEventsTime("0 24 * * * *", at("2026-05-18 10:30:00")));
    }

    @Test
    public void createRejectsBadEventsAndPassedRunOnce() throws Exception
    {
        // create needs four parts: schedule, title, text and a run count. Too few parts, a count
        // that is not a number, or a single run whose only year has passed all give null.
        assertNull(EventData.create(new String[]{"0 0 * * * *", "Camp"}, at("2026-12-18 10:00:00")));
        assertNull(EventData.create("0 0 * * * *`Camp`Rest`x".split("`"), at("2026-12-18 10:00:00")));
        assertNull(EventData.create("0 0 * 1 1 2025`Camp`Rest`1".split("`"), at("2026-12-18 10:00:00")));
        // A repeating event whose schedule gives an error code is not posted at once.
        assertNull(EventData.create("0 24 * * * *`Camp`Rest`0".split("`"), at("2026-12-18 10:00:00")));
        // Month 1 and weekday 1 from December 2026: the first Monday of January 2027 is the 4th.
        EventData coming = EventData.create("0 0 * 1 1 *`Camp`Rest`1".split("`"), at("2026-12-18 10:00:00"));
        assertNotNull(coming);
        assertEquals("2027-01-04 00:00:00", format().format(coming.runTime));
    }

    @Test
    public void updateEndsACountedEvent() throws Exception
    {
        // With a count of 2, create puts the first run at 11:00. The first update moves it to
        // 12:00 and returns true; the second returns false because both runs are used.
        EventData event = EventData.create("0 * * * * *`Camp`Rest`2".split("`"), at("2026-05-18 10:30:00"));
        assertTrue(event.update(event.runTime, at("2026-05-18 11:00:00")));
        assertEquals("2026-05-18 12:00:00", format().format(event.runTime));
        assertFalse(event.update(event.runTime, at("2026-05-18 12:00:00")));
    }
}
