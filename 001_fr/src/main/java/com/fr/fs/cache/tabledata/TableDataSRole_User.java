/*
 * Links a custom role id to a user identified by name rather than id; both are set once in the
 * constructor and have no setters.
 */
package com.fr.fs.cache.tabledata;

/**
 * 同步数据集方式下自定义角色与用户(按用户名)的关系.
 */
public class TableDataSRole_User extends TableDataDAOBean {

    private long sRoleId;
    private String userName;

    public TableDataSRole_User(long id, long sRoleId, String userName) {
        this.id = id;
        this.sRoleId = sRoleId;
        this.userName = userName;
    }

    public long getsRoleId() {
        return sRoleId;
    }

    public String getUserName() {
        return userName;
    }
}
