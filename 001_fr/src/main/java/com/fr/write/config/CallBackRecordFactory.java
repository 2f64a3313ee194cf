/*
 * Static factory that builds callback records; each record maps submitted column names to the
 * values of one submitted row.
 */
package com.fr.write.config;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/**
 * 创建提交的回传记录.
 */
public final class CallBackRecordFactory {
    private CallBackRecordFactory() {
    }

    /**
     * 回传提交的各列的值.
     *
     * @param type 提交方式, 如 update
     * @param config 提交设置
     */
    public static CallBackRecord createCallBackRecord(String type, final DMLConfig config) {
        // The returned record reads the config each time it is called, so column configs added
        // afterwards also appear.
        return new CallBackRecord() {
            public Map getRecord(Connection conn, Object[] columnValues) {
                Map map = new HashMap();
                // Stops at whichever is shorter, the column list or the value array: three columns
                // with two values give two entries. A repeated column name keeps the later value.
                for (int i = 0; i < config.getColumnConfigCount() && i < columnValues.length; i++) {
                    map.put(config.getColumnName(i), columnValues[i]);
                }
                return map;
            }
        };
    }
}
