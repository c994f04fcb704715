/*
 * Formats and compares timestamps given in seconds since the epoch, in the default time zone, and
 * computes an age from a yyyy-MM-dd birthday. Some methods multiply by 1000 before setting a
 * Calendar; others pass the value through a Calendar unchanged and multiply only when formatting,
 * so both groups expect seconds. convertVisitorTime ties them together: it asks isToday,
 * isYesterday, isBeforeYesterday and isSameYear in turn and picks a formatter from the first that
 * matches. Every method builds fresh Calendar and SimpleDateFormat instances, so no state is
 * shared between calls.
 */
package com.quavatro.ingkee.base.utils.time;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * createTime is in seconds, and both calendars use the default time zone, so today means the
     * local calendar day.
     */
    public static boolean isToday(long createTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime * 1000);

        return isToday(now, create);
    }

    /**
     * Returns null instead of throwing when the string does not match yyyy-MM-dd.
     */
    public static Date parseDate(String string) {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;

    }

    /**
     * Returns 0 for null or empty input; any other non-numeric text makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long transferCreateTime(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }

        long createTime = Long.parseLong(birthday);
        return createTime;
    }

    /**
     * Returns -1 for empty, unparsable or future birthdays. Otherwise the year difference is
     * reduced by one when this year's birthday has not come yet. Born 2000-05-10, on 2024-05-09
     * the difference is 24, the months are equal and 9 < 10, so 23 is returned; on 2024-04-30 the
     * earlier month also gives 23.
     */
    public static int calculateAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return -1;
        }

        Date birthdayDate = parseDate(birthday);
        if (birthdayDate == null) {
            return -1;
        }

        Calendar today = Calendar.getInstance();
        if (today.getTime().before(birthdayDate)) {
            return -1;
        }

        int yearNow = today.get(Calendar.YEAR);
        int monthNow = today.get(Calendar.MONTH);
        int dayOfMonthNow = today.get(Calendar.DAY_OF_MONTH);
        // The current fields must be read before this line, because the same Calendar is reused to
        // hold the birthday.
        today.setTime(birthdayDate);
        int yearBirth = today.get(Calendar.YEAR);
        int monthBirth = today.get(Calendar.MONTH);
        int dayOfMonthBirth = today.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth;
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }

    /**
     * The Calendar round trip returns createTime unchanged, so the value is in seconds and is
     * turned into milliseconds only for formatting.
     */
    public static String getDayTime(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }

    public static String getAllTime(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }

    /**
     * Formats date and time, then keeps the part after the whitespace, the HH:mm text; the null
     * branch is taken only if the formatted text has no whitespace.
     */
    public static String getTime(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        String ftime = formatter.format(time * 1000);
        String[] strArr = ftime.split("\\s");
        String result = strArr.length > 1 ? strArr[1] : null;
        return result;
    }

    /**
     * Compares calendar year, month and day fields rather than elapsed time, so 23:59 and 00:01 of
     * the next day count as different days.
     */
    public static boolean isToday(Calendar now, Calendar create) {
        return create.get(Calendar.YEAR) == now.get(Calendar.YEAR) && create.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && create.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Shifts the stored time forward one calendar day and asks whether that lands on today;
     * Calendar.add rolls over months and years, so 31 December shifted becomes 1 January.
     */
    public static boolean isYesterday(long createTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime * 1000);
        create.add(Calendar.DAY_OF_MONTH, 1);

        return isToday(now, create);
    }

    /**
     * Same as isYesterday with a two-day shift: a time on 30 December matches when today is 1
     * January.
     */
    public static boolean isBeforeYesterday(long createTime) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime * 1000);
        create.add(Calendar.DAY_OF_MONTH, 2);

        return isToday(now, create);
    }

    /**
     * Compares four-digit year strings: the current year from the clock and the stored one from
     * getYear, which expects seconds.
     */
    public static boolean isSameYear(long createTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String now = formatter.format(new Date(System.currentTimeMillis()));

        String create = getYear(createTime);
        return now.equals(create);
    }

    /**
     * Both arguments are in seconds; unlike isToday, the reference day is supplied by the caller.
     */
    public static boolean isSameDay(long createTime, long currentTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime * 1000);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentTime * 1000);
        return current.get(Calendar.YEAR) == create.get(Calendar.YEAR) && current.get(Calendar.MONTH) == create.get(Calendar.MONTH)
                && current.get(Calendar.DAY_OF_MONTH) == create.get(Calendar.DAY_OF_MONTH);

    }

    public static String getYear(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }

    public static String getDate() {
        Date d = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = sdf.format(d);
        return date;
    }

    /**
     * Order matters here. The yesterday and day-before checks run before the year check, so on 1
     * January a time from 31 December of the previous year still gets the 昨天 prefix rather than a
     * full date. Older times from another year show only the date, without the hour.
     */
    public static String convertVisitorTime(long createTime) {
        if (isToday(createTime)) {
            return getSpecificTime(createTime);
        } else if (isYesterday(createTime)) {
            return "昨天" + getSpecificTime(createTime);
        } else if (isBeforeYesterday(createTime)) {
            return "前天" + getSpecificTime(createTime);
        } else if (!isSameYear(createTime)) {
            return getYMD(createTime);
        } else {
            return getMD(createTime) + getSpecificTime(createTime);
        }

    }

    public static String getYMD(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }

    public static String getMD(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }

    /**
     * Returns the 24-hour HH:mm of a seconds timestamp, used as the suffix in convertVisitorTime.
     */
    public static String getSpecificTime(long createTime) {
        Calendar create = Calendar.getInstance();
        create.setTimeInMillis(createTime);
        long time = create.getTimeInMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
        String ftime = formatter.format(time * 1000);
        return ftime;
    }
}
