/*
 * HSQLDB settings: LONGVARCHAR as the long-text type, identities read back with CALL IDENTITY(),
 * and the HSQLDB Quartz job-store delegate.
 */
package com.fr.data.core.db.dialect;

/**
 * HSQLDB, 平台自己的数据库.
 */
public class HSQLDialect extends Dialect {

    protected String getLongTextType() {
        return "LONGVARCHAR";
    }

    public String getIdentitySelectString(String table, String column, int type) {
        return "CALL IDENTITY()";
    }

    public String quartzDelegateClass() {
        return "com.fr.third.org.quartz.impl.jdbcjobstore.HSQLDBDelegate";
    }
}
