package app.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public final class CalendarUtils {

    /**
     * The name of a zero-based month (0 is January) in the default locale.
     */
    public static String getMonthName(int month) {
        return DateFormatSymbols.getInstance().getMonths()[month];
    }

    public static String monthName(int month) {
        return getMonthName(month);
    }

    /**
     * The number of days in a zero-based month of the given year.
     */
    public static int getDaysInMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * A remaining time in milliseconds as "HH:mm:ss".
     */
    public static String formatCountDown(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
