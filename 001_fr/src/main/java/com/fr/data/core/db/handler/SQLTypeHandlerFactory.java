/*
 * Chooses how a column value is read from a ResultSet and bound to a PreparedStatement, keyed by a
 * java.sql.Types code. A new factory maps BLOB and LONGVARBINARY to the BLOB handler, and CLOB and
 * NCLOB to the CLOB handler. register replaces or adds entries for this instance only, and every
 * other type falls back to DEFAULT. On write, the BLOB and CLOB handlers unwrap BlobDelegate and
 * ClobDelegate before binding.
 */
package com.fr.data.core.db.handler;

import com.fr.general.GeneralUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 按SQL类型给出取值和赋值的处理器. 方言可以替换某种类型的处理器.
 */
public class SQLTypeHandlerFactory {

    /**
     * 一般的类型: 按getObject取值, 按setObject赋值.
     */
    public static final SQLTypeHandler DEFAULT = new SQLTypeHandler() {
        public Object getValue(ResultSet rs, int column, int columnType) throws SQLException {
            return rs.getObject(column);
        }

        public void setValue(PreparedStatement ps, int index, Object value, int columnType) throws SQLException {
            if (value == null) {
                ps.setNull(index, columnType);
            } else if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof Timestamp)) {
                ps.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
            } else {
                ps.setObject(index, value);
            }
        }
    };

    /**
     * 大二进制: 整个读入内存, 保存在BlobDelegate里.
     */
    public static final SQLTypeHandler BLOB = new SQLTypeHandler() {
        public Object getValue(ResultSet rs, int column, int columnType) throws SQLException {
            Object value = rs.getObject(column);
            // Blob contents are copied into memory at read time, from position 1 for the full
            // length. Drivers that return a byte[] or a stream get a delegate with no Blob. Any
            // other value, null included, is returned as it is.
            if (value instanceof Blob) {
                Blob blob = (Blob) value;
                return new BlobDelegate(blob, blob.getBytes(1, (int) blob.length()));
            } else if (value instanceof byte[]) {
                return new BlobDelegate(null, (byte[]) value);
            } else if (value instanceof InputStream) {
                return new BlobDelegate(null, readAll((InputStream) value));
            }
            return value;
        }

        public void setValue(PreparedStatement ps, int index, Object value, int columnType) throws SQLException {
            if (value instanceof BlobDelegate) {
                value = ((BlobDelegate) value).getValue();
            }
            if (value instanceof byte[]) {
                // Raw bytes go through setBinaryStream with their exact length; anything else,
                // null included, is handled by DEFAULT.
                ps.setBinaryStream(index, new ByteArrayInputStream((byte[]) value), ((byte[]) value).length);
            } else {
                DEFAULT.setValue(ps, index, value, columnType);
            }
        }
    };

    /**
     * 大文本: 读出为字符串.
     */
    public static final SQLTypeHandler CLOB = new SQLTypeHandler() {
        public Object getValue(ResultSet rs, int column, int columnType) throws SQLException {
            Object value = rs.getObject(column);
            if (value instanceof Clob) {
                Clob clob = (Clob) value;
                // Reads the text eagerly and returns a plain String, not a ClobDelegate; setValue
                // accepts either.
                return clob.getSubString(1, (int) clob.length());
            }
            return value;
        }

        public void setValue(PreparedStatement ps, int index, Object value, int columnType) throws SQLException {
            if (value instanceof ClobDelegate) {
                value = ((ClobDelegate) value).getValue();
            }
            if (value == null) {
                ps.setNull(index, columnType);
            } else {
                ps.setString(index, GeneralUtils.objectToString(value));
            }
        }
    };

    /**
     * Maps an Integer type code to its handler. A lookup with an unregistered or null code misses,
     * and getTypeHandler then yields DEFAULT.
     */
    private Map handlers = new HashMap();

    public SQLTypeHandlerFactory() {
        handlers.put(new Integer(Types.BLOB), BLOB);
        handlers.put(new Integer(Types.LONGVARBINARY), BLOB);
        handlers.put(new Integer(Types.CLOB), CLOB);
        handlers.put(new Integer(Types.NCLOB), CLOB);
    }

    public void register(int type, SQLTypeHandler handler) {
        handlers.put(new Integer(type), handler);
    }

    public SQLTypeHandler getTypeHandler(Integer type) {
        SQLTypeHandler handler = (SQLTypeHandler) handlers.get(type);
        return handler == null ? DEFAULT : handler;
    }

    /**
     * Copies the stream in 8192-byte chunks until read returns no more bytes, then closes the
     * stream. Any IOException is rethrown as a SQLException that keeps the cause.
     */
    static byte[] readAll(InputStream in) throws SQLException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }
}
