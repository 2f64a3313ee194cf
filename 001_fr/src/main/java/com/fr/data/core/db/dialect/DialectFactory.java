/*
 * Picks the SQL dialect for a database in one of three ways: from an open JDBC connection's
 * metadata, from a configured connection looked up by name, or from a product name and major
 * version. The connection path reads the metadata and passes name and version to the string
 * matcher. The name path opens a connection, reuses the connection path and closes the connection
 * afterwards. Failures fall back to the shared default instance, and a product that matches
 * nothing gets a fresh generic dialect.
 */
package com.fr.data.core.db.dialect;

import com.fr.data.core.db.DBUtils;
import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.general.FRLogger;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * 按数据库产品的名字选出方言.
 */
public class DialectFactory {
    /**
     * One shared instance, returned for null connections, for lookups that fail and for callers
     * asking for the default.
     */
    private static final Dialect DEFAULT = new GenericDialect();

    private DialectFactory() {
    }

    /**
     * 不知道是什么数据库时用的方言(标准SQL).
     */
    public static Dialect getDefaultDialect() {
        return DEFAULT;
    }

    /**
     * 从连接的元数据判断数据库; 连接为空或读不出元数据时为默认方言.
     */
    public static Dialect generateDialect(java.sql.Connection conn) {
        if (conn == null) {
            return DEFAULT;
        }
        try {
            DatabaseMetaData md = conn.getMetaData();
            return generateDialect(md.getDatabaseProductName(), md.getDatabaseMajorVersion());
        } catch (SQLException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return DEFAULT;
        } catch (AbstractMethodError e) {
            return DEFAULT;
        }
    }

    /**
     * 按数据连接的名字找到连接, 连上数据库后判断方言; 找不到或连不上时为默认方言.
     */
    public static Dialect getDialectByName(String connectionName) {
        Connection database = DatasourceManager.getInstance().getConnection(connectionName);
        if (database == null) {
            return DEFAULT;
        }
        java.sql.Connection conn = null;
        try {
            conn = database.createConnection();
            return generateDialect(conn);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return DEFAULT;
        } finally {
            // Runs after both the return and the catch, so the connection opened just to read
            // metadata is handed to DBUtils for closing either way.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Tests substrings of the lower-cased name in a fixed order, so the first match wins. For
     * example, "Microsoft SQL Server" gives MSSQLDialect, "Oracle" with version 11 gives
     * Oracle10gDialect and "Oracle" with version 9 gives OracleDialect. A null name becomes "" and
     * falls through to a new GenericDialect.
     */
    static Dialect generateDialect(String productName, int majorVersion) {
        String name = productName == null ? "" : productName.toLowerCase();
        if (name.indexOf("hsql") != -1) {
            return new HSQLDialect();
        } else if (name.indexOf("mysql") != -1 || name.indexOf("mariadb") != -1) {
            return new MySQLDialect();
        } else if (name.indexOf("postgres") != -1) {
            return new PostgreSQLDialect();
        } else if (name.indexOf("oracle") != -1) {
            return majorVersion >= 10 ? new Oracle10gDialect() : new OracleDialect();
        } else if (name.indexOf("microsoft") != -1 || name.indexOf("sql server") != -1) {
            return new MSSQLDialect();
        } else if (name.indexOf("sybase") != -1 || name.indexOf("adaptive server") != -1) {
            return new SybaseDialect();
        }
        return new GenericDialect();
    }
}
