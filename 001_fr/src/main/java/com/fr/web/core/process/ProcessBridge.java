/*
 * Acts as the single process provider that report pages ask for workflow task state, parameters,
 * stashed data and toolbars. Task lookups go through ProcessManager. User checks and stash reads
 * go through the DAO singletons, using the current user id from ProcessUtils. The toolbar methods
 * clone the template's toolbars, strip the Submit button and add the process buttons picked by an
 * ops digit string.
 */
package com.fr.web.core.process;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.form.ui.ToolBar;
import com.fr.form.ui.ToolBarButton;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.report.web.Location;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.button.write.Submit;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.process.reportprocess.ProcessConstant;
import com.fr.web.core.process.reportprocess.ProcessManager;
import com.fr.web.core.process.reportprocess.ProcessNode;
import com.fr.web.core.process.reportprocess.ProcessTaskImpl;
import com.fr.web.core.process.reportprocess.ReportControl;
import com.fr.web.core.process.reportprocess.StashData;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;
import com.fr.write.ProcessProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ProcessBridge implements ProcessProvider {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static ProcessBridge instance = new ProcessBridge();

	/**
	 * Return the ProcessBridge instance.
	 * @return the ProcessBridge instance.
	 */
	public static ProcessBridge getInstance() {
		return instance;
	}

	public void init() {
		ProcessManager.init();
	}

	public int getTaskState(long taskId) {
		ProcessTaskImpl task = ProcessManager.getTask(taskId);
		return task.getState();
	}

	public String getTaskName(long taskId) {
		ProcessTaskImpl task = ProcessManager.getTask(taskId);
		return task.getName();
	}

	public Object getTaskSender(long taskId) {
		ProcessTaskImpl task = ProcessManager.getTask(taskId);
		return task.getAllSender(false);
	}

	public String getTaskAuthority(long taskId) {
		ProcessTaskImpl task = ProcessManager.getTask(taskId);
		ProcessNode node = task.getCurrentNode();
		return node.getAuthority();
	}

	public Parameter[] getTaskParameters(long taskId, Repository repo) {
		ProcessTaskImpl task = ProcessManager.getTask(taskId);
		ProcessNode node = task.getCurrentNode();
		// A non-negative offset names the report directly; otherwise the node's report-control
		// JSON array decides whose parameters apply.
		int reportIdx = task.getReportOffset();
		if (reportIdx >= 0) {
			return node.getParameters(reportIdx);
		} else {
			try {
				JSONArray ja = new JSONArray(node.getReportControl());
				int len = ja.length();
				if (len == 0) {
					return new Parameter[0];
				} else if (len == 1) {
					return node.getParameters(0);
				} else {
					ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
					long userId = ProcessUtils.getCurrentUserId(repo.getHttpServletReques());
					String reportPath = sessionIDInfor.getBookPath();
					ReportControl rc;
					// The index of the first entry whose report path equals the session's book
					// path and which the current user undertakes becomes the parameter index, e.g.
					// a match on the second entry gives getParameters(1).
					for (int i = 0; i < len; i++) {
						rc = new ReportControl(ja.getString(i));
						if (ComparatorUtils.equals(rc.getReportPath(), reportPath) && rc.isUnderTakeBy(userId)) {
							return node.getParameters(i);
						}
					}
				}
			} catch (Exception e) {
				return new Parameter[0];
			}
		}
		return new Parameter[0];
	}

	public ToolBarManager createDefaultReportProcessToolbar(String ops, long taskId) {
		ToolBarManager tm = new ToolBarManager();
		tm.setToolBarLocation(Location.createBottomEmbedLocation());
		ToolBar tb = new ToolBar();
		addProcessBtn(tb, ops, taskId);
		tm.setToolBar(tb);
		return tm;
	}

	/**
	 * Writes results into res in place, so res must already hold at least toolbars.length entries;
	 * slot i gets an edited clone while toolbars[i] itself is left as is. Returns true only when
	 * process buttons were added.
	 */
	public boolean modifyToolbar(ToolBarManager[] toolbars, List<ToolBarManager> res, String ops, long taskId) {
		if (toolbars == null || ops == null) {
			return false;
		}
		boolean added = false;
		try {
			for (int i = 0; i < toolbars.length; i++) {
				ToolBar t = toolbars[i].getToolBar();
				ToolBarManager base = toolbars[i];
				// Only the first Submit widget in a toolbar is removed; base then points at the
				// stripped clone so that the bottom toolbar builds on it.
				for (int j = 0; j < t.getWidgetSize(); j++) {
					if (t.getWidget(j) instanceof Submit) {
						ToolBarManager tm = (ToolBarManager)toolbars[i].clone();
						ToolBar tb = tm.getToolBar();
						tb.removeWidget(j);
						res.set(i, tm);
						base = tm;
						break;
					}
				}
				//下面那个toolbar是用来添加模板预置的流程按钮的
				if (toolbars[i].isBottomPos() && !added) {
					// Only the first bottom-positioned toolbar gets the buttons; cloning base
					// keeps any Submit removal done just above.
					ToolBarManager tm = (ToolBarManager)base.clone();
					ToolBar tb = tm.getToolBar();
					addProcessBtn(tb, ops, taskId);
					res.set(i, tm);
					added = true;
				}
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
		return added;
	}
	private void addProcessBtn(ToolBar tb, String ops, long taskId) {
		ToolBarButton[] bs = ProcessConstant.getOperations(taskId);
		// Walks ops from its last character to its first and inserts each selected button at the
		// front, so the result follows ops order: with three buttons, ops "101" adds bs[2], then
		// bs[0] ahead of it, giving bs[0], bs[2]. Positions past the array or holding null are
		// skipped; a non-digit character makes parseInt throw.
		for (int i = ops.length() - 1, len = bs.length; i >= 0; i--) {
			if (Integer.parseInt(ops.substring(i, i + 1)) == 1 && i < len && bs[i] != null) {
				tb.addWidgetAhead(bs[i]);
			}
		}
	}
	/**
	 * Ids rejected by invalidUser, tasks the DAO cannot find and lookup errors all give false;
	 * otherwise the task decides whether this user undertakes it.
	 */
	public boolean isValidTaskUser(HttpServletRequest req, long taskId) {
		long userid = ProcessUtils.getCurrentUserId(req);
		if (ProcessUtils.invalidUser(userid)) {
			return false;
		}
		try {
			ProcessTaskImplDAO ptidao = ProcessTaskImplDAO.getInstance();
			ProcessTaskImpl task = ptidao.findByID(taskId);
			if (task == null) {
				return false;
			} else {
				return task.isUnderTakeBy(userid);
			}
		} catch (Exception ex) {
			return false;
		}
	}

	public String getStashData(Repository	repo, long taskId) {
		long userid = ProcessUtils.getCurrentUserId(repo.getHttpServletReques());
		if (ProcessUtils.invalidUser(userid)) {
			return null;
		}
		// Stash rows are matched on both user id and task id; exactly one match returns its data,
		// while no match, several matches or an error return null.
		Map fieldValues = new HashMap();
		fieldValues.put(StashData.USER_ID, userid);
		fieldValues.put(StashData.TASK_ID, taskId);
		try {
			List list = StashDataDAO.getInstance().listByFieldValues(fieldValues);
			if (list.isEmpty()) {
				return null;
			} else if (list.size() == 1) {
				return ((StashData)list.get(0)).getData();
			} else {
				ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)RepositoryHelper.getSessionIDInfor(repo);
				sessionIDInfor.getBookPath();
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
}
