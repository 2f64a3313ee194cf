/*
 * One favourite entry of a user, identified by userId, type and entryid and persisted through the
 * DAO layer. equals4Properties compares the id plus those three fields, while equals4NoPersistence
 * leaves the id out, so two nodes with ids 8 and 9 but the same user, type and entry match only
 * under the latter.
 */
package com.fr.fs.base.entity;

import com.fr.data.dao.DAOBean;

/**
 * 用户收藏夹里的一个节点: 某一类型(type)的某个节点(entryid)
 */
public class FavoriteNode extends DAOBean implements Cloneable {

    /**
     * -1 marks an unset user or entry; type starts at 0.
     */
    private long userId = -1;
    private int type;
    private long entryid = -1;

    public FavoriteNode() {
    }

    public FavoriteNode(long id) {
        this.id = id;
    }

    public FavoriteNode(long userId, int type, long entryid) {
        this.userId = userId;
        this.type = type;
        this.entryid = entryid;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getEntryid() {
        return entryid;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }

    /**
     * Folds each long to an int by XOR of its two halves and combines all four fields that
     * equals4Properties compares, so equal objects hash alike.
     */
    protected int hashCode4Properties() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (userId ^ (userId >>> 32));
        result = prime * result + type;
        result = prime * result + (int) (entryid ^ (entryid >>> 32));
        return result;
    }

    public boolean equals4Properties(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FavoriteNode ano = (FavoriteNode) obj;
        return id == ano.id && userId == ano.userId && type == ano.type && entryid == ano.entryid;
    }

    /**
     * Casts without checking, so null throws NullPointerException and an object of another class
     * throws ClassCastException.
     */
    protected boolean equals4NoPersistence(Object obj) {
        FavoriteNode ano = (FavoriteNode) obj;
        return userId == ano.userId && type == ano.type && entryid == ano.entryid;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
