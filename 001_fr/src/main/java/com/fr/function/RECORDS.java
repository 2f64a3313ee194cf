/*
 * Reads one column from a database table through a named connection, returning either every value
 * in that column as an FArray or a single value at a one-based row. run parses the arguments and
 * delegates to records. records resolves the connection, checks that the table exists, validates
 * or resolves the column, builds and runs a select, and walks the result set. The column can be
 * given by name, matched case-insensitively by isColumnName, or by one-based Integer position.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FArray;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class RECORDS extends AbstractFunction {

    public Object run(Object[] vs) {
        // Takes three or four arguments: connection name, table, field, and an optional row.
        if (vs.length < 3 || vs.length > 4) {
            return Primitive.ERROR_NAME;
        }

        String name = vs[0].toString();
        String table = vs[1].toString();
        Object field = vs[2];
        Object rowObj = null;
        int rowIndex = -1;
        if (vs.length == 4) {
            rowObj = vs[3];
            // Only an Integer row is honoured; any other type, such as a Double, leaves rowIndex
            // at -1 and the whole column is returned.
            if (rowObj instanceof Integer) {
                rowIndex = Integer.parseInt(rowObj.toString());
            }
        }

        return records(name, table, field, rowIndex);

    }

    /**
     * Returns NULL on a lookup, connection, table or column-name failure; otherwise returns the
     * FArray of column values, or the value at a one-based rowIndex when one was given.
     */
    private Object records(String name, String table, Object field, int rowIndex) {

        FArray array = new FArray();

        if (field == null || table == null || name == null) {
            return Primitive.NULL;
        }

        Connection con = DatasourceManager.getInstance().getConnection(name);
        if (con == null) {
            return Primitive.NULL;
        }

        java.sql.Connection conn = null;
        try {
            conn = con.createConnection();
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            return Primitive.NULL;
        }

        // Exits taken after the connection opens but before the query close it themselves, because
        // the finally block below only covers the phase that reads results.
        if (!DBUtils.isExsitedTable(con, table)) {
            DBUtils.closeConnection(conn);
            return Primitive.NULL;
        }

        String sql = "";
        String[] columnNames = null;
        int col = 0;
        // A named field must match one of the table's columns, taken from a select * on it; an
        // Integer field skips this check and is resolved by position instead.
        if (!(field instanceof Integer)
                && !isColumnName(DBUtils.checkInColumnNames(conn, "select * from " + table), field.toString())) {
            DBUtils.closeConnection(conn);
            return Primitive.NULL;
        }
        sql = "select " + field + " from " + table;
        if (field instanceof Integer) {
            // Column numbers are one-based: with columns name,start,end, field 2 selects start,
            // and that same name is later used to read each row.
            col = Integer.parseInt(field.toString());
            sql = "select * from " + table;
            columnNames = DBUtils.checkInColumnNames(conn, sql);
            sql = "select " + columnNames[col - 1] + " from " + table;
        }

        PreparedStatement st = null;
        try {
            st = conn.prepareStatement(sql);
        } catch (SQLException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            DBUtils.closeConnection(conn);
            return Primitive.NULL;
        }

        ResultSet set = null;
        try {
            set = st.executeQuery();
        } catch (SQLException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        }


        try {
            if (rowIndex < 0) {

                // A negative rowIndex means the row argument was absent or not an Integer, so
                // every row is collected.
                while (set.next()) {
                    if (field instanceof Integer) {
                        Object ob = set.getObject(columnNames[col - 1]);
                        array.add(ob);
                    } else {
                        Object ob = set.getObject(field.toString());
                        array.add(ob);
                    }
                }
                return array;
            }

            // Rows are counted from 1, so rowIndex 2 returns the value from the second fetched
            // row; a rowIndex of 0 or past the last row matches nothing and the empty array is
            // returned after the loop.
            int count = 0;
            while (set.next()) {
                count++;
                if (count == rowIndex) {
                    if (field instanceof Integer) {
                        return set.getObject(columnNames[col - 1]);
                    } else {
                        return set.getObject(field.toString());
                    }
                }
            }
        } catch (SQLException ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
        } finally {
            // Result set, statement and connection are closed on every path out of this block,
            // including the returns inside it.
            DBUtils.closeResultSet(set);
            DBUtils.closeStatement(st);
            DBUtils.closeConnection(conn);
        }
        return array;
    }

    private static boolean isColumnName(String[] columnNames, String field) {
        if (columnNames == null) {
            return false;
        }
        for (String columnName : columnNames) {
            // Null column names are skipped, and matching ignores case, so "END" matches a column
            // named "end".
            if (columnName != null && columnName.equalsIgnoreCase(field)) {
                return true;
            }
        }
        return false;
    }

    public Function.Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "RECORDS(connection, table,field):返回数据库表table中字段名field下的所有元素。"
                + "\n" +
                "示例：" +
                "\n" +
                "数据库BASE中有个名叫task的表的内容如下：" +
                "\n" +
                "name start  end" +
                "\n" +
                "a    2008   2009" +
                "\n" +
                "b    2009   2012" +
                "\n" +
                "那么RECORDS(\"BASE\",\"task\",\"end\")等于[2009,2012].\n" +
                "\n" +
                "RECORDS(connection, table,field,row)返回table中field字段下的第row行的记录，field可以为列名也可以为列号。"
                + "\n" +
                "    RECORDS(\"BASE\",\"task\",\"end\",2)等于2012."
                + "\n" +
                "    RECORDS(\"BASE\",\"task\",2,2)等于2009.";
    }

    public String getEN() {
        return "";
    }
}
