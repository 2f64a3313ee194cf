/*
 * Describes a database connection by driver class, URL, user and password, and opens JDBC
 * connections from them. It saves and restores the four values as one XML element, with the
 * password passed through CodeUtils encoding. The fields start as empty strings and change only
 * through the constructor, the setters or readXML. Equality compares all four fields plus the
 * character set check of the parent.
 */
package com.fr.data.impl;

import com.fr.data.pool.MemoryConnection;
import com.fr.general.ComparatorUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * 用JDBC驱动, URL, 用户名和密码连数据库的连接.
 */
public class JDBCDatabaseConnection extends AbstractDatabaseConnection {
    public static final String XML_TAG = "JDBCDatabaseAttr";

    /**
     * Empty by default; createConnection loads no driver class while it stays empty.
     */
    private String driver = "";
    private String url = "";
    private String user = "";
    private String password = "";

    public JDBCDatabaseConnection() {
    }

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 加载驱动后按URL连接数据库. 连接的使用情况记在MemoryConnection中.
     */
    public java.sql.Connection createConnection() throws Exception {
        if (driver != null && driver.length() > 0) {
            // Loading the class lets a JDBC driver register itself with DriverManager before
            // getConnection looks for one that accepts the URL.
            Class.forName(driver);
        }
        Properties info = new Properties();
        // Properties is a Hashtable and rejects null values, so a null user or password is left
        // out; empty strings are still passed.
        if (user != null) {
            info.put("user", user);
        }
        if (password != null) {
            info.put("password", password);
        }
        return MemoryConnection.track(url, DriverManager.getConnection(url, info));
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The parent reads its own nodes first. Only attributes present on this element replace
        // current values, so a missing attribute keeps the earlier setting.
        if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            String tmp;
            if ((tmp = reader.getAttrAsString("driver", null)) != null) {
                setDriver(tmp);
            }
            if ((tmp = reader.getAttrAsString("url", null)) != null) {
                setURL(tmp);
            }
            if ((tmp = reader.getAttrAsString("user", null)) != null) {
                setUser(tmp);
            }
            if ((tmp = reader.getAttrAsString("password", null)) != null) {
                // writeXML stores the password encoded, so it is decoded here before use.
                setPassword(CodeUtils.passwordDecode(tmp));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG(XML_TAG).attr("driver", driver).attr("url", url).attr("user", user)
                .attr("password", CodeUtils.passwordEncode(password)).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof JDBCDatabaseConnection)) {
            return false;
        }
        JDBCDatabaseConnection other = (JDBCDatabaseConnection) obj;
        return ComparatorUtils.equals(driver, other.driver) && ComparatorUtils.equals(url, other.url)
                && ComparatorUtils.equals(user, other.user) && ComparatorUtils.equals(password, other.password)
                && equalsCharset(other);
    }

    public int hashCode() {
        // Hashes only three of the fields that equals compares. Equal objects still get equal
        // hashes, because each hashed field is also compared.
        return java.util.Objects.hash(driver, url, user);
    }

    public String toString() {
        // Only the driver and URL appear; the user and password are left out.
        return "[" + driver + "]" + url;
    }
}
