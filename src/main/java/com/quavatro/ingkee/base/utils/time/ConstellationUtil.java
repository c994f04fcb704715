/*
 * Maps a calendar date to one of twelve Chinese-language zodiac sign names using only its month
 * and day. It also parses yyyy-MM-dd strings into Calendar objects that can be passed to that
 * lookup.
 */
package com.quavatro.ingkee.base.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ConstellationUtil {
    /**
     * Calendar.MONTH is zero-based, hence the +1, and the year is ignored. Each sign spans the end
     * of one month and the start of the next. For example, 20 March gives month 3, day 20, which
     * fails the first test (day >= 21) and lands in the last branch. Every day of months 1 to 12
     * matches exactly one branch, so the empty string is returned only for a month outside that
     * range.
     */
    public static String checkConstellationName(Calendar date) {
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DAY_OF_MONTH);

        if ((((month == 3) && (day >= 21))) || ((month == 4) && (day <= 19))) {
            return "白羊座";
        }
        if (((month == 4) && (day >= 20)) || ((month == 5) && (day <= 20))) {
            return "金牛座";
        }
        if (((month == 5) && (day >= 21)) || ((month == 6) && (day <= 21))) {
            return "双子座";
        }
        if (((month == 6) && (day >= 22)) || ((month == 7) && (day <= 22))) {
            return "巨蟹座";
        }
        if (((month == 7) && (day >= 23)) || ((month == 8) && (day <= 22))) {
            return "狮子座";
        }
        if (((month == 8) && (day >= 23)) || ((month == 9) && (day <= 22))) {
            return "处女座";
        }
        if (((month == 9) && (day >= 23)) || ((month == 10) && (day <= 23))) {
            return "天秤座";
        }
        if (((month == 10) && (day >= 24)) || ((month == 11) && (day <= 22))) {
            return "天蝎座";
        }
        if (((month == 11) && (day >= 23)) || ((month == 12) && (day <= 21))) {
            return "射手座";
        }
        if (((month == 12) && (day >= 22)) || ((month == 1) && (day <= 19))) {
            return "摩羯座";
        }
        if (((month == 1) && (day >= 20)) || ((month == 2) && (day <= 18))) {
            return "水瓶座";
        }
        if (((month == 2) && (day >= 19)) || ((month == 3) && (day <= 20))) {
            return "双鱼座";
        }

        return "";
    }

    /**
     * Parses with a fixed US-locale yyyy-MM-dd pattern into a Calendar in the default time zone
     * and prints the year to standard output. Returns null when parsing fails, so callers must
     * check the result before passing it on.
     */
    public static Calendar strToCalendar(String date) {
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(date1);
            System.out.println(c.get(Calendar.YEAR));
            return c;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
