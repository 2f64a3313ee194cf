/*
 * Looks up a named data connection, opens a JDBC connection through it, and returns the column
 * names of a given table as an FArray. run takes the connection name first and the table name
 * second. A failure to find the connection or to open it yields Primitive.NULL, while a table that
 * does not exist yields an empty array. The JDBC connection is opened only after the lookup
 * succeeds and is closed in a finally block once the column names are read.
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

public class FIELDS extends AbstractFunction {

    public Object run(Object[] vs) {

        // Exactly two arguments are required; any other count is reported as a name error rather
        // than a value error.
        if (vs.length != 2) {
            return Primitive.ERROR_NAME;
        }

        // Argument order matters: vs[0] is the connection name and vs[1] the table.
        String table = vs[1].toString();
        String name = vs[0].toString();
        if (table == null || name == null) {
            return Primitive.NULL;
        }

        // Connection names resolve through the shared DatasourceManager instance; an unknown name
        // gives null here and the function returns NULL.
        Connection con = DatasourceManager.getInstance().getConnection(name);
        if (con == null) {
            return Primitive.NULL;
        }

        java.sql.Connection conn = null;
        try {
            // A failure to open the JDBC connection is logged and turned into NULL, so the formula
            // receives a value instead of the exception.
            conn = con.createConnection();
        } catch (Exception ex) {
            FRContext.getLogger().error(ex.getMessage(), ex);
            return Primitive.NULL;
        }
        // Starts empty so that, when the table does not exist, the function still returns an empty
        // FArray instead of NULL.
        String[] columnNames = new String[0];

        try {
            if (DBUtils.isExsitedTable(con, table)) {
                // The query text is handed to checkInColumnNames to read column names; no rows are
                // collected into the result.
                String sql = "select * from " + table;
                columnNames = DBUtils.checkInColumnNames(conn, sql);
            }
        } finally {
            // Closing in finally releases the connection even if the existence check or the
            // column-name read throws.
            DBUtils.closeConnection(conn);
        }

        return new FArray(columnNames);
    }

    public Type getType() {
        return Function.REPORT;
    }

    public String getCN() {
        return "FIELDS(connectionName,tableName):返回tableName这个表中的所有字段名。" +
                "\n" +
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
                "那么FIELDS(\"BASE\",\"task\")等于[name,start,end].";
    }

    public String getEN() {
        return "FIELDS(connectionName,tableName):returns the fields' name of tableName." +
                "\n" +
                "Example：" +
                "\n" +
                "A table named task is in the database:BASE, the content of the table as follows:" +
                "\n" +
                "name start  end" +
                "\n" +
                "a    2008   2009" +
                "\n" +
                "b    2009   2012" +
                "\n" +
                "then FIELDARRAY \"BASE\",\"task\") returns [name,start,end].";
    }
}
