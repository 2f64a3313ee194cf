/*
 * Persists ProcessTask records through a DAOSession from ProcessDAOManager, which each public
 * method requests again through createSession before making a single delegated call. Whole-object
 * saves, deletes, lookups and filtered listings pass straight through to the session. The update*
 * methods change one named property of a stored task, chosen by id. Every method that takes an id
 * returns false for a negative value before any session is requested, and delete goes through
 * deleteByID so both share that check.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.ProcessTask;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessTaskDAO {

	/**
	 * Built eagerly once; the private constructor leaves getInstance as the only way to reach this
	 * DAO.
	 */
	private static ProcessTaskDAO instance = new ProcessTaskDAO();

	private ProcessTaskDAO() {

	}

	public static ProcessTaskDAO getInstance() {
		return instance;
	}

	private DAOSession createSession() {
		return ProcessDAOManager.createProcessTaskSession();
	}

	/**
	 * Returns the long produced by the session's save, so callers get whatever identifier the
	 * session reports for the new row.
	 */
	public long save(ProcessTask task) throws Exception {
		return createSession().save(task);

	}

	public boolean saveOrUpdate(ProcessTask task) throws Exception {
		return createSession().saveOrUpdate(task);

	}
	public boolean update(ProcessTask task) throws Exception {
		return createSession().update(task);

	}

	/**
	 * A null task gives false without touching storage; otherwise the task's id decides, so a task
	 * holding a negative id is also reported as not deleted.
	 */
	public boolean delete(ProcessTask task) throws Exception {
		if (task == null)
			return false;
		return deleteByID(task.getId());

	}

	/**
	 * Only negative ids are refused; id 0 passes and reaches the session.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0)
			return false;
		return createSession().deleteByPrimaryKey(ProcessTask.class, id);

	}
    /**
     * 按字段删除
     * 
     * @param fvMap
     * @return
     * @throws DAOException
     */
    public boolean deleteByFields(Map fvMap) throws DAOException {
            return createSession().deleteByFields(ProcessTask.class, fvMap);
    }

	public ProcessTask findByID(long id) throws Exception {
		return (ProcessTask) createSession().load(ProcessTask.class, id);
	}

	public List<ProcessTask> findAll() throws Exception {
            return  createSession().list(ProcessTask.class);
	}
	public List<ProcessTask> listByFieldValue(String fieldName, Object fieldValue)
		throws Exception {
            return  createSession().listByFieldValue(ProcessTask.class,
					fieldName, fieldValue);
	}
       
	/**
	 * All filter arrays, sortBy and asc are forwarded untouched; unlike
	 * ProcessTaskImplDAO.listByFieldsAndSort, sortBy is not checked against the table's columns
	 * first.
	 */
	public List<ProcessTask> listByFieldsAndSort(String[] fieldNames,
                Object[] fieldValues, int[] compareTypes, String sortBy,
                boolean asc) 
            throws Exception {     
            return  createSession().listByFieldsAndSort(ProcessTask.class, fieldNames,fieldValues ,compareTypes, sortBy, asc);
        }

	public boolean updateName(long id, String name) throws Exception {
		if (id < 0)
			return false;
		// Each update* method builds a one-entry map keyed by the property name, here "name", so
		// the session writes only that field and leaves the rest of the stored task as it is.
		Map fvMap = new HashMap();
		fvMap.put("name", name);
		return  createSession().update(ProcessTask.class, id, fvMap);
	}

	public boolean updateProcessId(long id, long processId)
		throws Exception {
            if (id < 0)
                    return false;
            Map fvMap = new HashMap();
            fvMap.put("processId", processId);
            return  createSession().update(ProcessTask.class, id, fvMap);

	}

	public boolean updateIssueControl(long id, String issueControl)
		throws Exception {
                if (id < 0)
                        return false;
                Map fvMap = new HashMap();
                fvMap.put("issueControl", issueControl);
                return  createSession().update(ProcessTask.class, id, fvMap);

	}

	
	public boolean updateRemindControl(long id, String remindControl)
		throws Exception {
                if (id < 0)
                        return false;
                Map fvMap = new HashMap();
                fvMap.put("remindControl", remindControl);
                return  createSession().update(ProcessTask.class, id, fvMap);

	}

	
	public boolean updateDeadline(long id, Date date) throws Exception {
		if (id < 0)
			return false;
                Map fvMap =new HashMap();
		// The key is spelled "deadLine" and must match the persisted property name exactly for the
		// date to land in the right field.
		fvMap.put("deadLine", date);
                return  createSession().update(ProcessTask.class, id, fvMap);
	}

	
	public boolean updateIssueOver(long id, boolean issueOver)
		throws Exception {
                if (id < 0)
                        return false;
                Map fvMap = new HashMap();
                // The boolean is autoboxed to a Boolean when it goes into the map.
                fvMap.put("issueOver", issueOver);
                return createSession().update(ProcessTask.class, id, fvMap);

	}

}
