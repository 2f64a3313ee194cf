/*
 * Table-data form of a favorite entry: owner user name, type and entry id. getFavoriteNode
 * rebuilds a FavoriteNode for a user id and copies the id, and the FavoriteNode constructor copies
 * it back the other way.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.base.entity.FavoriteNode;

public class TableDataFavoriteNode extends TableDataDAOBean {
    private String userName;
    private int type;
    private long entryid;

    public TableDataFavoriteNode() {}

    public TableDataFavoriteNode(long id) {
        this.id = id;
    }

    /**
     * Type, entry id and record id come from node, while userName takes the place of the node's
     * user id.
     */
    public TableDataFavoriteNode(String userName, FavoriteNode node) {
        this(userName, node.getType(), node.getEntryid());
        this.id = node.getId();
    }

    public TableDataFavoriteNode(String userName, int type, long entryid) {
        setUserName(userName);
        setType(type);
        setEntryid(entryid);
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    public long getEntryid() {
        return entryid;
    }

    public FavoriteNode getFavoriteNode(long userId) {
        FavoriteNode node = new FavoriteNode(userId, this.getType(), this.getEntryid());
        node.setId(this.getId());
        return node;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEntryid(long entryid) {
        this.entryid = entryid;
    }


}
