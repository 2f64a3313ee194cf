/*
 * Gives each synchronized row an id, which is -1 until set, plus a public field-by-field copy
 * through Object.clone.
 */
package com.fr.fs.cache.tabledata;

/**
 * 同步数据集方式下缓存的一行记录, 只有id.
 */
public abstract class TableDataDAOBean implements Cloneable {

    protected long id = -1;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
