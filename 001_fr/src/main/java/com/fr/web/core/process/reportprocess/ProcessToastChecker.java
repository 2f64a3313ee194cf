/*
 * Serves process reminder and alert toasts to a user through one shared ToastChecker instance.
 * Reads collect both kinds from their DAOs into a JSON array. Updates pick the DAO by comparing
 * the given type with the reminder type, and DAO failures are logged rather than thrown.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.fservice.ToastChecker;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessToastDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.platform.SystemToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessToastChecker implements ToastChecker {
	
	/**
	 * The two type strings come from rt and at, which are kept only to supply their types.
	 */
	private String[] types;
	
	private RemindToast rt = new RemindToast();
	
	private AlertToast at = new AlertToast();
	
	private static ProcessToastChecker SC = new ProcessToastChecker();
	
	
	public static ProcessToastChecker getInstance() {
		return ProcessToastChecker.SC;
	}
	
	private ProcessToastChecker() {
		types = new String[]{rt.getType(), at.getType()};
	}
	
	public String[] getTypes() {
		return types;
	}
	
	public void getFreshResult(JSONArray ja, long userid) {
		this.addResult(ja, userid, true);
	}
	
	public void getToastedResult(JSONArray ja, long userid) {
		this.addResult(ja, userid, false);
	}
	
	private void addResult(JSONArray ja, long userid, boolean getFresh) {
		// Results are filtered by userId, and fresh ones also by toasted=false; alerts come first,
		// then reminders. An error stops further entries but keeps those already put into ja.
		Map<String, Object> fvMap = new HashMap<String, Object>();
		fvMap.put("userId", userid);
		if (getFresh) {
			fvMap.put("toasted", false);
		}
		try {
			List alert = AlertToastDAO.getInstance().listByFieldValues(fvMap);
			List remind = RemindToastDAO.getInstance().listByFieldValues(fvMap);
			alert.addAll(remind);
			for (Object t : alert) {
				ja.put(((SystemToast) t).createJSONObject());
			}
		} catch (Exception e) {
			FRContext.getLogger().error("error on check");
		}
	}
	
	public void deleteToast(String type, long id) {
		this.deleteOrMake(type, id, true);
	}
	
	public void makeToasted(String type, long id) {
		this.deleteOrMake(type, id, false);
	}
	
	private void deleteOrMake(String type, long id, boolean isDelete) {
		try {
			ProcessToastDAO pd;
			// Any type other than the reminder type, including null, goes to the alert DAO.
			if (ComparatorUtils.equals(type, rt.getType())) {
				pd = RemindToastDAO.getInstance();
			} else {
				pd = AlertToastDAO.getInstance();
			}
			if (isDelete) {
				pd.deleteByID(id);
			} else {
				pd.updateToasted(id);
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	public boolean needCheck(long userid) {
		return ProcessUtils.P().hasProcessTask(userid);
	}
	
	public void makeAllToasted(long userid) {
		// Reminders are handled before alerts, and each kind has its own try, so a failure in one
		// does not stop the other.
		this.makeAllToasted(true, userid);
		this.makeAllToasted(false, userid);
	}
	
	private void makeAllToasted(boolean isRemind, long userid) {
		ProcessToastDAO pt = null;
		if (isRemind) {
			pt = RemindToastDAO.getInstance();
		} else {
			pt = AlertToastDAO.getInstance();
		}
		try {
			// An error stops the loop and is logged; toasts already updated stay updated.
			List<?> rs = pt.listByFieldValue("userId", userid);
			for (int i=0; i<rs.size(); i++) {
				pt.updateToasted(((SystemToast) rs.get(i)).getId());
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	public void deleteAll(long userid) {
		// Same order and separate error handling as makeAllToasted.
		this.deleteAll(true, userid);
		this.deleteAll(false, userid);
	}
	
	private void deleteAll(boolean isRemind, long userid) {
		ProcessToastDAO pt = null;
		if (isRemind) {
			pt = RemindToastDAO.getInstance();
		} else {
			pt = AlertToastDAO.getInstance();
		}
		try {
			// An error stops the loop and is logged; toasts already deleted stay deleted.
			List<?> rs = pt.listByFieldValue("userId", userid);
			for (int i=0; i<rs.size(); i++) {
				pt.deleteByID(((SystemToast) rs.get(i)).getId());
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
}
