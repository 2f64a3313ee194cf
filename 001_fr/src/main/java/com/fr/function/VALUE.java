/*
 * Implements the report formula VALUE, which reads cells from a named table data set in one of
 * three modes chosen by the number of arguments. The data model is looked up first as a shared
 * live model for the current calculator, and then through the table data registry. A column
 * argument may be a 1-based number or a column name, which columnToInt turns into a number. Two
 * arguments return the whole column as an FArray, and three return one cell by 1-based row. Four
 * or five arguments filter the column by matching another column against a value, and a fifth
 * argument picks one match by position.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableData;
import com.fr.data.core.DataCoreUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

/**
 * Gets the value from tableData of certain row and column number.
 */
public class VALUE extends AbstractFunction {

    /**
     * VALUE的主要方法，返回对应的列值。
     *
     * @param args 参数
     * @return 返回的列
     */
    public Object run(Object[] args) {
        // With fewer than two arguments there is no table name and column to read, so a name error
        // is returned instead of a value.
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        String tableDataName = args[0].toString();
        Object column = args[1];
        int colIndex = -1;
        FArray array = new FArray();

        Calculator cal = getCalculator();
        // A shared live model for this name is preferred; only when none exists is the table data
        // looked up and a fresh model created, and rs stays null if neither is found.
        DataModel rs = SynchronizedLiveDataModelUtils.getSELiveDataModel4Share(cal, tableDataName);
        if (rs == null) {
            TableData td = DataCoreUtils.getTableData(cal, tableDataName);
            rs = td == null ? null : td.createDataModel(cal);
        }

        // Only String and Integer columns are resolved; any other type keeps colIndex at -1, which
        // the range check below turns into NULL.
        if (column instanceof String) {
            colIndex = columnToInt(rs, column.toString());
        } else if (column instanceof Integer) {
            colIndex = Integer.parseInt(column.toString());
        }

        try {
            // Column numbers are 1-based, so for a 3-column model only 1 to 3 pass; a missing
            // model or an unknown column name also ends here.
            if (rs == null || colIndex > rs.getColumnCount() || colIndex < 1) {
                return Primitive.NULL;
            }

            // The whole target column is copied first because every mode below reads its result
            // from this array.
            for (int r = 0; r < rs.getRowCount(); r++) {
                array.add(rs.getValueAt(r, colIndex - 1));
            }

            if (args.length <= 2) {
                return array;
            }

            // Four or more arguments select filter mode, where args[2] is the column to compare
            // and args[3] the value to match; exactly three arguments select row mode.
            if (args.length > 3) {
                Object orgCol = args[2];
                int orgColIndex = -1;

                if (orgCol instanceof String) {
                    orgColIndex = columnToInt(rs, orgCol.toString());
                } else if (orgCol instanceof Integer) {
                    orgColIndex = Integer.parseInt(orgCol.toString());
                }

                if (orgColIndex > rs.getColumnCount() || orgColIndex < 1) {
                    return Primitive.NULL;
                }

                Object tarObj = args[3];
                FArray tarArray = new FArray();
                // The array holds one entry per row, so i is also the row index used to read the
                // compare column.
                for (int i = 0; i < array.length(); i++) {
                    if (ComparatorUtils.equals(tarObj, rs.getValueAt(i, orgColIndex - 1))) {
                        tarArray.add(array.elementAt(i));
                    }
                }

                if (tarArray.length() == 0) {
                    return Primitive.NULL;
                }

                if (args.length == 4) {
                    return tarArray;
                }

                // A missing or unparsable position leaves idx at 0; otherwise it is clamped, so
                // with 3 matches a position of 5 gives index 2 and a position of 0 gives index 0.
                int idx = 0;
                try {
                    idx = Integer.parseInt(args[4].toString()) - 1;
                } catch (Exception ex) {
                    //Ignore
                }
                if (idx < 0) {
                    idx = 0;
                } else if (idx > tarArray.length() - 1) {
                    idx = tarArray.length() - 1;
                }
                return tarArray.elementAt(idx);
            } else {
                int rowIndex;
                try {
                    // The row must read as a plain integer: Integer 3 or the text "3" works, while
                    // text such as "3.0" returns NULL.
                    rowIndex = Integer.parseInt(args[2].toString());
                } catch (NumberFormatException ex) {
                    return Primitive.NULL;
                }
                if (rowIndex > rs.getRowCount() || rowIndex < 1) {
                    return Primitive.NULL;
                }
                return array.elementAt(rowIndex - 1);
            }

        } catch (TableDataException ex) {
            return Primitive.NULL;
        }
    }

    /**
     * 按列名查找列号（从1开始），找不到时返回-1。
     */
    private int columnToInt(DataModel rs, String columnName) {
        // Returns the 1-based number of the first column whose name matches, so the second column
        // gives 2; a null model gives -1.
        if (rs != null) {
            try {
                for (int i = 0; i < rs.getColumnCount(); i++) {
                    if (ComparatorUtils.tableDataColumnNameEquals(rs.getColumnName(i), columnName)) {
                        return i + 1;
                    }
                }
            } catch (TableDataException e) {
                // A failure while reading column names is logged and treated as not found.
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return -1;
    }

    public Function.Type getType() {
        return REPORT;
    }

    /**
     * Help text shown for the function, listing each call form with its examples.
     */
    public String getCN() {
        return
                "VALUE(tableData,col,row)"
                        + "返回tableData中列号为col的值, 行号为row。" + "\n"
                        + "tableData:tableData的名字，字符串形式的。" + "\n"
                        + "row:行号。"
                        + "\n" + "col:列号。" + "\n"
                        + "备注:" + "\n"
                        + "    先从报表数据集中查找，然后再从服务器数据集中查找，返回的是tableData的行数。"
                        + "\n"
                        + "示例:" + "\n"
                        + "VALUE(\"country\",5,3)等于"
                        + "South America。" + "\n"
                        + "VALUE(\"Simple\",8,3)等于"
                        + "jonnason。" + "\n"
                        + "示例：VALUE(\"country\",5,\"大陆\")等于South America。" + "\n" + "\n"
                        + "VALUE(tableData,col)返回tableData中列号为col的一列值。\n"
                        + "VALUE(tableData,targetCol, orgCol, element)返回tableData中第targetCol列中的元素，这些元素对应的第orgCol列的值为element。\n"
                        + "示例：" + "\n"
                        + "tableData : co" + "\n"
                        + "国家 省份" + "\n" + "\n"
                        + "中国 江苏" + "\n"
                        + "中国 浙江" + "\n"
                        + "中国 北京" + "\n"
                        + "美国 纽约" + "\n"
                        + "美国 新泽西" + "\n"
                        + "VALUE(\"co\",2, 1, \"中国\")等于[\"江苏\", \"浙江\", \"北京\"]。" + "\n"
                        + "特别说明：列号也可以写为列名。"
                        + "\n"
                        + "VALUE(tableData,targetCol, orgCol, element, idx)返回VALUE(tableData,targetCol, orgCol, element)数组的第idx个值。" + "\n"
                        + "特别说明：idx的值小于0时，会取数组的第一个值，idx的值大于数组长度时，会取数组的最后一个值。" + "\n";
    }

    public String getEN() {
        return "";
    }

}
