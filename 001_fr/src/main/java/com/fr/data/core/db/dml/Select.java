/*
 * Writes SELECT for one table as column list, FROM, optional WHERE and ORDER BY, in that order,
 * quoting names with the dialect. Only the WHERE carries parameters, which are bound from 1 when
 * the statement is prepared. toNormalSQLString gives the same text with the default dialect when
 * none is set.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT语句. 没有指定列时取全部列(*); 可带WHERE子句和排序.
 */
public class Select extends AbstractDML {
    private List columnNames = new ArrayList();
    private Where where;
    /**
     * Each entry is an Object[] holding the column name and a Boolean ascending flag, kept in the
     * order added.
     */
    private List orderBy = new ArrayList();

    public Select(Table table, Dialect dialect) {
        this(table, null, dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        this.where = where;
    }

    public void addColumnName(String columnName) {
        columnNames.add(columnName);
    }

    public void setColumnNames(String[] names) {
        columnNames.clear();
        // A null array just clears the list, so the query falls back to *.
        for (int i = 0; names != null && i < names.length; i++) {
            columnNames.add(names[i]);
        }
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public Where getWhere() {
        return where;
    }

    /**
     * 按列排序, asc为false时降序.
     */
    public void addOrderBy(String columnName, boolean asc) {
        orderBy.add(new Object[]{columnName, Boolean.valueOf(asc)});
    }

    public String toStatementSQLString(Dialect dialect) {
        StringBuffer sb = new StringBuffer("SELECT ");
        if (columnNames.isEmpty()) {
            sb.append('*');
        } else {
            for (int i = 0; i < columnNames.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(dialect.column2SQL((String) columnNames.get(i)));
            }
        }
        sb.append(" FROM ").append(table.toStatementSQLString(dialect));
        if (where != null) {
            sb.append(where.toStatementSQLString(dialect));
        }
        for (int i = 0; i < orderBy.size(); i++) {
            Object[] ob = (Object[]) orderBy.get(i);
            // The first entry opens ORDER BY and the rest follow after commas; for example, a
            // ascending then b descending gives ORDER BY a ASC, b DESC.
            sb.append(i == 0 ? " ORDER BY " : ", ").append(dialect.column2SQL((String) ob[0]));
            sb.append(((Boolean) ob[1]).booleanValue() ? " ASC" : " DESC");
        }
        return sb.toString();
    }

    /**
     * 不带参数的SQL, 用于只取列信息等场合; 没有方言时用默认方言.
     */
    public String toNormalSQLString() {
        // The dialect field is left unchanged, so a later createPreparedStatement can still detect
        // the dialect from its connection.
        return toStatementSQLString(dialect == null ? DialectFactory.getDefaultDialect() : dialect);
    }

    protected PreparedStatement createPreparedStatementByValidatedParameters(Connection con) throws SQLException {
        PreparedStatement ps = con.prepareStatement(toStatementSQLString(dialect));
        // ORDER BY has no placeholders, so binding only the WHERE values from 1 matches the
        // written order.
        if (where != null) {
            try {
                where.applyColumnTypeValue(dialect, con, table, ps, 1);
            } catch (SQLException e) {
                try {
                    ps.close();
                } catch (SQLException ignore) {
                }
                throw e;
            }
        }
        return ps;
    }
}
