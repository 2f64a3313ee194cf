/*
 * Keeps three parallel lists of names, types and values, which add extends together so that index
 * i always describes one column. The DML classes write the names into SQL and then bind the values
 * with apply in the same order, so placeholders and values line up.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * 列名, 类型和值的有序列表. Insert, Update 和 Where 用它保存列并按顺序绑定参数.
 */
class ColumnValues {
    private List names = new ArrayList();
    private List types = new ArrayList();
    private List values = new ArrayList();

    void add(String name, int type, Object value) {
        names.add(name);
        types.add(new Integer(type));
        values.add(value);
    }

    int size() {
        return names.size();
    }

    String getName(int i) {
        return (String) names.get(i);
    }

    int getType(int i) {
        return ((Integer) types.get(i)).intValue();
    }

    Object getValue(int i) {
        return values.get(i);
    }

    /**
     * 从第start个参数开始依次绑定各值, 返回下一个参数的序号.
     */
    int apply(Dialect dialect, PreparedStatement ps, int start) throws SQLException {
        // Binding is delegated to the dialect with the stored type; for example, start 1 with
        // three columns binds parameters 1, 2 and 3 and returns 4 for the next clause.
        for (int i = 0; i < size(); i++) {
            dialect.setParameter(ps, start + i, getValue(i), getType(i));
        }
        return start + size();
    }

    /**
     * 按值猜测SQL类型.
     */
    static int typeOf(Object value) {
        // A null or unrecognised value falls through to VARCHAR. java.sql.Date and Timestamp
        // extend java.util.Date, so they map to TIMESTAMP.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return Types.INTEGER;
        } else if (value instanceof Long) {
            return Types.BIGINT;
        } else if (value instanceof Double || value instanceof Float) {
            return Types.DOUBLE;
        } else if (value instanceof java.math.BigDecimal) {
            return Types.DECIMAL;
        } else if (value instanceof Boolean) {
            return Types.BOOLEAN;
        } else if (value instanceof java.util.Date) {
            return Types.TIMESTAMP;
        } else if (value instanceof byte[]) {
            return Types.VARBINARY;
        }
        return Types.VARCHAR;
    }
}
