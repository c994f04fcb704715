/*
 * Turns millisecond durations into text through letter patterns, and formats timestamps with
 * cached SimpleDateFormat instances. formatTimeSpan scans the pattern for runs of d, h, m and s.
 * It replaces each run with the value from getDays, getHours, getMinute or getSeconds, padded by
 * zeroPad to the run's length. Whether the next larger unit appears anywhere in the pattern
 * decides if a unit shows only its remainder or the whole total. getDateFormat keeps one formatter
 * per pattern in a shared map under that map's lock and returns clones of it.
 */
package com.quavatro.ingkee.base.utils.text;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 时间转化工具.
 * <p>
 * 时长的格式化：d 表示天，h 表示小时，m 表示分钟，s 表示秒，字母重复的次数为补零后的最少位数
 * <p>
 * 时间戳和字符串的转化，可以用来转化任意时间格式的时间，
 * 基本跟SimpleDateFormat一致
 */
public class TimeUtils {
    /**
     * formatter缓存
     */
    public static final Map<String, SimpleDateFormat> sDataFormats = new HashMap<>();

    /**
     * Creating an instance always throws, so only the static members can be used.
     */
    public TimeUtils() {
        throw new AssertionError();
    }

    private final static char mC_DATE = 'd';//date
    private final static char mC_HOUR12 = 'h';//12-hour
    private final static char mC_MINUTE = 'm';//min
    private final static char mC_SECOND = 's';//sec

    /**
     * 通用的格式化时间段，用户可以根据自己的需求显示时间段
     */
    public static String formatTimeSpan(long milliseconds, String format) {
        StringBuilder sb = new StringBuilder(format);
        int length = sb.length();
        // A larger unit letter anywhere in the pattern makes the next smaller unit show only its
        // remainder. Example: 90061000 ms with "d:hh:mm:ss" gives "1:01:01:01", but with "hh:mm"
        // it gives "25:01", because no d is present.
        boolean displayDate = format.indexOf(mC_DATE) != -1;
        boolean displayHour12 = format.indexOf(mC_HOUR12) != -1;
        boolean displayMin = format.indexOf(mC_MINUTE) != -1;
        int from = 0;
        while (from < length) {
            char c = sb.charAt(from);
            int c_count = 1;
            // Counts how many times the same character repeats; that count is the minimum digit
            // width.
            while (from + c_count < length && sb.charAt(from + c_count) == c) {
                c_count++;
            }
            String s = null;
            switch (c) {
                case mC_DATE:
                    s = zeroPad(getDays(milliseconds), c_count);
                    break;
                case mC_HOUR12:
                    s = zeroPad(getHours(milliseconds, displayDate), c_count);
                    break;
                case mC_MINUTE:
                    s = zeroPad(getMinute(milliseconds, displayHour12), c_count);
                    break;
                case mC_SECOND:
                    s = zeroPad(getSeconds(milliseconds, displayMin), c_count);
                    break;

            }
            // Characters other than d, h, m and s stay as they are and are skipped.
            if (s != null) {
                sb.replace(from, from + c_count, s);
                // The padded value can differ in length from the run (a single h for 25 hours
                // becomes "25"), so the length is read again and the scan resumes just after the
                // inserted digits.
                length = sb.length();
                from += s.length();
            } else {
                from += c_count;
            }
        }
        return sb.toString();
    }

    /**
     * 获取时间段的天数
     *
     * @param milliseconds 时间戳
     * @return 返回天
     */
    public static int getDays(long milliseconds) {
        return (int) TimeUnit.DAYS.convert(milliseconds, TimeUnit.MILLISECONDS);
    }


    /**
     * 获取自定义时间段的小时数
     *
     * @param milliseconds  时间戳
     * @param displayedDate 是否显示日期
     * @return 返回小时数
     */
    public static int getHours(long milliseconds, boolean displayedDate) {
        long hours = 0;
        if (displayedDate) {
            // Takes away the whole days first, so only the hours left within the last day remain.
            hours = TimeUnit.HOURS.convert(milliseconds - TimeUnit.DAYS.toMillis(TimeUnit.DAYS.convert(milliseconds, TimeUnit.MILLISECONDS)), TimeUnit.MILLISECONDS);
        } else {
            hours = TimeUnit.HOURS.convert(milliseconds, TimeUnit.MILLISECONDS);
        }
        return (int) hours;
    }

    /**
     * 获取自定义时间段的分钟数
     *
     * @param milliseconds 时间戳
     * @param displayHour  是否显示小时
     * @return 返回分钟数
     */
    public static int getMinute(long milliseconds, boolean displayHour) {
        long minutes = 0;
        if (displayHour) {
            // Takes away only whole hours; days are not considered here, since the hour value
            // already contains them.
            minutes = TimeUnit.MINUTES.convert(milliseconds - TimeUnit.HOURS.toMillis(TimeUnit.HOURS.convert(milliseconds, TimeUnit.MILLISECONDS)), TimeUnit.MILLISECONDS);
        } else {
            minutes = TimeUnit.MINUTES.convert(milliseconds, TimeUnit.MILLISECONDS);
        }
        return (int) minutes;
    }

    /**
     * 获取自定义时间段的秒数
     *
     * @param milliseconds  时间戳
     * @param displayMinute 是否显示分钟
     * @return 返回秒数
     */
    public static int getSeconds(long milliseconds, boolean displayMinute) {
        long second = 0;
        if (displayMinute) {
            second = TimeUnit.SECONDS.convert(milliseconds - TimeUnit.MINUTES.toMillis(TimeUnit.MINUTES.convert(milliseconds, TimeUnit.MILLISECONDS)), TimeUnit.MILLISECONDS);
        } else {
            second = TimeUnit.SECONDS.convert(milliseconds, TimeUnit.MILLISECONDS);
        }
        return (int) second;
    }


    /**
     * 补零操作
     *
     * @param input  输入的数字
     * @param length 需要补全的长度
     * @return 返回补零后的字符串.
     */
    public static String zeroPad(int input, int length) {
        // length is a minimum width and never truncates: zeroPad(5, 2) gives "05", zeroPad(125, 2)
        // gives "125".
        return String.format(Locale.getDefault(), "%0" + length + "d", input);
    }

    //---时间戳与字符串的转化---

    /**
     * 获取时间的格式化.
     *
     * @param format 时间格式.
     * @return 根据format返回 (SimpleDateFormat)
     */
    public static DateFormat getDateFormat(String format) {
        // SimpleDateFormat is not thread-safe, so callers receive a clone rather than the cached
        // instance. The cache gains one entry for each distinct pattern string.
        synchronized (sDataFormats) {
            SimpleDateFormat result = sDataFormats.get(format);
            if (result == null) {
                result = new SimpleDateFormat(format, Locale.getDefault());
                sDataFormats.put(format, result);
            }
            return (DateFormat) result.clone();
        }
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     * @param format    时间格式
     * @return 根据format和时间戳来格式化时间
     */
    public static String formatTimestamp(long timestamp, String format) {
        return getDateFormat(format).format(timestamp);
    }


}
