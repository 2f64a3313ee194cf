/*
 * Persists ReportProcess definitions through a session taken from ProcessDAOManager on each call.
 * It offers pass-through save, delete, lookup and listing methods, plus one single-field update. A
 * negative id makes deleteByID and updateNodes return false without requesting a session.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.ReportProcess;

import java.util.HashMap;
import java.util.List;

public class ReportProcessDAO {
	/**
	 * Built eagerly once; the private constructor leaves getInstance as the only way to obtain
	 * this DAO.
	 */
	private static ReportProcessDAO instance = new ReportProcessDAO();

	private ReportProcessDAO() {
	}

	public static ReportProcessDAO getInstance() {
		return instance;
	}

	private DAOSession createSession() {
		return ProcessDAOManager.createReportProcessSession();
	}

	public boolean saveOrUpdate(ReportProcess pro) throws Exception {
		return createSession().saveOrUpdate(pro);
	}

	public long save(ReportProcess pro) throws Exception {
		return createSession().save(pro);
	}

	public boolean update(ReportProcess pro) throws Exception {
		return createSession().update(pro);

	}

	/**
	 * A null process gives false; otherwise the outcome rests on deleteByID with the process's id.
	 */
	public boolean delete(ReportProcess pro) throws Exception {
		if (pro == null)
			return false;
		return deleteByID(pro.getId());
	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0)
			return false;
		return createSession().deleteByPrimaryKey(ReportProcess.class, id);
	}

	public ReportProcess findByID(long id) throws Exception {
		return (ReportProcess) createSession().load(ReportProcess.class, id);
	}

	public List findAll() throws Exception {
            return  createSession().list(ReportProcess.class);
	}

	public List listByFieldValue(String fieldName, Object fieldValue)
		throws Exception {
            return   createSession().listByFieldValue(ReportProcess.class,
					fieldName, fieldValue);
	}

	/**
	 * The filter arrays, sortBy and asc go to the session unchanged, with no check of sortBy
	 * against table columns.
	 */
	public List listByFieldsAndSort(String[] fieldNames, Object[] fieldValues, int[] compareTypes, String sortBy, boolean asc) throws Exception {
            return  createSession().listByFieldsAndSort(ReportProcess.class, fieldNames,fieldValues ,compareTypes, sortBy, asc);
	}

	/**
	 * Returns the values held in one named field across ReportProcess rows, rather than whole
	 * records.
	 */
	public List listFieldValue(String fieldName) throws Exception {
		return createSession().listFieldValue(ReportProcess.class, fieldName);
	}
       
	public boolean updateNodes(long id, String nodes) throws Exception {
		if (id < 0)
			return false;
                HashMap fvMap =new HashMap();
		// The nodes string is written to the property "nodesId" as given; its content is not
		// checked here.
		fvMap.put("nodesId", nodes);
		return createSession().update(ReportProcess.class, id,fvMap);
	}
}
