package com.fr.bi.data.tabledatapackage;

import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.json.JSONArray;

/**
 * 数据挖掘生成的表的数据源.
 * <p>
 * 挖掘表只保存了定义(MiningTable)，本工程没有挖掘算法，所以读表结构和生成索引都不支持.
 */
public class MiningDataSource extends BINoneSchemaAndLinkDataSource {

    public static final String XML_TAG = "__FR_BI_MINING__";

    protected MiningDataSource(String tableName) {
        super(XML_TAG, tableName);
    }

    @Override
    public BITable getBaseBITable() {
        throw new UnsupportedOperationException("mining table " + table.getTableName());
    }

    @Override
    public JSONArray getDistinctValues(BIDataColumn column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long writeSimpleIndex(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start) {
        throw new UnsupportedOperationException("mining table " + table.getTableName());
    }

    @Override
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start, BITableKey tableKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isCluster() {
        return false;
    }
}
