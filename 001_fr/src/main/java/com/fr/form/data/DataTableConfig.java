/*
 * Describes which data set, and which of its columns, a widget takes as a whole table. It stores
 * that as one TableDataAttr XML element and turns it into JSON with column names and row values.
 * createAttrResult looks up the live data model through the calculator, uses columnIndexes to pick
 * and order the columns, and copies every row of those columns. The columns array is never null,
 * because setColumns, readXML and clone all keep at least an empty array, and empty means all
 * columns.
 */
package com.fr.form.data;

import com.fr.base.FRContext;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 控件值取数据集的整张表: 数据集名和要取的列(为空时取所有列)
 */
public class DataTableConfig implements XMLable {

    private static final String XML_TAG = "TableDataAttr";

    private String tableDataName;
    private String[] columns = new String[0];

    public DataTableConfig() {
    }

    public DataTableConfig(String tableDataName) {
        this.tableDataName = tableDataName;
    }

    public String getTableDataName() {
        return tableDataName;
    }

    /**
     * 设置数据集名
     *
     * @param tableName 数据集名
     */
    public void setTableName(String tableName) {
        this.tableDataName = tableName;
    }

    public String[] getColumns() {
        return columns;
    }

    public void setColumns(String[] columns) {
        this.columns = columns == null ? new String[0] : columns;
    }

    /**
     * 取数据集的值: {"columns":[列名...], "data":[[行的值...]...]}
     *
     * @param c 计算器
     * @return json对象, 没有数据集时列和数据都为空
     */
    public Object createAttrResult(Calculator c) {
        JSONObject jo = new JSONObject();
        JSONArray cols = new JSONArray();
        JSONArray data = new JSONArray();
        try {
            // Both arrays are put in before they are filled, so an early return or a caught
            // exception still yields an object with both keys.
            jo.put("columns", cols);
            jo.put("data", data);
            // A blank name skips the lookup; with no data model, both columns and data stay empty.
            DataModel dm = StringUtils.isBlank(tableDataName) ? null : DataCoreUtils.getLiveDataModel(c, tableDataName);
            if (dm == null) {
                return jo;
            }
            int[] indexes = columnIndexes(dm, cols);
            // Each row holds its values in the same order as the names written into cols.
            for (int r = 0, rowCount = dm.getRowCount(); r < rowCount; r++) {
                JSONArray row = new JSONArray();
                for (int i = 0; i < indexes.length; i++) {
                    row.put(dm.getValueAt(r, indexes[i]));
                }
                data.put(row);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }

    /**
     * Fills cols with the chosen names and returns the matching model indexes. With no configured
     * columns, every model column is taken in model order. Otherwise the configured names are
     * taken in their own order, each matched to the first model column whose trimmed name equals
     * it, and unmatched names are dropped. Example: model [" id", "name", "age"] with columns
     * ["age", "x", "id"] gives indexes [2, 0] and names ["age", "id"].
     */
    private int[] columnIndexes(DataModel dm, JSONArray cols) throws Exception {
        int count = dm.getColumnCount();
        if (columns.length == 0) {
            int[] all = new int[count];
            for (int i = 0; i < count; i++) {
                all[i] = i;
                cols.put(dm.getColumnName(i));
            }
            return all;
        }
        int[] found = new int[columns.length];
        int len = 0;
        for (int k = 0; k < columns.length; k++) {
            for (int i = 0; i < count; i++) {
                if (ComparatorUtils.equals(dm.getColumnName(i).trim(), columns[k])) {
                    found[len++] = i;
                    cols.put(columns[k]);
                    break;
                }
            }
        }
        // Trims the array to the number of names actually found.
        int[] result = new int[len];
        System.arraycopy(found, 0, result, 0, len);
        return result;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            tableDataName = reader.getAttrAsString("tableName", null);
            String cols = reader.getAttrAsString("columns", null);
            // Columns are stored comma-joined; an empty or missing attribute means all columns.
            setColumns(StringUtils.isEmpty(cols) ? null : cols.split(","));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (tableDataName != null) {
            writer.attr("tableName", tableDataName);
        }
        if (columns.length > 0) {
            writer.attr("columns", StringUtils.join(",", columns));
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof DataTableConfig
                && ComparatorUtils.equals(tableDataName, ((DataTableConfig) obj).tableDataName)
                && java.util.Arrays.equals(columns, ((DataTableConfig) obj).columns);
    }

    public Object clone() throws CloneNotSupportedException {
        DataTableConfig cloned = (DataTableConfig) super.clone();
        // The array is copied, so changing its elements in the clone does not change them in the
        // original.
        cloned.columns = columns.clone();
        return cloned;
    }
}
