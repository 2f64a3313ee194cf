/*
 * Provides one shared logger named "com.fr", which hands records to the root logger's handlers and
 * starts at INFO. Besides normal logging, it copies each loggable record made on a thread marked
 * with a user ID into that user's list. The list must exist first through registLoggger;
 * getUserLogRecords hands out a copy and clearPrintedLogRecords empties it. Schedule and SAP sync
 * messages are logged and, once a LogRecordManager has been set, also written as records carrying
 * a type code, detail text and stack trace. createParamString renders parameter maps for
 * FRLogManager.
 */
package com.fr.general;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 程序的日志. 除了一般的日志功能, 还把远程设计用户的线程产生的日志收集起来给设计器取,
 * 并持有写访问记录的记录管理器.
 */
public class FRLogger extends Logger {

    private static final String LOGGER_NAME = "com.fr";

    /**
     * 定时调度和SAP同步记录(fr_schedulerecord)的类型码: 定时任务的信息和错误, SAP同步的信息和错误
     */
    public static final short SCHEDULE_INFO = 7;
    public static final short SCHEDULE_ERROR = 8;
    public static final short SAP_SYN_INFO = 9;
    public static final short SAP_SYN_ERROR = 10;

    /**
     * Built eagerly when the class loads. The constructor is private, so getLogger is the only way
     * to reach it.
     */
    private static final FRLogger logger = new FRLogger();

    /**
     * 远程设计的用户ID -> 还没取走的日志(LogRecordTime)
     */
    private final Map userLogRecords = new HashMap();
    /**
     * The user the current thread works for. It stays set until setThreadLocal is called again,
     * and setThreadLocal(null) stops collection for the thread.
     */
    private final ThreadLocal threadUser = new ThreadLocal();
    private LogRecordManager recordManager;

    private FRLogger() {
        // Passes a null resource bundle name, so messages are not localized by the logger itself.
        super(LOGGER_NAME, null);
        // The root logger becomes the parent, so records reach whatever handlers are configured
        // there.
        setParent(Logger.getLogger(""));
        setLevel(Level.INFO);
    }

    public static FRLogger getLogger() {
        return logger;
    }

    public void error(String msg) {
        log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable e) {
        log(Level.SEVERE, msg, e);
    }

    /**
     * 按服务器设置的日志级别记一条错误
     */
    public void errorWithServerLevel(String msg) {
        // Both overloads just call error, so whether the message is kept depends on the level set
        // through setLogLevel.
        error(msg);
    }

    public void errorWithServerLevel(String msg, Throwable e) {
        error(msg, e);
    }

    /**
     * 按服务器设置的日志级别记一条信息
     */
    public void infoWithServerLevel(String msg) {
        info(msg);
    }

    /**
     * 定时任务的信息: [任务名] 信息
     */
    public void scheduleInfo(String taskName, String msg) {
        info("[" + taskName + "] " + msg);
        recordSchedule(taskName, SCHEDULE_INFO, msg, null, null);
    }

    /**
     * 定时任务的信息, 带上处理的结果(比如跳过)
     */
    public void scheduleInfo(String taskName, String msg, String result) {
        info("[" + taskName + "] " + msg + " " + result);
        recordSchedule(taskName, SCHEDULE_INFO, msg, result, null);
    }

    public void scheduleError(String taskName, String msg, Exception e) {
        error("[" + taskName + "] " + msg, e);
        // The stack trace and exception message go only into the stored record; the log line
        // carries the exception itself.
        recordScheduleError(taskName, SCHEDULE_ERROR, msg, e, null);
    }

    /**
     * 定时任务出错, 带上出错的环节(比如邮件发送失败)
     */
    public void scheduleError(String taskName, String msg, Exception e, String stage) {
        error("[" + taskName + "] " + stage + ": " + msg, e);
        recordScheduleError(taskName, SCHEDULE_ERROR, msg, e, stage);
    }

    /**
     * SAP同步任务的信息
     */
    public void sapSynInfo(String taskName, String msg) {
        info("[SAP " + taskName + "] " + msg);
        recordSchedule(taskName, SAP_SYN_INFO, msg, null, null);
    }

    public void sapSynError(String taskName, String msg, Exception e) {
        error("[SAP " + taskName + "] " + msg, e);
        recordScheduleError(taskName, SAP_SYN_ERROR, msg, e, null);
    }

    /**
     * 出错的记录: 详细信息为出错的环节和原因, 带上堆栈
     */
    private void recordScheduleError(String taskName, short type, String msg, Exception e, String stage) {
        String detail = e == null ? null : e.getMessage();
        if (stage != null) {
            // Stage "mail" with message "refused" gives detail "mail: refused". Without an
            // exception the detail is just "mail".
            detail = detail == null ? stage : stage + ": " + detail;
        }
        // Without an exception, both the detail part from the message and the trace are null.
        recordSchedule(taskName, type, msg, detail, e == null ? null : traceOf(e));
    }

    /**
     * 出错记录中的堆栈
     */
    public static String traceOf(Throwable e) {
        java.io.StringWriter writer = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(writer));
        return writer.toString();
    }

    /**
     * 有记录管理器时写一条定时调度或SAP同步的记录
     */
    private void recordSchedule(String taskName, short type, String msg, String detail, String trace) {
        // With no record manager the message is only logged, not stored.
        if (isRecordOK()) {
            recordManager.recordScheduleInfo(taskName, type, msg, detail, trace);
        }
    }

    /**
     * 设置服务器的日志级别
     */
    public void setLogLevel(Level level) {
        setLevel(level);
    }

    public void setLogLevel(int level) {
        // An arbitrary int is snapped to the nearest standard level not above it, so 850 sets INFO
        // and anything below 300 sets FINEST.
        setLevel(FRLevel.getByLevel(level).getLevel());
    }

    /**
     * 登记远程设计的用户, 之后此用户的线程产生的日志会收集起来
     */
    public void registLoggger(String userID) {
        synchronized (userLogRecords) {
            // Registering the same user again replaces the list, losing records not yet fetched.
            userLogRecords.put(userID, new ArrayList());
        }
    }

    public void unRegistLogger(String userID) {
        synchronized (userLogRecords) {
            userLogRecords.remove(userID);
        }
    }

    /**
     * 当前线程在为这个用户工作
     */
    public void setThreadLocal(String userID) {
        threadUser.set(userID);
    }

    /**
     * 为用户收集的日志, 用户没有登记时为空
     */
    public List getUserLogRecords(String userID) {
        synchronized (userLogRecords) {
            List list = (List) userLogRecords.get(userID);
            // Returns a copy so the caller can iterate while other threads keep adding. An
            // unregistered user gets a fresh empty list.
            return list == null ? new ArrayList() : new ArrayList(list);
        }
    }

    /**
     * 清除已经取走的日志
     */
    public void clearPrintedLogRecords(String userID) {
        synchronized (userLogRecords) {
            List list = (List) userLogRecords.get(userID);
            if (list != null) {
                list.clear();
            }
        }
    }

    public void log(LogRecord record) {
        // Normal logging comes first; super.log applies its own level and filter checks.
        super.log(record);
        Object user = threadUser.get();
        // Repeats the level check so only records that pass this logger's level are collected.
        // Records from a thread whose user isn't registered are not kept.
        if (user != null && isLoggable(record.getLevel())) {
            synchronized (userLogRecords) {
                List list = (List) userLogRecords.get(user);
                if (list != null) {
                    // The record is stored with its own timestamp turned into a Date.
                    list.add(new LogRecordTime(new Date(record.getMillis()), record));
                }
            }
        }
    }

    public LogRecordManager getRecordManager() {
        return recordManager;
    }

    public void setRecordManager(LogRecordManager recordManager) {
        this.recordManager = recordManager;
    }

    /**
     * 是否有记录管理器可以写记录
     */
    public boolean isRecordOK() {
        return recordManager != null;
    }

    /**
     * 参数写成记录中的文字: {名字=值, ...}, 按放入的顺序
     */
    public static String createParamString(Map paramMap) {
        // A null or empty map gives "" rather than "{}".
        if (paramMap == null || paramMap.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer("{");
        Iterator it = paramMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            // A length above 1 means some entry already follows the opening brace, so a separator
            // is needed.
            if (sb.length() > 1) {
                sb.append(", ");
            }
            // Entries follow the map's iteration order. For example, a to "x" then b to null gives
            // {a=x, b=}, since objectToString turns null into "".
            sb.append(e.getKey()).append('=').append(GeneralUtils.objectToString(e.getValue()));
        }
        return sb.append('}').toString();
    }
}
