/*
 * Contract for a table's data source: resolving its BITable and key, listing distinct field
 * values, writing its rows into per-column NIOWriter indexes, and reporting the field relations
 * and the query start time recorded for it.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cube.engine.newio.NIOWriter;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.db.BITable;
import com.fr.json.JSONArray;

/**
 * 数据来源
 */
public interface BIDataSource {

    /**
     * 获取表的BITable
     *
     * @return 返回表
     */
    public BITable getBaseBITable();

    /**
     * 获得字段的一些值
     *
     * @param column 字段
     * @return  字段的值
     */
    public JSONArray getDistinctValues(BIDataColumn column);

    public BITableKey getTableKey();

    /**
     * In DBDataSource, writers and columns share positions, only positions below start are read,
     * and the return value is the number of rows written.
     */
    public long writeSimpleIndex(NIOWriter writer[], long currentTime, BIDataColumn[] columns, int start);

    /**
     * 输出ETL到分组表时用的简单索引
     */
    public long writeSimpleIndexASETLTargetTable(NIOWriter[] writers, long currentTime, BIDataColumn[] columns,
                                                 int start, BITableKey tableKey);

    /**
     * Millis recorded when the read's query began, or 0 if no read has run.
     */
    public long getSqlTime();


    public BIFieldGroupRelation[] getFieldGroupRelation();

    public BIFieldFormulaRelation[] getFieldFormulaRelation();

    public BIFieldUnionRelation getFieldUnionRelation();

}
