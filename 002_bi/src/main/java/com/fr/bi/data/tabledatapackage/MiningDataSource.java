/*
 * Acts as the data source for a mining table under a fixed connection name. It reports no columns,
 * no distinct values and no rows. The two write methods only record the current time in sqlTime
 * and return 0 rows. It also reports that it is not a cluster source.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.json.JSONArray;

/**
 * 数据挖掘生成的表的数据源.
 * <p>
 * 挖掘表只保存了定义(MiningTable)，没有自己的数据，和预览时一样作为没有字段、没有行的表.
 */
public class MiningDataSource extends BINoneSchemaAndLinkDataSource {

    protected MiningDataSource(String tableName) {
        super("__FR_BI_MINING__", tableName);
    }

    @Override
    public BITable getBaseBITable() {
        // A new, column-free table is built on each call, named after the source table.
        return new BITable(null, table.getTableName());
    }

    @Override
    public JSONArray getDistinctValues(BIDataColumn column) {
        return new JSONArray();
    }

    /**
     * @return 写入的行数，为0
     */
    @Override
    public long writeSimpleIndex(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start) {
        // sqlTime is set so timing still has a value, although nothing is written to the writers.
        sqlTime = System.currentTimeMillis();
        return 0;
    }

    @Override
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start, BITableKey tableKey) {
        sqlTime = System.currentTimeMillis();
        return 0;
    }

    @Override
    protected boolean isCluster() {
        return false;
    }
}
