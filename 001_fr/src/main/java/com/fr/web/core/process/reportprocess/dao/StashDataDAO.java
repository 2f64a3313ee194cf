/*
 * Keeps stashed data strings, each located by the combination of user id, task id and report path,
 * through a session from ProcessDAOManager. The keyed saveOrUpdate finds an existing row with
 * findByFieldValues. It then either inserts a new StashData or rewrites only that row's data, so
 * callers can store by key without knowing the row id. The remaining methods are pass-throughs,
 * and negative ids are refused with false.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.StashData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StashDataDAO {
    /**
     * Built eagerly once; the private constructor makes getInstance the only access point.
     */
    private static StashDataDAO instance = new StashDataDAO();

    private StashDataDAO() {

    }

    public static StashDataDAO getInstance() {
        return instance;
    }

    private DAOSession createSession() {
        return ProcessDAOManager.createStashDataSession();
    }

    public boolean saveOrUpdate(StashData data) throws Exception {
        return createSession().saveOrUpdate(data);

    }
    
    /**
     * Example: the first call for user 5, task 9 and path "a.cpt" finds no row and saves a new
     * one; a second call with the same three keys finds that row and replaces only its data
     * string.
     */
    public void saveOrUpdate(long userId, long taskId, String path, String data) throws Exception{
    	StashData sd =findByFieldValues(userId, taskId, path);
    	
    	if(sd == null){
    		save(new StashData(userId, taskId, path, data));
    	}else{
    		updateData(sd.getId(), data);
    	}
    }

    public boolean delete(long userId, long taskId, String reportPath) throws Exception {
        Map m = new HashMap();
        m.put(StashData.USER_ID, userId);
        m.put(StashData.TASK_ID, taskId);
        m.put(StashData.REPORT_PATH, reportPath);
        // Removes every row that matches all three keys, not only the first one that
        // findByFieldValues would return.
        return createSession().deleteByFields(StashData.class, m);
    }
    public long save(StashData data) throws Exception {
        return createSession().save(data);

    }

    public boolean update(StashData data) throws Exception {
        return createSession().update(data);

    }

    public boolean delete(StashData data) throws Exception {
        if (data == null)
            return false;
        return deleteByID(data.getId());

    }

    public boolean deleteByID(long id) throws Exception {
        if (id < 0)
            return false;
        return createSession().deleteByPrimaryKey(StashData.class, id);

    }

    public StashData findByID(long id) throws Exception {
        return (StashData) createSession().load(StashData.class, id);
    }

    public List findAll() throws Exception {
        return createSession().list(StashData.class);
    }

    public boolean updateData(long id, String data) throws Exception {
        if (id < 0)
            return false;
        Map fvMap = new HashMap();
        // Writes only the field named by StashData.DATA, so the user, task and path keys of the
        // row stay unchanged.
        fvMap.put(StashData.DATA, data);
        return createSession().update(StashData.class, id, fvMap);
    }

    public List listByFieldValues(Map fvMap) throws Exception {
        return createSession().listByFieldValues(StashData.class, fvMap);
    }
	/**
	 * When several rows match, only the first in the session's returned order is used; an empty
	 * result gives null, which saveOrUpdate takes as the signal to insert.
	 */
	public StashData findByFieldValues(long userId, long taskId, String reportPath) {
        Map m = new HashMap();
        m.put(StashData.TASK_ID, taskId);
        m.put(StashData.USER_ID, userId);
        m.put(StashData.REPORT_PATH, reportPath);
		List l = createSession().listByFieldValues(StashData.class, m);
        if(l.isEmpty()){
        	return null;
        }else{
        	return (StashData) l.get(0);
        }
	}
}
