/*
 * Picks a pattern by comparing the date's year and day of year with those of now and of yesterday,
 * then formats the date in Locale.CHINA.
 */
package com.bravonix.aframe.core.uitls;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateUtils {

    /**
     * A time as chat lists show it: "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year,
     * "yyyy年M月d日 HH:mm" before.
     */
    public static String getTimestampString(Date date) {
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        // Worked on a clone so that now stays today; adding -1 to DAY_OF_YEAR rolls the year back,
        // so the day before 1 January is 31 December of the year before.
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean isYesterday = then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR);
        String pattern;
        // Yesterday is excluded first, so on 1 January a time from 31 December shows 昨天 rather
        // than the full year.
        if (!isYesterday && then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (isYesterday) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
