package com.fr.data.dao;

/**
 * 管理一组类的持久化: 建表, 删表, 开会话.
 */
public interface DAOManager {

    /**
     * 开一个会话. 会话不在事务中时, 每个操作各自提交.
     */
    public DAOSession startSession();

    /**
     * 建出还没有的表, 补上已有表缺少的列.
     */
    public void checkTables() throws Exception;

    /**
     * 删除所管理的表.
     */
    public void dropTables() throws Exception;

    /**
     * 类的映射, 没有时为null.
     */
    public ObjectTableMapper getObjectTableMapper(Class cls);

    /**
     * 所管理的全部映射.
     */
    public ObjectTableMapper[] getAllObjTableMappers();

    /**
     * 连上数据库.
     */
    public java.sql.Connection createConnection() throws Exception;
}
