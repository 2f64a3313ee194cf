/*
 * Holds the default date-time pattern and hands out a new formatter for it on every call.
 */
package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * 缺省的设置, 比如没有指定格式时日期的显示格式
 */
public class DefaultValues {

    private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期时间的缺省格式, 每次返回新的对象(DateFormat不是线程安全的)
     */
    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(dateTimePattern);
    }
}
