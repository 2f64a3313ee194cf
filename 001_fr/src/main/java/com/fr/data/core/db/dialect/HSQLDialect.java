package com.fr.data.core.db.dialect;

/**
 * HSQLDB, 平台自己的数据库.
 */
public class HSQLDialect extends Dialect {

    protected String getLongTextType() {
        return "LONGVARCHAR";
    }

    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }

    public String getTopNRowSql(int n, com.fr.data.core.db.dml.Table table) {
        return "SELECT TOP " + n + " * FROM " + table2SQL(table);
    }
}
