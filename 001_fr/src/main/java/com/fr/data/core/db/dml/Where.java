/*
 * Builds the WHERE clause of a parameterised statement and binds its values, in two passes that
 * must stay in step. Each addColumn stores a name, SQL type and value in a ColumnValues, and a
 * compare type in a parallel list. toStatementSQLString writes one predicate per condition, joined
 * with AND. applyColumnTypeValue then walks the same conditions in the same order, binding one
 * value for each placeholder that was written.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.Compare;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * WHERE子句: 各列的比较条件用AND连接. 比较方式用Compare里的常量, 默认为相等; IN和NOT_IN的值为数组.
 * 值都作为参数绑定; 相等比较的值为null时写成 IS NULL.
 */
public class Where {
    private ColumnValues columns = new ColumnValues();
    /**
     * Holds the compare type for each condition as an Integer. It stays aligned with columns
     * because every addColumn overload ends in the four-argument one, which appends to both.
     */
    private List compareTypes = new ArrayList();

    public Where() {
    }

    public void addColumn(String columnName, Object value) {
        addColumn(columnName, ColumnValues.typeOf(value), value);
    }

    public void addColumn(String columnName, int type, Object value) {
        addColumn(columnName, type, Compare.EQUALS, value);
    }

    public void addColumn(String columnName, int type, int compareType, Object value) {
        columns.add(columnName, type, value);
        compareTypes.add(new Integer(compareType));
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int i) {
        return columns.getName(i);
    }

    public Object getColumnValue(int i) {
        return columns.getValue(i);
    }

    private int getCompareType(int i) {
        return ((Integer) compareTypes.get(i)).intValue();
    }

    /**
     * 写出 " WHERE a = ? AND b IS NULL" 的形式; 没有列时为空串.
     */
    public String toStatementSQLString(Dialect dialect) {
        // With no conditions the result is an empty string, so callers can append it
        // unconditionally.
        if (columns.size() == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(" WHERE ");
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            String column = dialect.column2SQL(columns.getName(i));
            Object value = columns.getValue(i);
            switch (getCompareType(i)) {
                case Compare.NOT_EQUAL:
                    // A non-null value gives "(c <> ? OR c IS NULL)", so rows whose column is NULL
                    // also count as different. A null value gives "c IS NOT NULL" with no
                    // placeholder.
                    sb.append(value == null ? column + " IS NOT NULL" : "(" + column + " <> ? OR " + column + " IS NULL)");
                    break;
                case Compare.GREATER_THAN:
                    sb.append(column).append(" > ?");
                    break;
                case Compare.GREATER_THAN_OR_EQUAL:
                    sb.append(column).append(" >= ?");
                    break;
                case Compare.LESS_THAN:
                    sb.append(column).append(" < ?");
                    break;
                case Compare.LESS_THAN_OR_EQUAL:
                    sb.append(column).append(" <= ?");
                    break;
                // All three comparisons share one LIKE placeholder; the wildcards are added to the
                // value when binding.
                case Compare.BEGINS_WITH:
                case Compare.ENDS_WITH:
                case Compare.CONTAINS:
                    sb.append(column).append(" LIKE ?");
                    break;
                case Compare.NOT_BEGIN_WITH:
                case Compare.NOT_END_WITH:
                case Compare.NOT_CONTAIN:
                    sb.append(column).append(" NOT LIKE ?");
                    break;
                // An array of 3 elements gives "c IN (?, ?, ?)". A null, non-array or empty value
                // gives "c IN (NULL)" and binds nothing.
                case Compare.IN:
                case Compare.NOT_IN:
                    sb.append(column).append(getCompareType(i) == Compare.IN ? " IN (" : " NOT IN (");
                    for (int k = 0, len = arrayLength(value); k < len; k++) {
                        sb.append(k == 0 ? "?" : ", ?");
                    }
                    if (arrayLength(value) == 0) {
                        sb.append("NULL");
                    }
                    sb.append(')');
                    break;
                case Compare.NULL:
                    sb.append(column).append(" IS NULL");
                    break;
                case Compare.NOT_NULL:
                    sb.append(column).append(" IS NOT NULL");
                    break;
                default:
                    // For equality, a null value is written as IS NULL with no placeholder.
                    sb.append(value == null ? column + " IS NULL" : column + " = ?");
            }
        }
        return sb.toString();
    }

    /**
     * 从第start个参数起绑定各条件的值, 返回下一个参数的序号.
     */
    public int applyColumnTypeValue(Dialect dialect, Connection conn, Table table, PreparedStatement ps, int start) throws SQLException {
        // With start 3, one equality and one 2-element IN bind parameters 3, 4 and 5 and return 6,
        // the next free index for the caller.
        int index = start;
        for (int i = 0; i < columns.size(); i++) {
            Object value = columns.getValue(i);
            int compareType = getCompareType(i);
            // No placeholder was written for these, so the index does not move.
            if (compareType == Compare.NULL || compareType == Compare.NOT_NULL) {
                continue;
            }
            // setNull is bound only where the SQL kept a placeholder for a null value; equality,
            // not-equal and IN wrote none.
            if (value == null) {
                if (hasPlaceholderWhenNull(compareType)) {
                    ps.setNull(index++, columns.getType(i));
                }
                continue;
            }
            switch (compareType) {
                // "ab" is bound as "ab%" here, as "%ab" for ends-with and as "%ab%" for contains,
                // always as VARCHAR whatever the column type.
                case Compare.BEGINS_WITH:
                case Compare.NOT_BEGIN_WITH:
                    dialect.setParameter(ps, index++, String.valueOf(value) + "%", java.sql.Types.VARCHAR);
                    break;
                case Compare.ENDS_WITH:
                case Compare.NOT_END_WITH:
                    dialect.setParameter(ps, index++, "%" + String.valueOf(value), java.sql.Types.VARCHAR);
                    break;
                case Compare.CONTAINS:
                case Compare.NOT_CONTAIN:
                    dialect.setParameter(ps, index++, "%" + String.valueOf(value) + "%", java.sql.Types.VARCHAR);
                    break;
                case Compare.IN:
                case Compare.NOT_IN:
                    // Both passes take the element count from arrayLength, so it always matches
                    // the placeholders written.
                    for (int k = 0, len = arrayLength(value); k < len; k++) {
                        dialect.setParameter(ps, index++, java.lang.reflect.Array.get(value, k), columns.getType(i));
                    }
                    break;
                default:
                    dialect.setParameter(ps, index++, value, columns.getType(i));
            }
        }
        return index;
    }


    /**
     * Must list exactly the compare types whose SQL keeps a ? for a null value.
     */
    private static boolean hasPlaceholderWhenNull(int compareType) {
        switch (compareType) {
            case Compare.GREATER_THAN:
            case Compare.GREATER_THAN_OR_EQUAL:
            case Compare.LESS_THAN:
            case Compare.LESS_THAN_OR_EQUAL:
            case Compare.BEGINS_WITH:
            case Compare.ENDS_WITH:
            case Compare.CONTAINS:
            case Compare.NOT_BEGIN_WITH:
            case Compare.NOT_END_WITH:
            case Compare.NOT_CONTAIN:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns 0 for a null or non-array value, so such a value yields no IN placeholders.
     */
    private static int arrayLength(Object value) {
        return value != null && value.getClass().isArray() ? java.lang.reflect.Array.getLength(value) : 0;
    }
}
