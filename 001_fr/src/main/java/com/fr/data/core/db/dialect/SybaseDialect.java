/*
 * Sybase dialect: SQL Server behaviour, with TEXT and IMAGE as the long-text and binary types.
 */
package com.fr.data.core.db.dialect;

/**
 * Sybase: 写法与SQL Server相近.
 */
public class SybaseDialect extends MSSQLDialect {

    protected String getLongTextType() {
        return "TEXT";
    }

    protected String getBlobType() {
        return "IMAGE";
    }
}
