/*
 * Base for persistent objects that save, update and remove themselves.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOBean;

/**
 * 自己负责存取的持久化对象.
 */
public abstract class DaoObject extends DAOBean {

    public abstract void save();

    public abstract void update();

    public abstract void remove();
}
