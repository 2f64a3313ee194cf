/*
 * Stores and queries ProcessTaskImpl records through a session that each method takes again from
 * ProcessDAOManager. Whole-object operations delegate directly. The update* methods write a single
 * property by id, and they return false without requesting a session when the id is negative.
 * Sorted listing first checks the sort field against ProcessTaskImpl.TABLE_MAPPER. listAndSort
 * reuses that same path with no filter conditions.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOException;
import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessTaskImplDAO {

	/**
	 * Built eagerly once; the private constructor makes getInstance the only access point.
	 */
	private static ProcessTaskImplDAO instance = new ProcessTaskImplDAO();

	private ProcessTaskImplDAO() {

	}

	public static ProcessTaskImplDAO getInstance() {
		return instance;
	}

	private DAOSession createSession() {
		return ProcessDAOManager.createProcessTaskImplSession();
	}

	public long save(ProcessTaskImpl task) throws Exception {
		return createSession().save(task);

	}

	public boolean saveOrUpdate(ProcessTaskImpl task) throws Exception {
		return createSession().saveOrUpdate(task);

	}
	public boolean update(ProcessTaskImpl task) throws Exception {
		return createSession().update(task);

	}

	/**
	 * A null task gives false; otherwise deletion is decided by the task's id through deleteByID,
	 * including its negative-id check.
	 */
	public boolean delete(ProcessTaskImpl task) throws Exception {
		if (task == null)
			return false;
		return deleteByID(task.getId());

	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0)
			return false;
		return createSession().deleteByPrimaryKey(ProcessTaskImpl.class, id);

	}
    /**
     * 按字段删除
     * 
     * @param fvMap
     * @return
     * @throws DAOException
     */
    public boolean deleteByFields(Map fvMap) throws DAOException {
            return createSession().deleteByFields(ProcessTaskImpl.class, fvMap);
    }

	public ProcessTaskImpl findByID(long id) throws Exception {
		return (ProcessTaskImpl) createSession().load(ProcessTaskImpl.class, id);
	}

	public List<ProcessTaskImpl> findAll() throws Exception {
            return  createSession().list(ProcessTaskImpl.class);
	}
	public List<ProcessTaskImpl> listByFieldValue(String fieldName, Object fieldValue)
		throws Exception {
            return  createSession().listByFieldValue(ProcessTaskImpl.class,
					fieldName, fieldValue);
	}
	/**
	 * Same as the two-argument form, but the extra type value is also forwarded to the session's
	 * four-argument listByFieldValue.
	 */
	public List<ProcessTaskImpl> listByFieldValue(String fieldName, Object fieldValue, int type)
		throws Exception {
            return  createSession().listByFieldValue(ProcessTaskImpl.class,
					fieldName, fieldValue, type);
	}
	public List<ProcessTaskImpl> listByFieldsAndSort(String[] fieldNames,
                Object[] fieldValues, int[] compareTypes, String sortBy,
                boolean asc) 
            throws Exception {     
            // 不是表中列的排序字段(sender等)不排序, 由调用者自己排
            String column = ProcessTaskImpl.TABLE_MAPPER.getFieldColumnMapper(sortBy) == null ? null : sortBy;
            // When TABLE_MAPPER has no column mapper for sortBy, column is null and no sort field
            // reaches the session; a sortBy that does map is forwarded unchanged.
            return  createSession().listByFieldsAndSort(ProcessTaskImpl.class, fieldNames,fieldValues ,compareTypes, column, asc);
        }
	public List<ProcessTaskImpl> listAndSort(String sortBy, boolean asc) throws Exception{
        // Zero-length arrays give no filter conditions, so all ProcessTaskImpl rows are requested,
        // and they are ordered by sortBy only when it maps to a column.
        return this.listByFieldsAndSort(new String[0], new Object[0], new int[0], sortBy, asc);
	}
	public boolean updateCurrentNodeIdx(long id, int idx) throws Exception {
		if (id < 0)
			return false;
		Map fvMap = new HashMap();
		// idx is boxed to an Integer under "currentNodeIdx" and stored as given, with no range
		// check here.
		fvMap.put("currentNodeIdx", idx);
                return  createSession().update(ProcessTaskImpl.class, id, fvMap);
	}

	public boolean updateCompleteState(long id, String state)
		throws Exception {
                if (id < 0)
                        return false;
                Map fvMap =new HashMap();
                fvMap.put("completeState", state);
                return  createSession().update(ProcessTaskImpl.class, id, fvMap);

	}

	public boolean updateState(long id, int idx) throws Exception {
		if (id < 0)
			return false;
                Map fvMap =new HashMap();
		// Despite the parameter name idx, this value is written to the "state" property.
		fvMap.put("state", idx);
                return  createSession().update(ProcessTaskImpl.class, id, fvMap);

	}

	
	public boolean updateNote(long id, String note) throws Exception {
		if (id < 0)
			return false;
                Map fvMap =new HashMap();
		fvMap.put("note", note);
                return createSession().update(ProcessTaskImpl.class, id, fvMap);

	}

	
	public boolean updateSonTask(long id, String sonTask) throws Exception {
            
		if (id < 0)
			return false;
                Map fvMap =new HashMap();
		// The string argument is written to the property "sonTaskId", not to one named "sonTask".
		fvMap.put("sonTaskId", sonTask);
                return  createSession().update(ProcessTaskImpl.class, id, fvMap);

	}

	public boolean updateNodeRoute(long id, String nodeRoute)
        throws Exception {
            if (id < 0)
                    return false;

            // Declared as HashMap rather than Map, but the session receives the same kind of
            // one-entry map as in the other update methods.
            HashMap fvMap= new HashMap();
              fvMap.put("nodeRoute", nodeRoute);
              return  createSession().update(ProcessTaskImpl.class, id, fvMap);

	}
        
         public boolean updateAlerted(long id, boolean alerted)
        throws Exception{
                    if (id < 0)
                            return false;

                    HashMap fvMap= new HashMap();
                      // Writes only the "alerted" flag of the stored task, so its other fields
                      // stay as they are.
                      fvMap.put("alerted", alerted);
                      return  createSession().update(ProcessTaskImpl.class, id, fvMap);
         }
}
