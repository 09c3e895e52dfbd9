/*
 * Formats timestamps in the device's default time zone. The three most recent calendar days get a
 * day label, and older or future dates get a full date.
 */
package app.network;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeFormatter {
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));

    }

    public static String formatDateLabel(long date) {
        String result;
        // whole calendar days between today and the date (DST days rounded)
        int day = (int) Math.round((startOfDay(System.currentTimeMillis()) - startOfDay(date)) / 86400000.0);

        // For example, a date at 23:50 yesterday read at 00:10 today gives day 1, so the result is
        // the second label with 23:50. A future date gives a negative day and falls to the full
        // yy-MM-dd form.
        switch (day) {
        case 0:
            result = "今天 " + formatTime(date);
            break;
        case 1:
            result = "昨天 " + formatTime(date);
            break;
        case 2:
            result = "前天 " + formatTime(date);
            break;
        default:
            result = new SimpleDateFormat("yy-MM-dd HH:mm")
                    .format(new Date(date));
        }

        return result;
    }

    /**
     * Truncates a timestamp to local midnight of the same day.
     */
    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
