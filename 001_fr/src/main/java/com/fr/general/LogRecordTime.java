/*
 * Pairs a java.util.logging record with a Date; both are set once in the constructor and are only
 * read afterwards.
 */
package com.fr.general;

import java.util.Date;
import java.util.logging.LogRecord;

/**
 * 一条日志和它产生的时间
 */
public class LogRecordTime {

    private Date time;
    private LogRecord logRecord;

    public LogRecordTime(Date time, LogRecord logRecord) {
        this.time = time;
        this.logRecord = logRecord;
    }

    public Date getTime() {
        return time;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }
}
