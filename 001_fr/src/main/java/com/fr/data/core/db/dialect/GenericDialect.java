package com.fr.data.core.db.dialect;

/**
 * 不认识的数据库: 用标准SQL的写法.
 */
public class GenericDialect extends Dialect {
}
