/*
 * Lazily creates one JDBC DAOManager for each of eight process entity kinds, and starts sessions
 * from them. Each getter builds its manager on the first call from a matching properties class
 * through DAOManagerFactory, runs checkTables, and keeps the manager in a static field, so later
 * calls return the same instance. Every getter locks on the ProcessDAOManager class. Each
 * create*Session method asks its getter for the manager and starts a new session, which the DAO
 * classes call once per operation.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOManager;
import com.fr.data.dao.DAOManagerFactory;
import com.fr.data.dao.DAOSession;

/**
 * DAOManager
 *
 */
public class ProcessDAOManager {
	/**
	 * Each field stays null until its getter first runs, and after that it is never reset.
	 */
	private static DAOManager reportProcessManager = null;
	private static DAOManager processTaskManager = null;
	private static DAOManager processTaskImplManager = null;
	private static DAOManager processNodeManager = null;
	private static DAOManager alertToastManager = null;

	private static DAOManager remindToastManager = null;

	private static DAOManager processLogManager = null;

	private static DAOManager stashDataManager = null;

	/**
	 * Each call starts a new session, so the caller gets no state that is shared with earlier
	 * calls.
	 */
	public static DAOSession createReportProcessSession() {
		return getReportProcessJDBCDAOManager().startSession();
	}

	public static DAOManager getReportProcessJDBCDAOManager() {
		// All eight getters lock on the same class object, so managers of different kinds are also
		// created one at a time, and a second thread cannot build a duplicate.
		synchronized (ProcessDAOManager.class) {
			if (reportProcessManager == null) {
				ReportProcessJDBCProperties daoP = new ReportProcessJDBCProperties();
				reportProcessManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				// A checkTables failure is only logged. The manager stays cached and is returned,
				// and checkTables is not tried again because the field is no longer null.
				try {
					reportProcessManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return reportProcessManager;
		}
	}

	public static DAOSession createProcessTaskSession() {
		return getProcessTaskJDBCDAOManager().startSession();
	}

	/**
	 * Same lazy create, check and cache steps, for process tasks.
	 */
	public static DAOManager getProcessTaskJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (processTaskManager == null) {
				ProcessTaskJDBCProperties daoP = new ProcessTaskJDBCProperties();
				processTaskManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					processTaskManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return processTaskManager;
		}
	}

	public static DAOSession createProcessNodeSession() {
		return getProcessNodeJDBCDAOManager().startSession();
	}

	/**
	 * Same steps for process nodes, which ProcessNodeDAO and ReportProcess depend on.
	 */
	public static DAOManager getProcessNodeJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (processNodeManager == null) {
				ProcessNodeJDBCProperties daoP = new ProcessNodeJDBCProperties();
				processNodeManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					processNodeManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return processNodeManager;
		}
    }

    public static DAOSession createProcessTaskImplSession() {
		return getProcessTaskImplJDBCDAOManager().startSession();
	}

	/**
	 * Same steps, using ProcessTaskImplJDBCProperties.
	 */
	public static DAOManager getProcessTaskImplJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (processTaskImplManager == null) {
				ProcessTaskImplJDBCProperties daoP = new ProcessTaskImplJDBCProperties();
				processTaskImplManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					processTaskImplManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return processTaskImplManager;
		}
	}

	public static DAOSession createAlertToastSession() {
		return getAlertToastJDBCDAOManager().startSession();
	}

	/**
	 * Same steps, using AlertToastJDBCProperties.
	 */
	public static DAOManager getAlertToastJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (alertToastManager == null) {
				AlertToastJDBCProperties daoP = new AlertToastJDBCProperties();
				alertToastManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					alertToastManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return alertToastManager;
		}
	}

	public static DAOSession createRemindToastSession() {
		return getRemindToastJDBCDAOManager().startSession();
	}

	/**
	 * Same steps, using RemindToastJDBCProperties.
	 */
	public static DAOManager getRemindToastJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (remindToastManager == null) {
				RemindToastJDBCProperties daoP = new RemindToastJDBCProperties();
				remindToastManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					remindToastManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return remindToastManager;
		}
	}

	public static DAOSession createProcessLogSession() {
		return getProcessLogJDBCDAOManager().startSession();
	}

	/**
	 * Same steps for process logs, which ProcessLogDAO uses.
	 */
	public static DAOManager getProcessLogJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (processLogManager == null) {
				ProcessLogJDBCProperties daoP = new ProcessLogJDBCProperties();
				processLogManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					processLogManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return processLogManager;
		}
	}

	public static DAOSession createStashDataSession() {
		return getStashDataJDBCDAOManager().startSession();
	}

	/**
	 * Same steps, using StashDataJDBCProperties.
	 */
	public static DAOManager getStashDataJDBCDAOManager() {
		synchronized (ProcessDAOManager.class) {

			if (stashDataManager == null) {
				StashDataJDBCProperties daoP = new StashDataJDBCProperties();
				stashDataManager = DAOManagerFactory.createJDBCDAOManager(daoP);
				try {
					stashDataManager.checkTables();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
			return stashDataManager;
		}
	}
}
