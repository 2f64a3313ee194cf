/*
 * Common base for relational database connections. It holds an optional pair of charset names for
 * converting text read from the database. Of the three kind checks it answers true only for
 * isDatabaseConnection, and it checks reachability by opening and closing one JDBC connection that
 * a subclass creates. The charset pair round-trips through a single DatabaseAttr element, and each
 * attribute is written only when it is set.
 */
package com.fr.data.impl;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 关系数据库连接的共同部分: 字符集转换的设置.
 */
public abstract class AbstractDatabaseConnection implements Connection {
    public static final String DATABASE_ATTR_TAG = "DatabaseAttr";

    private String originalCharsetName;
    private String newCharsetName;

    public String getOriginalCharsetName() {
        return originalCharsetName;
    }

    public void setOriginalCharsetName(String originalCharsetName) {
        this.originalCharsetName = originalCharsetName;
    }

    public String getNewCharsetName() {
        return newCharsetName;
    }

    public void setNewCharsetName(String newCharsetName) {
        this.newCharsetName = newCharsetName;
    }

    public boolean isDatabaseConnection() {
        return true;
    }

    public boolean isXMLAConnection() {
        return false;
    }

    public boolean isFineBIConnection() {
        return false;
    }

    public void testConnection() throws Exception {
        // A null connection is turned into an exception, so callers only need to catch to detect
        // failure.
        java.sql.Connection conn = createConnection();
        if (conn == null) {
            throw new Exception("Cannot connect to database.");
        }
        // The connection is closed at once because the test only needs to open it; an exception
        // from close also fails the test.
        conn.close();
    }

    public void readXML(XMLableReader reader) {
        // Both attributes are always read together, and an absent one becomes null, so reading
        // replaces both values.
        if (reader.isChildNode() && DATABASE_ATTR_TAG.equals(reader.getTagName())) {
            setOriginalCharsetName(reader.getAttrAsString("originalCharsetName", null));
            setNewCharsetName(reader.getAttrAsString("newCharsetName", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With both names null no element is written, and reading that XML back leaves both fields
        // null.
        if (originalCharsetName != null || newCharsetName != null) {
            writer.startTAG(DATABASE_ATTR_TAG);
            if (originalCharsetName != null) {
                writer.attr("originalCharsetName", originalCharsetName);
            }
            if (newCharsetName != null) {
                writer.attr("newCharsetName", newCharsetName);
            }
            writer.end();
        }
    }

    /**
     * Lets subclasses include the charset pair in their own equals.
     */
    protected boolean equalsCharset(AbstractDatabaseConnection other) {
        return ComparatorUtils.equals(originalCharsetName, other.originalCharsetName)
                && ComparatorUtils.equals(newCharsetName, other.newCharsetName);
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
