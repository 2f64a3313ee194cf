/*
 * Base for one database submit: it holds the target table, the ordered column configs and the
 * update-selected flag, and leaves the actual per-row submit to subclasses. The shared helpers
 * resolve a table name written as a formula, look up column SQL types through a per-config cache,
 * and build a WHERE from the key columns for deletes. Settings round-trip through XML, and clones
 * copy the column configs while starting a new type cache.
 */
package com.fr.write.config;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import java.sql.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.UtilEvalError;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一条数据库提交(插入, 修改, 删除)的设置: 表, 各列的值(来自格子, 参数或公式), 主键列.
 */
public abstract class DMLConfig implements XMLable, Cloneable {
    /**
     * May be null; a name starting with "=" is a formula, which getTable(Calculator) evaluates.
     */
    protected Table table;
    /**
     * Holds ColumnConfig entries; position i matches columnValues[i] in every submit, delete and
     * where call.
     */
    protected List columnConfigList = new ArrayList();
    /**
     * 只提交值改过的行.
     */
    private boolean updateSelected = false;
    /**
     * Maps a column name to its java.sql.Types code. Because it is transient, it is null after
     * deserialization and getColumnType rebuilds it lazily.
     */
    private transient Map columnTypeCache = new HashMap();

    /**
     * 提交一行.
     *
     * @param conn 数据连接
     * @param ca 计算器
     * @param columnValues 各列的值, 与列设置一一对应
     * @param kvMap 提交后回传给前台的记录值
     * @return 影响的行数
     */
    public abstract int dmlSubmit(Connection conn, Calculator ca, Object[] columnValues, Map kvMap) throws SQLException;

    /**
     * 从表中删除一行(删除了的记录): 按主键列的值, 没有主键列时不删.
     */
    public int dmlDelete(Connection conn, Calculator ca, Object[] columnValues) throws SQLException {
        // With no key columns the where is null, so the method returns 0 without touching the
        // database.
        Where where = generateWhere(conn, columnValues);
        // Uses the calculator-resolved table, so a formula table name deletes from the evaluated
        // table.
        return where == null ? 0 : new Delete(getTable(ca), where, getDialect(conn)).execute(conn);
    }

    /**
     * 值没改时是否跳过.
     */
    protected boolean isIgnoreUpdate(Calculator ca) {
        // By default nothing is skipped; subclasses can override this.
        return false;
    }

    public Table getTable() {
        return table;
    }

    /**
     * 表名是公式(以 = 开头)时按计算器算出表名.
     */
    public Table getTable(Calculator ca) {
        // Returns the table unchanged when there is no table, no calculator or no name, or when
        // the name is not a formula.
        if (table == null || ca == null || table.getName() == null || !table.getName().startsWith("=")) {
            return table;
        }
        try {
            // Example: the name "=tab" evaluates "tab" with the calculator, and the value as a
            // string becomes the new table's name. The schema is kept, and the stored field is
            // left untouched.
            return new Table(table.getSchema(), Utils.objectToString(ca.evalValue(table.getName().substring(1))));
        } catch (UtilEvalError e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return table;
        }
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public boolean isUpdateSelected() {
        return updateSelected;
    }

    public void setUpdateSelected(boolean updateSelected) {
        this.updateSelected = updateSelected;
    }

    public void addColumnConfig(ColumnConfig columnConfig) {
        columnConfigList.add(columnConfig);
    }

    public int getColumnConfigCount() {
        return columnConfigList.size();
    }

    public ColumnConfig getColumnConfig(int index) {
        return (ColumnConfig) columnConfigList.get(index);
    }

    public String getColumnName(int index) {
        return getColumnConfig(index).getColumnName();
    }

    public void removeColumnConfigs() {
        columnConfigList.clear();
    }

    public Dialect getDialect(Connection conn) {
        return DialectFactory.generateDialect(conn);
    }

    /**
     * 列在数据库中的类型(java.sql.Types), 查不到时为 Types.VARCHAR.
     */
    public int getColumnType(String columnName, Connection conn) {
        if (columnTypeCache == null) {
            columnTypeCache = new HashMap();
        }
        Integer cached = (Integer) columnTypeCache.get(columnName);
        if (cached != null) {
            return cached.intValue();
        }
        int type = Types.VARCHAR;
        ResultSet rs = null;
        try {
            // First attempt: an exact match on the schema, table and column name patterns.
            rs = conn.getMetaData().getColumns(null, table == null ? null : table.getSchema(), table == null ? null : table.getName(), columnName);
            if (rs.next()) {
                type = rs.getInt("DATA_TYPE");
            } else {
                // Closes the first result set before replacing it, because the finally block only
                // closes the one rs refers to last.
                DBUtils.closeResultSet(rs);
                // Fallback: reads every column of the table in any schema and matches names
                // case-insensitively; the first match wins, so "AMOUNT" finds a column named
                // amount.
                rs = conn.getMetaData().getColumns(null, null, table == null ? null : table.getName(), null);
                while (rs.next()) {
                    if (columnName != null && columnName.equalsIgnoreCase(rs.getString("COLUMN_NAME"))) {
                        type = rs.getInt("DATA_TYPE");
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            // An SQLException is only logged, and the type stays VARCHAR.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
        }
        // The VARCHAR fallback is cached too, so a failed lookup is not retried for that name.
        columnTypeCache.put(columnName, Integer.valueOf(type));
        return type;
    }

    /**
     * 按主键列的值生成条件, 没有主键列时为 null.
     */
    public Where generateWhere(Connection conn, Object[] columnValues) {
        Where where = null;
        for (int i = 0; i < columnConfigList.size(); i++) {
            ColumnConfig config = getColumnConfig(i);
            // Only key columns contribute. For columns id (key), name and dept (key) with values
            // 5, "a" and "x", the where gets id with 5 and dept with "x", each with its looked-up
            // type. columnValues must reach at least the last key column's index.
            if (config.isKey()) {
                if (where == null) {
                    where = new Where();
                }
                where.addColumn(config.getColumnName(), getColumnType(config.getColumnName(), conn), columnValues[i]);
            }
        }
        return where;
    }

    /**
     * 子节点 Table(属性 schema, name), ColumnConfig; 属性 updateSelected.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Attributes arrive first; clearing the list here stops a re-read from appending to
            // the old column configs.
            updateSelected = reader.getAttrAsBoolean("updateSelected", false);
            columnConfigList.clear();
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Table".equals(tagName)) {
                // A missing schema or name attribute becomes null.
                table = new Table(reader.getAttrAsString("schema", null), reader.getAttrAsString("name", null));
            } else if (ColumnConfig.XML_TAG.equals(tagName)) {
                ColumnConfig config = new ColumnConfig();
                reader.readXMLObject(config);
                addColumnConfig(config);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written only when true, which matches the false default on read.
        if (updateSelected) {
            writer.attr("updateSelected", true);
        }
        if (table != null) {
            writer.startTAG("Table");
            if (table.getSchema() != null) {
                writer.attr("schema", table.getSchema());
            }
            writer.attr("name", table.getName()).end();
        }
        for (int i = 0; i < columnConfigList.size(); i++) {
            getColumnConfig(i).writeXML(writer);
        }
    }

    public String toString() {
        return columnConfigList.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the table object stays shared, while the list
        // and each ColumnConfig are copied.
        DMLConfig cloned = (DMLConfig) super.clone();
        cloned.columnConfigList = new ArrayList(columnConfigList.size());
        for (int i = 0; i < columnConfigList.size(); i++) {
            cloned.columnConfigList.add(getColumnConfig(i).clone());
        }
        // A fresh cache means the clone's type lookups neither share nor change this config's
        // cache.
        cloned.columnTypeCache = new HashMap();
        return cloned;
    }

    public boolean equals(Object o) {
        // Equal only for the same concrete class with an equal table, column list and flag.
        return o != null && o.getClass() == getClass()
                && ComparatorUtils.equals(table, ((DMLConfig) o).table)
                && ComparatorUtils.equals(columnConfigList, ((DMLConfig) o).columnConfigList)
                && updateSelected == ((DMLConfig) o).updateSelected;
    }

    public int hashCode() {
        // Leaves out updateSelected; this still agrees with equals, since equal configs have equal
        // tables and lists.
        return (table == null ? 0 : table.hashCode()) * 31 + columnConfigList.hashCode();
    }
}
