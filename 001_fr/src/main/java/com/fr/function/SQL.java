/*
 * Runs a query through a named database connection and returns one cell, a whole column as an
 * FArray, or NULL. Column and row arguments are one-based and are converted to zero-based indexes;
 * an optional fifth argument is passed on as a row limit. Once the try block is entered, the
 * result set built by DBTableData is released in finally, whether the read succeeds or throws
 * TableDataException.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.impl.AbstractDBDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.data.TableDataException;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.SQLException;

public class SQL extends AbstractFunction {

    @Override
    public Object run(Object[] vs) {

        // Connection name, SQL text and column number are required; row and row limit are
        // optional.
        if (vs.length < 3) {
            return Primitive.ERROR_NAME;
        }

        String name = Utils.objectToString(vs[0]);

        String sql = Utils.objectToString(vs[1]);

        // Converts the one-based column to zero-based, so column 2 becomes index 1.
        int columnIndex = Utils.objectToNumber(vs[2], false).intValue()-1;
        // -1 marks a missing row argument; after subtracting one, a row argument of 0 or less also
        // gives a negative index and so takes the whole-column path.
        int rowIndex = -1;//默认值

        if (vs.length > 3) {
            rowIndex = Utils.objectToNumber(vs[3], false).intValue()-1;
        }

        // -1 is passed on when no limit is given; its meaning is decided by
        // createCacheableDBResultSet.
        int maxmenrow = -1;
        if (vs.length > 4){
            maxmenrow = Utils.objectToNumber(vs[4], false).intValue();
        }

        AbstractDBDataModel resultSet = DBTableData.createCacheableDBResultSet(
                new NameDatabaseConnection(name), sql, maxmenrow
        );
        try {
            // Row 2, column 2 in the formula reads getValueAt(1, 1).
            if (rowIndex >= 0) {
                return resultSet.getValueAt(rowIndex, columnIndex);
            }
            Object[] resArray = new Object[resultSet.getRowCount()];

            for (int i = 0; i < resArray.length; i++) {
                resArray[i] = resultSet.getValueAt(i, columnIndex);
            }
            // A one-row result is unwrapped to its single value rather than a one-element array,
            // so it looks the same as a single-cell lookup.
            if (resArray.length == 1) {
                return resArray[0];
            }
            // No rows gives NULL, not an empty array.
            if (resArray.length == 0){
                return Primitive.NULL;
            }
            return new FArray(resArray);

        } catch (TableDataException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return Primitive.NULL;
        } finally {
            try {
                // tryDestroy runs after the return value is computed; its SQLException is logged
                // so it does not replace the result.
                resultSet.tryDestroy();
            } catch (SQLException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "SQL(connectionName,sql,columnIndex,rowIndex)"
                + "返回通过sql语句从connectionName中获得数据表的第columnIndex"
                + "列第rowIndex行所对应的元素。"
                + "\n"
                + "connectionName：数据库库的名字，字符串形式；"
                + "\n"
                + "sql:SQL语句，字符串形式；"
                + "\n"
                + "columnIndex:列序号，整形;"
                + "\n"
                + "rowIndex:行序号，整形。"
                + "\n"
                + "备注:行序号可以不写，这样返回值为数据列。"
                + "\n"
                + "示例："
                + "\n"
                + "以我们提供的数据源HSQL为例"
                + "\n"
                + "SQL(\"HSQL\",\"SELECT * FROM CUSTOMER\",2,2)等于王先生。";
    }

    public String getEN() {
        return "SQL(connectionName,sql,columnIndex,rowIndex)"
                + "returns the content at column columnIdex and row rowIndex form the table, which is "
                + "selected from the connection, buy the sql Statement. "
                + "\n"
                + "sql:SQL Statement，string type；"
                + "\n"
                + "columnIndex:index of column，int type;"
                + "\n"
                + "rowIndex:index of row，int type。"
                + "\n"
                + "Remarks:"
                + "\n"
                + "The parameter of rowIndex is non-essential, and when it's absent a field will be returned."
                + "\n"
                + "Examples:"
                + "\n"
                + "Data source HSQL，for instance"
                + "\n"
                + "SQL(\"HSQL\",\"SELECT * FROM CUSTOMER\",2,2)returns \"Mr Wang\"。";
    }
}
