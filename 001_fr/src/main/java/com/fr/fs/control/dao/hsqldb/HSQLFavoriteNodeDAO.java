/*
 * Persists favorite nodes and lists a user's favorites. A node can be removed by its id or by the
 * combination of user, type and entry. Both deletions run in a transaction that is rolled back on
 * failure and closed afterwards.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.FavoriteNode;
import com.fr.fs.control.dao.FavoriteNodeDAO;
import com.fr.fs.dao.FSDAO;

import java.util.HashMap;
import java.util.List;

public class HSQLFavoriteNodeDAO extends FSDAO implements FavoriteNodeDAO {

    /**
     * Created eagerly when the class loads, unlike the lazily built singletons of the other DAOs
     * in this package.
     */
    private static final HSQLFavoriteNodeDAO SC = new HSQLFavoriteNodeDAO();
    
    public static HSQLFavoriteNodeDAO getInstance(){
        return SC;
    }
    
    private HSQLFavoriteNodeDAO(){
        super();
    }

    public void save(FavoriteNode node) throws Exception {
       createSession().save(node);
    }

    public boolean delete(FavoriteNode node) throws Exception {
        if(node == null) return false;
        
        return deleteByID(node.getId());
    }


    public boolean deleteByID(long id) throws Exception {
        // Negative ids return false before any session is opened.
        if(id < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(FavoriteNode.class, id);
            session.commit();
            
            return success;
        } catch(Exception e){
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }
    

    public boolean deleteByUserAndEntry(long userid, int type, long entryid) throws Exception {
        // Any negative argument returns false before a session is opened, so only a fully
        // specified user, type and entry combination reaches the delete.
        if(userid < 0 || type < 0 || entryid < 0) return false;
        
        DAOSession session = null;
        try {
            session = createSession();
            session.beginTransaction();
            
            //只有3个成立时才删除
            HashMap map = new HashMap(4);
            map.put("userId", new Long(userid));
            map.put("type", new Integer(type));
            map.put("entryid", new Long(entryid));
            boolean success = session.deleteByFields(FavoriteNode.class, map);
            session.commit();
            
            return success;
        } catch(Exception e){
            // Rollback undoes a partial delete before the original exception is rethrown.
            rollbackSession(session);
            throw e;
        } finally {
            closeSession(session);
        }
    }
    
    public List findByUserID(long userid) throws Exception {
        // A negative user id returns null rather than an empty list.
        if(userid < 0) return null;
        
        return createSession().listByFieldValue(FavoriteNode.class, "userId", new Long(userid));
    }
}
