/*
 * Describes a row-to-column ETL table built from JSON and works out its shape from the target
 * source. The target's rows are grouped by one column. Each distinct value of the column-name
 * column then turns every dimension column into several new columns. The column positions, the
 * distinct values and the resulting table are all looked up again from the target source on each
 * call. The JSON is kept only so it can be handed back from createJSON.
 */
package com.fr.bi.data.db;

import com.fr.bi.data.BIDataColumn;
import com.fr.bi.data.tabledatapackage.BIAbstractDataSource;
import com.fr.bi.data.tabledatapackage.BIDataSource;
import com.fr.bi.util.BIDataUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 行转列的ETL表：目标表按分组列分组，每组一行；分组内按列名列(lc)的每个不同值，把维度列展开成新的列.
 * <p>
 * 新表的列依次为：分组列、其它列(取每组第一行)、每个维度列×每个列名值.
 */
public class ETLTable {

    private String tableName;

    private BIDataSource targetTable;

    private String groupName;

    private String lcName;

    private String[] otherColumns = new String[0];

    private String[] dimensionColumns = new String[0];

    private JSONObject definition;

    /**
     * 读取table_name、target({connection_name, schema_name, table_name, dbLink})、group_name、lc_name、
     * other_columns和dimension_columns
     */
    public void parseJSON(JSONObject jo) throws Exception {
        // The JSON object itself is kept, not a copy, and returned unchanged by createJSON.
        definition = jo;
        // table_name, target, group_name and lc_name are read with getString or getJSONObject,
        // while the two column lists may be absent.
        tableName = jo.getString("table_name");
        targetTable = BIAbstractDataSource.createBIDataSource(jo.getJSONObject("target"));
        groupName = jo.getString("group_name");
        lcName = jo.getString("lc_name");
        otherColumns = toArray(jo.optJSONArray("other_columns"));
        dimensionColumns = toArray(jo.optJSONArray("dimension_columns"));
    }

    private static String[] toArray(JSONArray ja) throws Exception {
        // An absent array gives an empty result, so the loops over the column lists still run
        // safely.
        String[] result = new String[ja == null ? 0 : ja.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ja.getString(i);
        }
        return result;
    }

    /**
     * @return 读入的定义
     */
    public JSONObject createJSON() {
        return definition;
    }

    public String getTableName() {
        return tableName;
    }

    public BIDataSource getTargetTable() {
        return targetTable;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLcName() {
        return lcName;
    }

    /**
     * @return 其它列在目标表中的位置
     */
    public ArrayList<Integer> getOtherColumnsIndex() {
        // A name missing from the target gives -1 in the list rather than an error.
        BITable table = targetTable.getBaseBITable();
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (String name : otherColumns) {
            list.add(table.getBIColumnIndex(name));
        }
        return list;
    }

    /**
     * @return 维度列在目标表中的位置
     */
    public int[] getDimentionColumnsIndex() {
        BITable table = targetTable.getBaseBITable();
        int[] indexes = new int[dimensionColumns.length];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = table.getBIColumnIndex(dimensionColumns[i]);
        }
        return indexes;
    }

    /**
     * @return 列名列的每个不同值到它的序号
     */
    public Map getDistinctLcNameIndexMap() {
        BITable table = targetTable.getBaseBITable();
        // Throws if lcName is not a column of the target, because getBIColumnIndex returns -1.
        BIColumn lc = table.getBIColumn(table.getBIColumnIndex(lcName));
        // A column of cube type 0 is read as double, and any other type as string, before asking
        // the source for distinct values.
        BIDataColumn column = new BIDataColumn(targetTable.getTableKey().getDbName(), targetTable.getTableKey().getSchema(),
                targetTable.getTableKey().getTableName(), lcName, lc.getBitype() == 0 ? BIDataUtils.CLASS_DOUBLE : BIDataUtils.CLASS_STRING, lc.getColumnSize());
        JSONArray values = targetTable.getDistinctValues(column);
        Map<Object, Integer> map = new LinkedHashMap<Object, Integer>();
        for (int i = 0; i < values.length(); i++) {
            // map.size() is read before put, so each new key gets the next index. Values x, y, z
            // give {x:0, y:1, z:2} in the order the source returned them.
            map.put(values.opt(i), map.size());
        }
        return map;
    }

    /**
     * @return 行转列之后的表的列
     */
    public BITable getBasicTable() {
        // Column order: the group column, then the other columns, then for each dimension column
        // one new column per value. Dimensions a, b with values x, y give x_a, y_a, x_b, y_b.
        BITable target = targetTable.getBaseBITable();
        BITable table = new BITable(null, tableName);
        table.addBIColumn(target.getBIColumn(target.getBIColumnIndex(groupName)));
        for (String name : otherColumns) {
            table.addBIColumn(target.getBIColumn(target.getBIColumnIndex(name)));
        }
        // Queries the target's distinct values again on every call.
        List<Object> lcValues = new ArrayList<Object>(getDistinctLcNameIndexMap().keySet());
        for (String name : dimensionColumns) {
            BIColumn dimension = target.getBIColumn(target.getBIColumnIndex(name));
            for (Object lcValue : lcValues) {
                // Each new column takes its SQL type and size from its dimension column, and its
                // name is the value and the dimension name joined by "_".
                table.addBIColumn(new BIColumn(lcValue + "_" + name, dimension.getType(), dimension.getColumnSize()));
            }
        }
        return table;
    }
}
