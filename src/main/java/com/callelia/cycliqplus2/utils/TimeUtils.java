/*
 * Static helpers that convert between counts of seconds or milliseconds and clock strings such as
 * "01:02:05", and between epoch times and dates formatted with a SimpleDateFormat pattern in the
 * default locale. Nothing is shared between calls: each builds its own formatter and Calendar.
 */
package com.callelia.cycliqplus2.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Splits a seconds count into two-digit fields and drops the hour field under one hour: 3725
     * gives "01:02:05" and 125 gives "02:05". Hours do not wrap at 24.
     */
    public static String timeToFormatString(final int time) {
        int hours = time / 3600;
        int minutes = time % 3600 / 60;
        int seconds = time % 60;
        StringBuffer timeText = new StringBuffer();
        if (hours > 0) {
            timeText.append(String.format(Locale.getDefault(), "%02d", hours));
            timeText.append(":");
        }
        timeText.append(String.format(Locale.getDefault(), "%02d", minutes));
        timeText.append(":");
        timeText.append(String.format(Locale.getDefault(), "%02d", seconds));
        return timeText.toString();
    }

    // The seconds part may carry a fractional value, e.g. 2:42.570
    public static int formatStringToTime(final String timeText) {
        // Reads hours, minutes and seconds fields. A fractional seconds field fails integer
        // parsing and is truncated instead, so "01:02:42.570" gives 3600 + 120 + 42 = 3762.
        String[] times = timeText.split(":");
        int timeSeconds = (Integer.parseInt(times[0]) * 3600) + (Integer.parseInt(times[1]) * 60);
        try {
            timeSeconds += Integer.parseInt(times[2]);
        } catch (Exception e) {
            timeSeconds += (int) Double.parseDouble(times[2]);
        }
        return timeSeconds;
    }

    public static String getFormatString(final long time, String format) {
        final SimpleDateFormat mFormatter = new SimpleDateFormat(format, Locale.getDefault());
        final Calendar mCalendar = Calendar.getInstance();
        // The time is epoch seconds, so it is scaled to milliseconds for Calendar.
        mCalendar.setTimeInMillis(time * 1000);
        return mFormatter.format(mCalendar.getTime());
    }

    /**
     * Formats a time given in milliseconds.
     */
    public static String getFormatMillisToString(final long time, String format) {
        final SimpleDateFormat mFormatter = new SimpleDateFormat(format, Locale.getDefault());
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        return mFormatter.format(mCalendar.getTime());
    }

    /**
     * Returns the parsed moment as epoch seconds; if parsing fails, the current time is returned
     * instead.
     */
    public static int getTimeSeconds(final String startTime, String format) {
        final SimpleDateFormat mFormatter = new SimpleDateFormat(format, Locale.getDefault());
        Date start = new Date();
        try {
            start = mFormatter.parse(startTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) (start.getTime() / 1000);
    }

    public static long getCurrentSystemDate() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String formattedDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * @param milliSeconds Time in milliseconds
     * @return hh:mm:ss or mm:ss String representation.
     */
    public static String formatTimeFromMilliSeconds(final long milliSeconds) {
        // 3,725,000 ms gives 3725 s, then 1 hour, 2 minutes and 5 seconds, so "01:02:05". Under an
        // hour the result takes the mm:ss form.
        int seconds = (int) milliSeconds / 1000;
        int hours = seconds / (60 * 60);
        int tempMinute = seconds % (60 * 60);
        int minutes = tempMinute / 60;
        seconds = tempMinute % 60;
        if (hours == 0)
            return String.format("%02d:%02d", minutes, seconds);
        else
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * @param millis a long time value in milliseconds
     * @return A Date object based on this milliseconds value
     */
    public static Date getTimeFromMillis(long millis) {
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(millis);
        return mCalendar.getTime();
    }
}
