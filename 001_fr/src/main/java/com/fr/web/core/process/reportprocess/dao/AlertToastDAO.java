/*
 * Eager singleton created when the class loads. It gives the parent ProcessToastDAO its sessions
 * from ProcessDAOManager and names AlertToast as the mapped class.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DAOSession;
import com.fr.web.core.process.reportprocess.AlertToast;

/**
 * 任务超时的警告消息(AlertToast)的DAO
 */
public class AlertToastDAO extends ProcessToastDAO {
	private static AlertToastDAO SC = new AlertToastDAO();

	private AlertToastDAO() {
	}

	public static AlertToastDAO getInstance() {
		return SC;
	}

	protected DAOSession createSession() {
		return ProcessDAOManager.createAlertToastSession();
	}

	protected Class getDBClass() {
		return AlertToast.class;
	}
}
