/*
 * Saves and removes a user's favorite nodes through the shared TableDataSyncDB instance and lists
 * a user's favorites by user id. After each change it writes FSConfig through the current
 * FRContext environment. A null node is rejected with a RuntimeException rather than a false
 * result.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.FavoriteNodeDAO;

import java.util.List;

public class TableDataFavoriteNodeDAO implements FavoriteNodeDAO {
   private static TableDataFavoriteNodeDAO tdfnd;

    public static TableDataFavoriteNodeDAO getInstance(){
        if (tdfnd == null) {
            tdfnd = new TableDataFavoriteNodeDAO();
        }
        return tdfnd;
    }

    public TableDataFavoriteNodeDAO() {

    }

    /**
     * The null check runs before the store call, so nothing is saved or written for a null node.
     */
    public void save(FavoriteNode node) throws Exception {
        if (node == null) {
            throw new RuntimeException("The node don't exist!");
        }
        TableDataSyncDB.getInstance().saveFavoriteNode(node);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    public boolean delete(FavoriteNode node) throws Exception {
        if (node == null) {
            throw new RuntimeException("The node don't exist!");
        }
        TableDataSyncDB.getInstance().deleteFavoriteNode(node);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        return true;
    }

    /**
     * The node found by id goes straight to delete, so an id whose lookup yields null ends in a
     * RuntimeException rather than false.
     */
    public boolean deleteByID(long id) throws Exception {
        return delete(TableDataSyncDB.getInstance().findFavoriteById(id));
    }

    /**
     * Removes by user, entry type and entry id, then writes the configuration and returns true
     * without checking whether anything matched.
     */
    public boolean deleteByUserAndEntry(long userid, int type, long entryid) throws Exception {
        TableDataSyncDB.getInstance().deleteFavoriteNode(userid,type,entryid);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        return true;
    }

    public List findByUserID(long userid) throws Exception {
       return TableDataSyncDB.getInstance().findFavoriteNodes(userid);
    }
}
