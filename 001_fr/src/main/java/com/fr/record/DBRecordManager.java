/*
 * Singleton log record manager that buffers access, error and schedule records in memory and
 * writes them to the built-in database in batches. Each record call checks the log settings, then
 * queues an Object[] that holds an insert statement followed by its parameters. start registers
 * the singleton with the logger and schedules flush every PERIOD on a daemon timer. flush takes
 * the whole queue under its lock, then uses one connection to make sure the three tables exist and
 * runs each insert in turn. The waiting list is guarded by its own monitor, and tablesChecked is
 * guarded by the instance.
 */
package com.fr.record;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.DateUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.LogConfig;
import com.fr.general.LogDuaration;
import com.fr.general.LogRecordManager;
import com.fr.web.core.db.FineDB;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * 访问记录(执行, 导出, 打印, 定时调度日志)所在的数据库, 以及把记录写进去的记录管理器.
 * <p/>
 * 引擎启动时通过FRLogger.setRecordManager设为日志的记录管理器. 记录先放在内存中, 由计时器定时写进数据库:
 * 执行, 访问, 导出和打印记录写进fr_reportoprecord, 出错记录写进fr_errrecord, 定时调度和SAP同步的记录写进
 * fr_schedulerecord, 表不存在时先建表.
 * 日志设置(ConfigManager.getLogConfig())中没有打开的那类记录不保存.
 */
public final class DBRecordManager implements LogRecordManager {
    /**
     * 定时写入访问记录的计时器, 没有启动时为 null; 引擎停止时取消.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    public static final String REPORT_OP_TABLE = "fr_reportoprecord";
    public static final String ERROR_TABLE = "fr_errrecord";
    public static final String SCHEDULE_TABLE = "fr_schedulerecord";

    /**
     * 两次写入之间的间隔(毫秒)
     */
    private static final long PERIOD = 5000L;
    /**
     * 等待写入的记录最多这么多条, 数据库写不进去时多出来的丢掉
     */
    private static final int MAX_WAITING = 10000;

    private static final String REPORT_OP_CREATE = "create table " + REPORT_OP_TABLE
            + " (tname varchar(1000), logtime varchar(19), ip varchar(100), type integer,"
            + " userrole varchar(1000), username varchar(255), param longvarchar, consume bigint, sqlinfo longvarchar)";
    /**
     * The nine placeholders are filled from record[1..9] in the order recordReportOp queues them,
     * so this column list and that array order must change together.
     */
    private static final String REPORT_OP_INSERT = "insert into " + REPORT_OP_TABLE
            + " (tname, logtime, ip, type, userrole, username, param, consume, sqlinfo) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String ERROR_CREATE = "create table " + ERROR_TABLE
            + " (tname varchar(1000), logtime varchar(19), type integer, param longvarchar,"
            + " msg longvarchar, trace longvarchar, sqlinfo longvarchar)";
    private static final String ERROR_INSERT = "insert into " + ERROR_TABLE
            + " (tname, logtime, type, param, msg, trace, sqlinfo) values (?, ?, ?, ?, ?, ?, ?)";

    private static final String SCHEDULE_CREATE = "create table " + SCHEDULE_TABLE
            + " (tname varchar(1000), logtime varchar(19), type integer, msg longvarchar, detailmsg longvarchar, trace longvarchar)";
    private static final String SCHEDULE_INSERT = "insert into " + SCHEDULE_TABLE
            + " (tname, logtime, type, msg, detailmsg, trace) values (?, ?, ?, ?, ?, ?)";

    private static final DBRecordManager MANAGER = new DBRecordManager();

    /**
     * 等待写入的记录, 每项是一个Object[]: 第一个元素是插入语句, 其余是按顺序的参数
     */
    private final List waiting = new ArrayList();
    /**
     * Set only after all three tables are confirmed, so a check that fails is retried on the next
     * flush.
     */
    private boolean tablesChecked = false;

    private DBRecordManager() {
    }

    public static DBRecordManager getInstance() {
        return MANAGER;
    }

    /**
     * 访问记录保存在服务器内置的数据库中.
     */
    public static JDBCDatabaseConnection getDB() {
        return FineDB.getDB();
    }

    /**
     * 开始记录: 设为日志的记录管理器, 并启动定时写入的计时器(已停止的计时器换成新的).
     */
    public static synchronized void start() {
        FRContext.getLogger().setRecordManager(MANAGER);
        // Cancelling the old timer first stops repeated start calls from running two flushers at
        // once. The new timer runs as a daemon so it does not keep the JVM alive, and it first
        // fires one PERIOD after start.
        if (DB_RECORD_MANAGER_TIMER != null) {
            DB_RECORD_MANAGER_TIMER.cancel();
        }
        DB_RECORD_MANAGER_TIMER = new Timer("DBRecordManager", true);
        DB_RECORD_MANAGER_TIMER.schedule(new TimerTask() {
            public void run() {
                MANAGER.flush();
            }
        }, PERIOD, PERIOD);
    }

    public void recordExecuteInfo(String templateName, DeclareRecordType type, String parameterMapString, long executeTime, String sqlInfo) {
        recordReportOp(templateName, type, parameterMapString, executeTime, sqlInfo);
    }

    public void recordAccessNoExecuteInfo(String templateName, DeclareRecordType type, String parameterMapString, String sqlInfo) {
        // Access without execution, like printing below, has no duration, so consume is stored as
        // 0.
        recordReportOp(templateName, type, parameterMapString, 0, sqlInfo);
    }

    public void recordExportInfo(String templateName, String parameterMapString, DeclareRecordType exportType, long exportTime, String sqlInfo) {
        recordReportOp(templateName, exportType, parameterMapString, exportTime, sqlInfo);
    }

    public void recordPrintInfo(String templateName, String parameterMapString, DeclareRecordType printType, String sqlInfo) {
        recordReportOp(templateName, printType, parameterMapString, 0, sqlInfo);
    }

    public void recordErrorInfo(String templateName, short type, String parameterMapString, String message, String trace, String sqlInfo) {
        LogConfig config = ConfigManager.getInstance().getLogConfig();
        // When there is no log config, error records are dropped, the same as when error recording
        // is switched off.
        if (config == null || !config.isRecordErr()) {
            return;
        }
        add(new Object[]{ERROR_INSERT, templateName, now(), new Integer(type), parameterMapString, message, trace, sqlInfo});
    }

    public void recordScheduleInfo(String taskName, short type, String message, String detailMessage, String trace) {
        // Schedule records are queued without consulting the log settings.
        add(new Object[]{SCHEDULE_INSERT, taskName, now(), new Integer(type), message, detailMessage, trace});
    }

    /**
     * 一条模板访问记录, 访问者(ip, 角色, 用户名)取自当前线程的会话
     */
    private void recordReportOp(String templateName, DeclareRecordType type, String parameterMapString, long time, String sqlInfo) {
        // A null type is dropped before it reaches isKept, because a switch on a null enum throws.
        if (type == null || !isKept(type, ConfigManager.getInstance().getLogConfig())) {
            return;
        }
        String ip = "";
        String userrole = "";
        String username = "";
        // When the thread has no session, or the session gives no parameters, ip, role and name
        // are stored as empty strings; a missing key also becomes an empty string through valueOf.
        LogDuaration session = FRLogManager.getSession();
        Map info = session == null ? null : session.duarationParameters();
        if (info != null) {
            ip = valueOf(info.get("ip"));
            userrole = valueOf(info.get("userrole"));
            username = valueOf(info.get("username"));
        }
        // The type is stored as its numeric value and the time as a Long, in the order of
        // REPORT_OP_INSERT's columns.
        add(new Object[]{REPORT_OP_INSERT, templateName, now(), ip, new Integer(type.getTypeValue()), userrole, username,
                parameterMapString, new Long(time), sqlInfo});
    }

    /**
     * 日志设置中是否保存这一类的记录: 执行和网页访问按报表的方式(分页, 填报, 数据分析, 表单, 在线编辑), 以及导出和打印
     */
    private static boolean isKept(DeclareRecordType type, LogConfig config) {
        if (config == null) {
            return false;
        }
        // For example, a WEB_WRITE_TYPE_VIEW record is kept only if view recording is on. Any type
        // not listed here falls to the default and follows the export switch.
        switch (type) {
            case EXECUTE_TYPE_PAGE:
            case WEB_WRITE_TYPE_PAGE:
                return config.isRecordExe4page();
            case EXECUTE_TYPE_WRITE:
            case WEB_WRITE_TYPE_WRITE:
                return config.isRecordExe4write();
            case EXECUTE_TYPE_VIEW:
            case EXECUTE_TYPE_ANALYSIS:
            case WEB_WRITE_TYPE_VIEW:
                return config.isRecordExe4view();
            case EXECUTE_TYPE_FORM:
            case WEB_WRITE_TYPE_FORM:
                return config.isRecordExe4form();
            case EXECUTE_TYPE_EDIT:
            case WEB_WRITE_TYPE_EDIT:
                return config.isRecordExe4edit();
            case PRINT_TYPE_PDF:
            case PRINT_TYPE_APPLET:
            case PRINT_TYPE_FLASH:
                return config.isRecordPrt();
            default:
                // 其余都是导出
                return config.isRecordExp();
        }
    }

    private void add(Object[] record) {
        synchronized (waiting) {
            // Once MAX_WAITING records are waiting, new ones are dropped without notice until a
            // flush empties the queue, which bounds memory between flushes.
            if (waiting.size() < MAX_WAITING) {
                waiting.add(record);
            }
        }
    }

    /**
     * 把等待的记录写进数据库. 写不进去时记一条警告, 这些记录丢掉.
     */
    public void flush() {
        List records;
        synchronized (waiting) {
            if (waiting.isEmpty()) {
                return;
            }
            // The queue is copied and cleared under the lock and written outside it, so recording
            // threads never wait on database I/O. Records taken here are gone from the queue even
            // if the writes below fail.
            records = new ArrayList(waiting);
            waiting.clear();
        }
        Connection connection = null;
        try {
            connection = getDB().createConnection();
            // Tables are checked on the same connection before any insert, so the first flush on
            // an empty database creates them.
            checkTables(connection);
            for (int i = 0; i < records.size(); i++) {
                Object[] record = (Object[]) records.get(i);
                PreparedStatement statement = connection.prepareStatement((String) record[0]);
                try {
                    // JDBC parameters are numbered from 1, which lines up with record[k] because
                    // record[0] holds the SQL. For example, record[3] of an error record, the
                    // type, binds to the third placeholder.
                    for (int k = 1; k < record.length; k++) {
                        if (record[k] == null) {
                            // Nulls are bound with setNull and a VARCHAR type, because setObject
                            // has no value to take a SQL type from.
                            statement.setNull(k, Types.VARCHAR);
                        } else {
                            statement.setObject(k, record[k]);
                        }
                    }
                    statement.executeUpdate();
                } finally {
                    DBUtils.closeStatement(statement);
                }
            }
            // Commit happens only when the connection is not auto-committing. If a later insert
            // fails, earlier ones in this batch may already be stored while the rest are lost
            // along with the warning.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, "RecordManager error: " + e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 记录表不存在时建表, 读记录前也先调用, 这样还没有记录时读到的是空表
     */
    public synchronized void checkTables(Connection connection) throws Exception {
        // Synchronized on the instance so that two callers of this manager do not both try to
        // create the tables.
        if (tablesChecked) {
            return;
        }
        createIfAbsent(connection, REPORT_OP_TABLE, REPORT_OP_CREATE);
        createIfAbsent(connection, ERROR_TABLE, ERROR_CREATE);
        createIfAbsent(connection, SCHEDULE_TABLE, SCHEDULE_CREATE);
        tablesChecked = true;
    }

    private static void createIfAbsent(Connection connection, String table, String createSQL) throws Exception {
        DatabaseMetaData meta = connection.getMetaData();
        // Both the given lower-case name and its upper-case form are looked up, since some
        // databases report unquoted identifiers in upper case.
        if (hasTable(meta, table) || hasTable(meta, table.toUpperCase())) {
            return;
        }
        Statement statement = connection.createStatement();
        try {
            statement.executeUpdate(createSQL);
        } finally {
            DBUtils.closeStatement(statement);
        }
    }

    private static boolean hasTable(DatabaseMetaData meta, String table) throws Exception {
        // Null catalog, schema and type arguments match any value; a single returned row is enough
        // to count the table as present.
        ResultSet rs = meta.getTables(null, null, table, null);
        try {
            return rs.next();
        } finally {
            DBUtils.closeResultSet(rs);
        }
    }

    private static String now() {
        return DateUtils.DATETIMEFORMAT2.format(new Date());
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}
