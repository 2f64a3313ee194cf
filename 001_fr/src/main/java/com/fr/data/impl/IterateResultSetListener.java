package com.fr.data.impl;

/**
 * 逐行遍历数据库结果集时的回调, 见AbstractDBDataModel.iterateResultSet.
 */
public interface IterateResultSetListener {

    /**
     * 开始遍历前.
     */
    public void init();

    /**
     * 取一行的值之前; 返回false时跳过这一行.
     */
    public boolean beforeGetValuesbyRowIndex(int columnCount);

    /**
     * 取到一行中第columnIndex列的值.
     */
    public void afterGetValueByColumnRowIndex(Object value, int columnIndex);

    /**
     * 取第columnIndex列的值出错.
     */
    public void exceptionOnGetValueByColumnRowIndex(int columnIndex);

    /**
     * 一行取完后; 返回true时停止遍历, 结果集算作已取完.
     */
    public boolean checkLastAndBreak();

    /**
     * 一行取完后; 返回true时立即结束, 结果集和连接保持打开, 以后接着取.
     */
    public boolean afterGetValuesByRowIndex();

    /**
     * 结果集取完后.
     */
    public void afterIterator();
}
