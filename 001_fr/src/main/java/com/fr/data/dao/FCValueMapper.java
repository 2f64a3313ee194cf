package com.fr.data.dao;

/**
 * 字段值和列值之间的转换.
 */
public interface FCValueMapper {

    /**
     * 对象字段的值转为写入数据库的列值.
     */
    public Object field2Value(Object field);

    /**
     * 从数据库读出的列值转为对象字段的值.
     */
    public Object value2Field(Object value);
}
