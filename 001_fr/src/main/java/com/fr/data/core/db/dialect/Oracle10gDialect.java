package com.fr.data.core.db.dialect;

/**
 * Oracle 10g及以后: 浮点数用BINARY_DOUBLE, 其余同Oracle.
 */
public class Oracle10gDialect extends OracleDialect {
}
