/*
 * Holds a Clob together with its whole text, which the constructor reads once. getClob rebuilds
 * the transient Clob from the text when it is absent.
 */
package com.fr.data.core.db.handler;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * 一个Clob和它已读出的文本.
 */
public class ClobDelegate implements Serializable {
    private transient Clob clob;
    private String value;

    public ClobDelegate(Clob clob) throws SQLException {
        this.clob = clob;
        // Clob positions start at 1, so this call reads the full text. A null Clob leaves the
        // value null, and getReader then yields an empty reader.
        this.value = clob == null ? null : clob.getSubString(1, (int) clob.length());
    }

    public Clob getClob() {
        if (clob == null && value != null) {
            try {
                clob = new javax.sql.rowset.serial.SerialClob(value.toCharArray());
            } catch (SQLException e) {
                return null;
            }
        }
        return clob;
    }

    public String getValue() {
        return value;
    }

    public Reader getReader() {
        return new StringReader(value == null ? "" : value);
    }

    public String toString() {
        return value == null ? "" : value;
    }
}
