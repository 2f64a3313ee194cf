/*
 * Data source for an ETL table, named by table name under the fixed ETL db name. Metadata comes
 * from the ETL table's basic table. writeSimpleIndex hands the whole read to the ETL table's
 * target table and passes this source's key, so the target can find the ETL definition. Distinct
 * values and acting as an ETL target are unsupported.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.aconfig.BIDataSourceManager;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.json.JSONArray;

/**
 * ETL类数据源
 */
public class ETLDataSource extends BINoneSchemaAndLinkDataSource {

    protected ETLDataSource(String tableName) {
        super("__FR_BI_ETL__", tableName);
    }

    @Override
    public BITable getBaseBITable() {
        return BIDataSourceManager.getInstance().getETLTable(table.getTableName()).getBasicTable();
    }

    @Override
    public JSONArray getDistinctValues(BIDataColumn column) {
        throw new UnsupportedOperationException();
    }

    @Override
    public long writeSimpleIndex(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start) {
        // Records when the read is delegated; the target's own query time is not copied back here.
        sqlTime = System.currentTimeMillis();
        return BIDataSourceManager.getInstance().getETLTable(table.getTableName()).getTargetTable().writeSimpleIndexASETLTargetTable(writers, currentTime, columns, start, table);
    }

    @Override
    //输出ETL到分组表时用的简单索引
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] writers, long currentTime, BIDataColumn[] columns, int start, BITableKey tableKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean isCluster() {
        return false;
    }
}
