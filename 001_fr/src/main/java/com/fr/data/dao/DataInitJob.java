package com.fr.data.dao;

/**
 * 建表后向表中写入初始数据的任务.
 */
public interface DataInitJob {

    /**
     * 写入初始数据.
     *
     * @param session  写入用的会话
     * @param newTable 表是否刚建出
     */
    public void initData(DAOSession session, boolean newTable) throws Exception;

    /**
     * 初始化失败时的提示.
     */
    public String errorInfo();
}
