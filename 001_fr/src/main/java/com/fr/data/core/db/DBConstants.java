/*
 * Holds only constants that map the two field kinds used in query conditions onto java.sql.Types
 * codes, and cannot be instantiated.
 */
package com.fr.data.core.db;

import java.sql.Types;

/**
 * 查询条件里用到的字段类型.
 */
public class DBConstants {
    /**
     * 数字字段, 值按Double比较.
     */
    public static final int FR_NUMBER = Types.DOUBLE;
    /**
     * 文本字段.
     */
    public static final int FR_STRING = Types.VARCHAR;

    private DBConstants() {
    }
}
