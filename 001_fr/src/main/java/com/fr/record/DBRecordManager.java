package com.fr.record;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.core.db.FineDB;
import java.util.Timer;

/**
 * 访问记录(执行, 导出, 打印, 定时调度日志)所在的数据库.
 */
public final class DBRecordManager {
    /**
     * 定时写入访问记录的计时器, 没有启动时为 null; 引擎停止时取消.
     */
    public static Timer DB_RECORD_MANAGER_TIMER = null;

    private DBRecordManager() {
    }

    /**
     * 访问记录保存在服务器内置的数据库中.
     */
    public static JDBCDatabaseConnection getDB() {
        return FineDB.getDB();
    }
}
