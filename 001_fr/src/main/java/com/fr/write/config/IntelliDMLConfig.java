/*
 * Submit config that tries an update first and falls back to an insert when no row was changed.
 * For each attempt it copies its own settings into a fresh update or insert config.
 */
package com.fr.write.config;

import java.sql.Connection;
import com.fr.script.Calculator;
import java.sql.SQLException;
import java.util.Map;

/**
 * 智能提交: 按主键有这条记录时修改, 没有时插入.
 */
public class IntelliDMLConfig extends DMLConfig {
    public int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues, Map kvMap) throws SQLException {
        UpdateConfig update = new UpdateConfig();
        copyTo(update);
        int count = update.dmlSubmit(conn, ca, columnValues, kvMap);
        // A count of zero leads to the insert, with the same values and kvMap.
        if (count > 0) {
            return count;
        }
        InsertConfig insert = new InsertConfig();
        copyTo(insert);
        return insert.dmlSubmit(conn, ca, columnValues, kvMap);
    }

    /**
     * The copies share this config's table and ColumnConfig objects; being new, each copy starts
     * with an empty column-type cache.
     */
    private void copyTo(DMLConfig config) {
        config.setTable(getTable());
        config.setUpdateSelected(isUpdateSelected());
        for (int i = 0; i < getColumnConfigCount(); i++) {
            config.addColumnConfig(getColumnConfig(i));
        }
    }
}
