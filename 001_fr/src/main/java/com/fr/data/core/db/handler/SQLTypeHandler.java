package com.fr.data.core.db.handler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 一种SQL类型的取值和赋值.
 */
public interface SQLTypeHandler {

    /**
     * 从结果集的第column列(从1开始)取值.
     */
    public Object getValue(ResultSet rs, int column, int columnType) throws SQLException;

    /**
     * 把值设为语句的第index个参数(从1开始).
     */
    public void setValue(PreparedStatement ps, int index, Object value, int columnType) throws SQLException;
}
