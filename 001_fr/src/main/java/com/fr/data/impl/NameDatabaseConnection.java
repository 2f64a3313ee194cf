/*
 * Stands for a connection defined on the server under a name, and looks that definition up again
 * on every call so its current settings are used. Opening a connection requires the name to
 * resolve. Driver and character set queries fall back to null or the parent's values when it does
 * not. Only the name is written to and read from XML, and equality and hashing depend on it alone.
 */
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 按名字引用服务器上定义的数据连接, 每次使用时按名字找到该连接.
 */
public class NameDatabaseConnection extends AbstractDatabaseConnection {
    public static final String XML_TAG = "DatabaseName";

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 名字对应的连接, 没有时抛出异常.
     */
    public Connection getInnerConnection() throws Exception {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        if (connection == null) {
            // An unknown name is reported as an exception instead of null, so createConnection
            // cannot go on without a definition.
            throw new Exception("No connection named " + name);
        }
        return connection;
    }

    public java.sql.Connection createConnection() throws Exception {
        return getInnerConnection().createConnection();
    }

    public String getDriver() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        // Null when the name resolves to nothing.
        return connection == null ? null : connection.getDriver();
    }

    public String getOriginalCharsetName() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        return connection == null ? super.getOriginalCharsetName() : connection.getOriginalCharsetName();
    }

    public String getNewCharsetName() {
        Connection connection = DatasourceManager.getInstance().getConnection(name);
        return connection == null ? super.getNewCharsetName() : connection.getNewCharsetName();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            setName(reader.getElementValue());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).textNode(name).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof NameDatabaseConnection && ComparatorUtils.equals(name, ((NameDatabaseConnection) obj).name);
    }

    public int hashCode() {
        // Matches equals, which compares only the name; a null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
