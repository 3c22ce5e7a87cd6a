package app.backup;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dates and times in the device's format and 12/24-hour setting.
 */
public class TimeFormat {
    public static boolean is24Hour(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static String formatDate(Context context, Calendar cal) {
        return DateFormat.getDateFormat(context).format(cal.getTime());
    }

    public static String formatTime(Context context, Calendar cal) {
        return DateFormat.getTimeFormat(context).format(cal.getTime());
    }

    /** "HH:mm" in 24-hour mode, else "h:mm A" before noon and "h:mm P" from noon on. */
    public static String formatHourMinute(Context context, int hour, int minute) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        if (is24Hour(context))
            return String.format(Locale.US, "%02d:%02d", hour, minute);
        // Hours 0 and 12 both show as 12: hour 0 gives "12:05 A", 12 gives "12:05 P" and 13 gives
        // "1:05 P".
        int h12 = (hour % 12 == 0) ? 12 : hour % 12;
        return String.format(Locale.US, "%d:%02d %s", h12, minute, hour < 12 ? "A" : "P");
    }
}
