/*
 * Provides date parsing, formatting and arithmetic. The public format constants lock their format
 * and parse so one instance can be shared. string2Date builds a fresh strict formatter for each of
 * PATTERNS in order and falls back to a millisecond count; object2Date routes dates, numbers and
 * other objects into it. The remaining methods use Calendar or divide millisecond differences by
 * the SECOND to DAY units.
 */
package com.fr.general;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的工具方法和常用的格式. 这里的格式对象可以被多个线程共用.
 */
public class DateUtils {

    public static final SimpleDateFormat DATEFORMAT1 = new SharedDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat DATEFORMAT2 = new SharedDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DATETIMEFORMAT2 = new SharedDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat TIMEFORMAT2 = new SharedDateFormat("HH:mm:ss");

    /**
     * 把文字读成日期时依次试的格式
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyyMMddHHmmss", "yyyyMMdd",
            "HH:mm:ss", "EEE MMM dd HH:mm:ss zzz yyyy"
    };

    /**
     * Millisecond lengths of each unit; DAY is 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private DateUtils() {
    }

    /**
     * 格式化和解析都加了锁的SimpleDateFormat
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        /**
         * DateFormat sends format(Date) and parse(String) into these overloads, so those entry
         * points take the lock as well.
         */
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }

    /**
     * 把文字读成日期, 依次试常用的格式, 也接受毫秒数.
     *
     * @param str        文字
     * @param returnNull 读不出时: true返回null, false抛出IllegalArgumentException
     */
    public static Date string2Date(String str, boolean returnNull) {
        if (str != null) {
            String s = str.trim();
            for (int i = 0; i < PATTERNS.length; i++) {
                // A new formatter per attempt shares no parser state. The day-and-month-name
                // pattern is read in US English, so names written by Date.toString, such as Mon
                // and Jan, parse under any default locale.
                SimpleDateFormat f = new SimpleDateFormat(PATTERNS[i], PATTERNS[i].startsWith("EEE") ? java.util.Locale.US : java.util.Locale.getDefault());
                // Strict parsing rejects out-of-range fields such as month 13 instead of rolling
                // them over.
                f.setLenient(false);
                ParsePosition pos = new ParsePosition(0);
                Date d = f.parse(s, pos);
                // All of the trimmed text must be consumed. So "2014-01-02 xyz" is not accepted by
                // the date-only pattern merely because its prefix parses.
                if (d != null && pos.getIndex() == s.length()) {
                    return d;
                }
            }
            // Runs of nine or more digits, optionally negative, become milliseconds only after
            // every pattern failed. For example, a 14-digit value like 20140102030405 is still
            // read by yyyyMMddHHmmss first.
            if (s.matches("-?\\d{9,}")) {
                return new Date(Long.parseLong(s));
            }
        }
        if (returnNull) {
            return null;
        }
        throw new IllegalArgumentException("Not a date: " + str);
    }

    /**
     * 对象转成日期: 日期不变, 数字当作毫秒数, 其它按文字读
     *
     * @param returnNull 转不了时: true返回null, false抛出IllegalArgumentException
     */
    public static Date object2Date(Object obj, boolean returnNull) {
        if (obj instanceof Date) {
            return (Date) obj;
        }
        if (obj instanceof Number) {
            return new Date(((Number) obj).longValue());
        }
        return string2Date(obj == null ? null : obj.toString(), returnNull);
    }

    /**
     * 按格式把日期写成文字, 日期为null时为空字符串
     */
    public static String getDate2Str(String pattern, Date date) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 到毫秒的日期文字, 没有分隔符, 比如20140102030405006
     */
    public static String getDate2AllIncludeSSS(Date date) {
        return getDate2Str("yyyyMMddHHmmssSSS", date);
    }

    /**
     * 由年, 月(0为一月, 超出范围时顺延到别的年)和日得到日期
     */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() resets the time fields that getInstance filled with the current time, so the
        // result is midnight. The lenient Calendar rolls month 12 into January of year + 1.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * 某月的天数, 月从0开始
     */
    public static int getMonthMaxDays(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Setting day 1 keeps the date inside the requested month before the maximum is read.
        // February (month 1) gives 28 or 29 depending on the year.
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 加上若干天
     */
    public static Date datePlusInteger(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // add carries into month and year, so one day after the last day of a month is the first
        // of the next; negative counts go back.
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /**
     * date1减去date2, 单位为"d"(天), "h"(小时), "m"(分), "s"(秒), 其它为毫秒; 不足一个单位的部分舍去
     */
    public static long subtractDate(Date date1, Date date2, String unit) {
        long diff = date1.getTime() - date2.getTime();
        if ("d".equalsIgnoreCase(unit)) {
            // Integer division truncates toward zero: 36 hours gives 1 day, and -36 hours gives
            // -1.
            return diff / DAY;
        } else if ("h".equalsIgnoreCase(unit)) {
            return diff / HOUR;
        } else if ("m".equalsIgnoreCase(unit)) {
            return diff / MINUTE;
        } else if ("s".equalsIgnoreCase(unit)) {
            return diff / SECOND;
        }
        return diff;
    }

    /**
     * 从start(毫秒)到现在用的时间, 比如"125ms"
     */
    public static String timeCostFrom(long start) {
        return (System.currentTimeMillis() - start) + "ms";
    }

    /**
     * 毫秒数写成几小时几分几秒, 比如3723000为"1小时2分3秒"
     */
    public static String miliisecondCostAsString(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        long h = ms / HOUR;
        long m = ms % HOUR / MINUTE;
        long s = ms % MINUTE / SECOND;
        StringBuffer sb = new StringBuffer();
        if (h > 0) {
            sb.append(h).append("小时");
        }
        // Minutes are written whenever hours are, so 3600000 gives 1 hour, 0 minutes, 0 seconds;
        // under a minute only seconds appear.
        if (h > 0 || m > 0) {
            sb.append(m).append("分");
        }
        return sb.append(s).append("秒").toString();
    }
}
