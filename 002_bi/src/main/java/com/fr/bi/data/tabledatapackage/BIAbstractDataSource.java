/*
 * Base for the data sources. It holds a table key (db name, schema, table name, DB link), built
 * once in the constructor, and answers the field group, formula and union relation queries for
 * that key. isCluster, supplied by subclasses, decides whether those relations come from the
 * cluster master through BIClusterUtils or from the local SingleCubeManager generating object. The
 * static createBIDataSource helpers turn a table define, a JSON object or raw key parts into a
 * concrete source through the creator held by BIInterfaceAdapter.
 */
package com.fr.bi.data.tabledatapackage;

import com.fr.base.FRContext;
import com.fr.bi.aconfig.BIInterfaceAdapter;
import com.fr.bi.aconfig.fieldrelation.BIFieldFormulaRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldGroupRelation;
import com.fr.bi.aconfig.fieldrelation.BIFieldUnionRelation;
import com.fr.bi.cluster.utils.BIClusterUtils;
import com.fr.bi.cube.engine.SingleCubeManager;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.data.BIAbstractTableDefine;
import com.fr.bi.data.BITableField;
import com.fr.data.impl.Connection;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 数据来源的基本实现。
 */
public abstract class BIAbstractDataSource implements BIDataSource {
    /**
     * 表
     */
     protected BITableKey table;

    /**
     * Set by subclasses when their main read starts (DBDataSource sets it just before
     * executeQuery), and 0 until then.
     */
    protected long sqlTime;
    protected static final String READ_FROM_DB = "从数据库读取完成进度";


    protected BIAbstractDataSource(String dbName, String schema, String tableName, String dbLink) {
        table = new BITableKey(dbName, schema, tableName, dbLink);
    }

    @Override
    public BITableKey getTableKey() {
        return table;
    }

    @Override
    public BIFieldGroupRelation[] getFieldGroupRelation() {
        // In cluster mode a failed master lookup is printed and becomes an empty array, so callers
        // get no group relations instead of an exception.
        if (isCluster()) {
            try {
                return BIClusterUtils.getMasterGroupRelation(table);
            } catch (Exception e) {
                e.printStackTrace();
                return new BIFieldGroupRelation[0];
            }
        }
        return SingleCubeManager.getInstance().getGeneratringObject().getFieldRelation().getFieldGroupRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    @Override
    public BIFieldFormulaRelation[] getFieldFormulaRelation() {
        if (isCluster()) {
            try {
                return BIClusterUtils.getMasterFormulaRelation(table);
            } catch (Exception e) {
                e.printStackTrace();
                return new BIFieldFormulaRelation[0];
            }
        }
        return SingleCubeManager.getInstance().getGeneratringObject().getFieldRelation().getFieldFormulaRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }


    @Override
    public BIFieldUnionRelation getFieldUnionRelation() {
        if (isCluster()) {
            try {
                return BIClusterUtils.getMasterUnionRelation(table);
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the two array getters, a cluster failure here yields null, so callers
                // must handle null.
                return null;
            }
        }
        return SingleCubeManager.getInstance().getGeneratringObject().getFieldRelation().getFieldUnionRelation(table.getDbName(), table.getSchema(), table.getTableName(), table.getDBLink());
    }

    public static BIDataSource createBIDataSource(BIAbstractTableDefine tableDefine) {
        // Always builds a non-cluster source, whatever the define describes.
        return createBIDataSource(tableDefine.getDbName(), tableDefine.getSchema(), tableDefine.getTableName(), tableDefine.getDBLink(), false);
    }

    public static BIDataSource createBIDataSource(JSONObject jsonObject) throws Exception {
        BITableField tableDefine = new BITableField();
        // Parse errors propagate to the caller, and the result is non-cluster like the overload
        // above.
        tableDefine.parseJSON(jsonObject);
        return createBIDataSource(tableDefine);

    }

    /**
     * The SQL is re-encoded only when both charset names are non-blank: it is turned into bytes in
     * the target charset and those bytes are read back as the original charset. An unsupported
     * charset is logged, and the SQL comes back unchanged.
     */
    protected String dealWithSqlCharSet(String sql, Connection connection) {
        String originalCharset = connection.getOriginalCharsetName();// 原始编码
        String targetEncode = connection.getNewCharsetName();// 编码转换目标编码
        boolean shouldCharSetChange = (StringUtils.isNotBlank(originalCharset) && StringUtils.isNotBlank(targetEncode));
        if (shouldCharSetChange) {
            try {
                sql = new String(sql.getBytes(targetEncode), originalCharset);
            } catch (UnsupportedEncodingException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return sql;
    }

    public static BIDataSource createBIDataSource(String dbName, String schema, String tableName, String dbLink, boolean isCluster) {
        // The creator held by BIInterfaceAdapter picks the concrete class, such as
        // BIDataSourceBasicCreater choosing by db name.
        return BIInterfaceAdapter.getCreater().createDataSource(new BITableKey(dbName, schema, tableName, dbLink), isCluster);
    }

    protected abstract boolean isCluster();

    @Override
    public long getSqlTime() {
        return sqlTime;
    }

}
