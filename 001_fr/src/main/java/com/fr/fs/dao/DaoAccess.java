/*
 * Wraps session calls for one persistent class chosen at construction. Removal and every lookup
 * are keyed by that class, while save and update work from the object passed in.
 */
package com.fr.fs.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Map;

public class DaoAccess extends FSDAO {
	protected Class cl;
	
	public DaoAccess(Class cl) {
		super();
		this.cl = cl;
	}

	public long save(DaoObject dao) {
		return createSession().save(dao);
	}
	
	public boolean update(DaoObject dao) {
		return createSession().update(dao);
	}
	
    /**
     * Negative ids return false without opening a session. Any exception during the delete or
     * commit is printed and yields false, and the finally block closes the session on every path.
     */
    public boolean removeByID(long id) {
        if (id<0) {
            return false;
        }
        DAOSession session = createSession();
        try {
            session.beginTransaction();
            boolean success = session.deleteByPrimaryKey(cl, id);
            session.commit();
            //这是一个单记录的删除,所以判断执行是否成功只需判断deleteByPrimaryKey的返回值.
            return success;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSession(session);
        }
        return false;
    }
	
	public List findAll() {
		return createSession().list(cl);
	}
	
	public List findByKey(String field, Object value) {
		return createSession().listByFieldValue(cl, field, value);
	}
	
	public List findByMap(Map map) {
		return createSession().listByFieldValues(cl, map);
	}
	
	public Object findByID(long id) {
		return createSession().load(cl, id);
	}
}
