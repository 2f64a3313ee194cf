/*
 * Describes one table to be created in the database and runs its DDL. getColumns fills the column
 * list lazily through initColumns. createTableSQL turns the columns and the optional
 * foreignReference into a CREATE TABLE statement. createTable either runs that statement or, for
 * an existing table at check level 1, adds missing columns with ALTER TABLE. The SQL dialect is
 * taken from the connection on every call.
 */
package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FRLogger;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 一张要建在数据库里的表: 子类给出表名和各列, 需要时给出外键引用的表和列.
 */
public abstract class AbstractTableObject {
    /**
     * 检查已有表的程度: 0只看表在不在; 1还把缺少的列补上.
     */
    protected int checkTableExistLevel = 1;
    /**
     * Filled by addColumn. initColumns adds its columns only on the first getColumns call, after
     * any columns added earlier.
     */
    protected List columnsList = new ArrayList();
    private boolean columnsInited = false;

    public abstract Table getTable();

    protected abstract void initColumns();

    /**
     * 外键引用的表和列, 如 "T(A,B)"; 没有外键时为null.
     */
    public String foreignReference() {
        return null;
    }

    public void addColumn(Column column) {
        columnsList.add(column);
    }

    public void addColumn(String name, int type, ColumnSize size) {
        addColumn(new Column(name, type, size));
    }

    public void addColumn(String name, int type, ColumnSize size, boolean allowNull) {
        addColumn(new Column(name, type, size, null, allowNull, false, false));
    }

    public void addColumn(String name, int type, ColumnSize size, boolean allowNull, boolean primaryKey) {
        addColumn(new Column(name, type, size, null, allowNull, primaryKey, false));
    }

    public void addColumn(String name, int type, ColumnSize size, boolean allowNull, boolean primaryKey, boolean selfIncrease) {
        addColumn(new Column(name, type, size, null, allowNull, primaryKey, selfIncrease));
    }

    /**
     * initColumns runs at most once. The flag is set before the call, so a getColumns made inside
     * initColumns does not recurse.
     */
    public List getColumns() {
        if (!columnsInited) {
            columnsInited = true;
            initColumns();
        }
        return columnsList;
    }

    /**
     * 表是否已在数据库中; 出错时当作不在.
     */
    public boolean checkExist(Connection cn) {
        // Any SQLException is logged and the table is reported as absent. createTable would then
        // try CREATE TABLE, and dropTable would do nothing.
        try {
            return DBUtils.isExistedTable(cn, getTable().toString());
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * 建表语句.
     */
    public String createTableSQL(Dialect dialect) {
        List columns = getColumns();
        StringBuffer sb = new StringBuffer("CREATE TABLE ").append(dialect.table2SQL(getTable())).append(" (");
        // All primary-key columns go into one PRIMARY KEY clause and all foreign-key columns into
        // one FOREIGN KEY clause. For example, with id as primary key, pid as foreign key and
        // reference "P(ID)", the statement ends ", PRIMARY KEY (id), FOREIGN KEY (pid) REFERENCES
        // P(ID))", with names as the dialect writes them.
        List keys = new ArrayList();
        List foreigns = new ArrayList();
        for (int i = 0; i < columns.size(); i++) {
            Column column = (Column) columns.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(column.toColumnSQL(dialect));
            if (column.isPrimaryKey()) {
                keys.add(dialect.column2SQL(column.getName()));
            }
            if (column.isForeignKey()) {
                foreigns.add(dialect.column2SQL(column.getName()));
            }
        }
        if (!keys.isEmpty()) {
            sb.append(", PRIMARY KEY (").append(join(keys)).append(')');
        }
        String reference = foreignReference();
        // Foreign-key columns are ignored when foreignReference is null. The reference is appended
        // exactly as given.
        if (reference != null && !foreigns.isEmpty()) {
            sb.append(", FOREIGN KEY (").append(join(foreigns)).append(") REFERENCES ").append(reference);
        }
        return sb.append(')').toString();
    }

    private static String join(List list) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * 表不存在时建表; 已存在且检查程度为1时补上缺少的列.
     */
    public void createTable(Connection cn) throws SQLException {
        Dialect dialect = DialectFactory.generateDialect(cn);
        Statement st = cn.createStatement();
        try {
            // A missing table is created from scratch and nothing else is checked.
            if (!checkExist(cn)) {
                st.execute(createTableSQL(dialect));
                return;
            }
            if (checkTableExistLevel < 1) {
                return;
            }
            Set existed = DBUtils.getColumnNames(cn, getTable());
            List columns = getColumns();
            for (int i = 0; i < columns.size(); i++) {
                Column column = (Column) columns.get(i);
                // The lookup uses the upper-cased column name, so it matches only if
                // getColumnNames holds the names in upper case.
                if (!existed.contains(column.getName().toUpperCase())) {
                    // The added column keeps its type, size and default but always allows null and
                    // drops the key and identity flags. This way no NOT NULL, key or identity
                    // clause is applied to the existing rows.
                    Column added = new Column(column.getName(), column.getType(), column.getColumnSize(),
                            column.getDefaultValue(), true, false, false);
                    st.execute("ALTER TABLE " + dialect.table2SQL(getTable()) + " ADD " + added.toColumnSQL(dialect));
                }
            }
        } finally {
            // The statement is closed on every path, including the early returns.
            st.close();
        }
    }

    /**
     * 表存在时删除它.
     */
    public void dropTable(Connection cn) throws SQLException {
        if (!checkExist(cn)) {
            return;
        }
        Statement st = cn.createStatement();
        try {
            st.execute("DROP TABLE " + DialectFactory.generateDialect(cn).table2SQL(getTable()));
        } finally {
            st.close();
        }
    }
}
