/*
 * Interface for data connections that can be saved as XML, open JDBC connections, carry an
 * optional charset conversion pair and tell which kind of source they are.
 */
package com.fr.data.impl;

import com.fr.stable.xml.XMLable;

/**
 * 数据连接: 能连上一个数据库(或多维数据源), 可以保存为XML.
 */
public interface Connection extends XMLable {

    /**
     * 连一次数据库, 连不上时抛出异常.
     */
    public void testConnection() throws Exception;

    /**
     * 新建一个JDBC连接, 用完由调用者关闭.
     */
    public java.sql.Connection createConnection() throws Exception;

    public String getDriver();

    /**
     * 数据库中文字的原字符集, 需要转换字符集时与getNewCharsetName一起用.
     */
    public String getOriginalCharsetName();

    public void setOriginalCharsetName(String originalCharsetName);

    public String getNewCharsetName();

    public void setNewCharsetName(String newCharsetName);

    /**
     * 是否为关系数据库的连接.
     */
    public boolean isDatabaseConnection();

    public boolean isXMLAConnection();

    public boolean isFineBIConnection();

    /**
     * Declared here so callers can copy a connection through the interface type.
     */
    public Object clone() throws CloneNotSupportedException;
}
