/*
 * Singleton data access for ProcessLog records. Each method opens a new session from
 * ProcessDAOManager's process log manager.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.ProcessLog;

import java.util.List;

/**
 * ProcessLogDAO
 *
 */
public class ProcessLogDAO {
	private static ProcessLogDAO SC = new ProcessLogDAO();

	private ProcessLogDAO() {
	}

	public static ProcessLogDAO getInstance() {
		return SC;
	}

	private DAOSession createSession() {
		return ProcessDAOManager.createProcessLogSession();
	}

	public long save(ProcessLog log) throws Exception {
		return createSession().save(log);
	}

	/**
	 * A null log, or an id below 0 such as the unsaved default of -1, returns false without
	 * opening a session.
	 */
	public boolean delete(ProcessLog log) throws Exception {
		if (log == null) {
			return false;
		}
		return deleteByID(log.getId());
	}

	public boolean deleteByID(long id) throws Exception {
		if (id < 0) {
			return false;
		}
		return createSession().deleteByPrimaryKey(ProcessLog.class, id);
	}

	/**
	 * Deletes every ProcessLog row, not only those of one process.
	 */
	public void clear() throws Exception {
		createSession().delete(ProcessLog.class);
	}

	public ProcessLog findByID(long id) throws Exception {
		return (ProcessLog) createSession().load(ProcessLog.class, id);
	}

	public List findAll() throws Exception {
		return createSession().list(ProcessLog.class);
	}
}
