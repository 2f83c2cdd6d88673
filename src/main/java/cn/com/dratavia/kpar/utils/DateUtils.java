package cn.com.dratavia.kpar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the app, beside the framework's getTimestampString.
 */
public class DateUtils extends com.bravonix.aframe.core.uitls.DateUtils {

    /**
     * The days of a month; month counts from 0 (January), as Calendar does.
     */
    public static int getDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The time (ms) in the pattern, e.g. "M月d日 HH:mm".
     */
    public static String getFormatTime(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
