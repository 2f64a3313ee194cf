/*
 * Singleton data access for ProcessNode records. Each call opens a new session from
 * ProcessDAOManager's node manager. Besides save, load, list and delete, each update* method
 * builds a map of one field name to its new value and updates only that field of the row with the
 * given id.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.ProcessNode;

import java.util.HashMap;
import java.util.List;

/**
 * ProcessNodeDAO
 *
 */
public class ProcessNodeDAO {
	private static ProcessNodeDAO SC = new ProcessNodeDAO();

	private ProcessNodeDAO() {

	}

	public static ProcessNodeDAO getInstance() {
		return SC;
	}

	private DAOSession createSession() {
		return ProcessDAOManager.createProcessNodeSession();
	}

	public long save(ProcessNode node) throws Exception {
		return createSession().save(node);
	}

	/**
	 * The boolean comes straight from the session's saveOrUpdate.
	 */
	public boolean saveOrUpdate(ProcessNode node) throws Exception {
		return createSession().saveOrUpdate(node);
	}

	public boolean update(ProcessNode node) throws Exception {
		return createSession().update(node);
	}

	public boolean delete(ProcessNode node) throws Exception {
		if (node == null) {
			return false;
		}
		return deleteByID(node.getId());
	}

	/**
	 * Any id below 0, including the unsaved default of -1, returns false without opening a
	 * session. ReportProcess.clear depends on this call for each of its node ids.
	 */
	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		return createSession().deleteByPrimaryKey(ProcessNode.class, id);
	}

	/**
	 * The node is cast from the session's load result. ReportProcess.getNode and initNodes depend
	 * on this lookup.
	 */
	public ProcessNode findByID(long id) throws Exception {
		return (ProcessNode) createSession().load(ProcessNode.class, id);
	}

	public List findAll() throws Exception {
		return createSession().list(ProcessNode.class);
	}

	/**
	 * Example: updateName(7, "Review") changes only the name field of node 7 and leaves every
	 * other field alone.
	 */
	public boolean updateName(long id, String name) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("name", name);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	/**
	 * Writes the processId field, which links the node to a ReportProcess.
	 */
	public boolean updateProcessId(long id, long processId) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("processId", processId);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	public boolean updateDescribe(long id, String desc) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("describe", desc);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	public boolean updateAuthority(long id, String auth) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("authority", auth);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	/**
	 * The value is written to the "reportControl" field.
	 */
	public boolean updateReportPath(long id, String reportControl) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("reportControl", reportControl);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	public boolean updateAlertControl(long id, String type) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("alertControl", type);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

	/**
	 * The primitive boolean is boxed into the map before the update.
	 */
	public boolean updateNeedOfflineReport(long id, boolean needOfflineReport) throws Exception {
		if (id < 0) {
			return false;
		}
		HashMap fvMap = new HashMap();
		fvMap.put("needOfflineReport", needOfflineReport);
		return createSession().update(ProcessNode.class, id, fvMap);
	}

}
