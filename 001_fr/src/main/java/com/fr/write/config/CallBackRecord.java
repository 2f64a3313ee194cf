package com.fr.write.config;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * 提交后回传给前台的记录.
 */
public interface CallBackRecord {
    /**
     * 提交的一行对应的记录, 列名到值.
     */
    Map getRecord(Connection conn, Object[] columnValues) throws SQLException;
}
