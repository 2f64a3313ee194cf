/*
 * Base for hierarchy fields that expand one table column structure into per-level string columns.
 * Subclasses name the source fields in getUsedFieldNames and do the splitting in createLevels.
 * createIndexMap reads each used field's cube file for every row, hands the value arrays to
 * createLevels and writes one string file per level. Unlike BIFieldRelation, the table keys sit at
 * the top level of the JSON rather than under table_infor.
 */
package com.fr.bi.aconfig.fieldrelation;

import com.fr.bi.cube.engine.newio.read.DoubleNIOReader;
import com.fr.bi.cube.engine.reader.StringIndexReader;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.cube.engine.writer.StringIndexWriter;
import com.fr.bi.data.BIDataColumn;
import com.fr.bi.util.BIDataUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.io.File;
import java.util.Arrays;

/**
 * 层级字段：由表中表示层级的字段生成各层的字段，第i个字段为每行在第i层的祖先(从根开始)，没有这一层时为空.
 * <p>
 * 各层字段都是字符串.
 */
public abstract class BIFieldUnionRelation {

    protected BITableKey tableKey;

    /**
     * 每行自己的编号所在的字段
     */
    protected String idFieldName;

    /**
     * 各层生成的字段名
     */
    protected String[] fieldNames = new String[0];

    /**
     * 读取connection_name, schema_name, table_name, dbLink, id_field_name和field_names
     */
    protected void parseCommon(JSONObject jo) throws Exception {
        tableKey = new BITableKey(jo.getString("connection_name"), jo.optString("schema_name", null),
                jo.getString("table_name"), jo.optString("dbLink", null));
        idFieldName = jo.getString("id_field_name");
        JSONArray ja = jo.optJSONArray("field_names");
        // Without "field_names" there are zero levels, so createIndexMap writes no files.
        fieldNames = new String[ja == null ? 0 : ja.length()];
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i] = ja.getString(i);
        }
    }

    protected JSONObject asJsonCommon() throws Exception {
        return tableKey.createJSON().put("id_field_name", idFieldName).put("field_names", new JSONArray(Arrays.asList(fieldNames)));
    }

    public abstract JSONObject asJsonObject() throws Exception;

    public BITableKey getTableKey() {
        return tableKey;
    }

    public String getIdFieldName() {
        return idFieldName;
    }

    /**
     * @return 层数
     */
    public int getColumnLength() {
        return fieldNames.length;
    }

    public String getFieldName(int i) {
        return fieldNames[i];
    }

    /**
     * @return 生成时用到的表中字段
     */
    public abstract String[] getUsedFieldNames();

    /**
     * @return 各层字段的值的类型
     */
    public int getColumnType(BIDataColumn[] columns) {
        // Every level is a string column, whatever the types of the source columns.
        return BIDataUtils.CLASS_STRING;
    }

    /**
     * @return 第i层字段的长度，取编号字段的长度
     */
    public int getColumnSize(int i, BIDataColumn[] columns) {
        // Each level is as wide as the id column, but at least 1; if the id column is not among
        // columns the width is 1.
        BIDataColumn id = findColumn(columns, idFieldName);
        return id == null ? 1 : Math.max(id.getColumnSize(), 1);
    }

    public int getColumnChangedHashCode() {
        // Covers the source fields and level names; subclasses multiply this by 31 and add their
        // own settings.
        return 31 * Arrays.hashCode(getUsedFieldNames()) + Arrays.hashCode(fieldNames);
    }

    /**
     * @param values 表中每行编号字段及其它用到的字段的值
     * @return 每行各层的值
     */
    protected abstract String[][] createLevels(String[][] values);

    /**
     * 读出用到的字段，算出各层的值，写成各层字段的值文件(primary_字段名.fcube)
     *
     * @param groupCounts 各列的分组个数，由之后的索引生成填写
     * @param rowCount    行数
     * @param columns     表的全部列
     * @param path        cube所在的目录
     * @param columnOffset 第一层字段在columns中的位置
     * @param columnCount 列数
     */
    public void createIndexMap(long[] groupCounts, long rowCount, BIDataColumn[] columns, String path, int columnOffset, int columnCount) {
        String[] used = getUsedFieldNames();
        // values[i] holds the rows of used[i], in getUsedFieldNames order, which createLevels
        // relies on, for example the id field at index 0.
        String[][] values = new String[used.length][];
        for (int i = 0; i < used.length; i++) {
            // A used field not found in columns yields an all-null array instead of failing.
            values[i] = readValues(findColumn(columns, used[i]), path, rowCount);
        }
        // levels is indexed [row][level] and must have at least rowCount rows and
        // fieldNames.length entries per row.
        String[][] levels = createLevels(values);
        for (int i = 0; i < fieldNames.length; i++) {
            // Level i takes its width from columns[columnOffset + i], so the level columns must
            // sit consecutively in columns starting at columnOffset.
            StringIndexWriter writer = new StringIndexWriter(new File(path, "primary_" + fieldNames[i] + ".fcube"), columns[columnOffset + i].getColumnSize());
            for (int row = 0; row < rowCount; row++) {
                writer.add(row, levels[row][i]);
            }
            // Each writer is cleared after all rows of its level are added, before the next
            // level's file is opened.
            writer.clear();
        }
    }

    /**
     * Linear scan that skips null entries and returns the first column whose name matches, or null
     * if none does.
     */
    private static BIDataColumn findColumn(BIDataColumn[] columns, String name) {
        for (BIDataColumn column : columns) {
            if (column != null && ComparatorUtils.equals(column.getFieldName(), name)) {
                return column;
            }
        }
        return null;
    }

    /**
     * 数值列按去掉末尾".0"的文字读出
     */
    private static String[] readValues(BIDataColumn column, String path, long rowCount) {
        // rowCount is cast to int; entries stay null when the column is missing.
        String[] values = new String[(int) rowCount];
        if (column == null) {
            return values;
        }
        // Type 0 is read as numbers from the "group_number_" file; any other type is read as
        // strings from the "primary_" file using the column width.
        if (column.getType() == 0) {
            DoubleNIOReader reader = new DoubleNIOReader(new File(path, "group_number_" + column.getFieldName() + ".fcube"));
            for (int row = 0; row < rowCount; row++) {
                double v = reader.get(row);
                // NaN becomes null, and whole numbers drop the fraction: 3.0 gives "3", while 2.5
                // stays "2.5".
                values[row] = Double.isNaN(v) ? null : (v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v));
            }
            reader.clear();
        } else {
            StringIndexReader reader = new StringIndexReader(new File(path, "primary_" + column.getFieldName() + ".fcube"), column.getColumnSize());
            for (int row = 0; row < rowCount; row++) {
                values[row] = reader.get(row);
            }
            reader.clear();
        }
        return values;
    }
}
