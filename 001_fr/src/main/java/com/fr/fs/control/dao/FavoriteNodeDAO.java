/*
 * Persists each user's favorite nodes.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.FavoriteNode;

import java.util.List;

/**
 * 收藏夹节点的存取
 */
public interface FavoriteNodeDAO {

    public void save(FavoriteNode node) throws Exception;

    public boolean delete(FavoriteNode node) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    /**
     * Deletes by user, node type and node id together, so callers need not know the favorite's own
     * id.
     */
    public boolean deleteByUserAndEntry(long userid, int type, long entryid) throws Exception;

    public List findByUserID(long userid) throws Exception;
}
