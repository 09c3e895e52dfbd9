package app.network;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeFormatter {
    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));

    }

    public static String formatDateLabel(long date) {
        String result = new SimpleDateFormat("dd").format(new Date(System
                .currentTimeMillis()))
                + "";
        int day = Integer.parseInt(result)
                - Integer.parseInt(new SimpleDateFormat("dd")
                        .format(new Date(date)) + "");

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
}
