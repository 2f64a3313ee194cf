/*
 * Gives read-only access to posts by id, by name, or as a full list, each forwarded to the shared
 * TableDataSyncDB instance. save, delete and deleteByID throw UnsupportedOperationException.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.base.entity.Post;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.PostDAO;

import java.util.List;

public class TableDataPostDAO implements PostDAO {
    /**
     * Lazily created by getInstance; it holds no state of its own.
     */
    private static TableDataPostDAO tdpd;

    public static TableDataPostDAO getInstance(){
        if (tdpd == null) {
            tdpd = new TableDataPostDAO();
        }
        return tdpd;
    }

    public TableDataPostDAO() {
    }

    /**
     * Posts cannot be changed through this class, because each write method fails with
     * UnsupportedOperationException.
     */
    public void save(Post post) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean delete(Post post) throws Exception {
        throw new UnsupportedOperationException();
    }

    public boolean deleteByID(long id) throws Exception {
        throw new UnsupportedOperationException();
    }

    public Post findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findPostById(id);
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllPost();
    }

    public Post findByPostName(String postname) throws Exception {
        return TableDataSyncDB.getInstance().findPostByPostName(postname);
    }
}
