/*
 * Singleton DAO for remind toasts that points the shared ProcessToastDAO logic at the RemindToast
 * class and at sessions built by ProcessDAOManager.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.RemindToast;

/**
 * 任务的催办消息(RemindToast)的DAO
 */
public class RemindToastDAO extends ProcessToastDAO {
	/**
	 * Created when the class loads; getInstance always returns this one object.
	 */
	private static RemindToastDAO SC = new RemindToastDAO();

	private RemindToastDAO() {
	}

	public static RemindToastDAO getInstance() {
		return SC;
	}

	protected DAOSession createSession() {
		return ProcessDAOManager.createRemindToastSession();
	}

	protected Class getDBClass() {
		return RemindToast.class;
	}
}
