/*
 * Dispatches the "excel_submit" operation to the commands in the actions array. Before that it
 * checks a license flag, computed once at class load, and that the session carries
 * "fr_fs_auth_key". It also owns the state those commands share. PROCESS_TABLE maps process ids to
 * SubmitProcess entries. PROCESS_TASK_QUEUE maps task ids to ordered lists of process ids, so that
 * submits for one task run in arrival order. The static helpers here lock on this class, and a
 * timer thread regularly evicts stale processes and deletes their files.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;
import com.fr.write.web.excel.ExcelSubmitTaskDAO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ExcelSubmitService extends NoSessionIDService {
	
	/**
	 * Keys are process id strings and values are SubmitProcess entries; the HashMap itself is not
	 * synchronized.
	 */
	public static final Map PROCESS_TABLE = new HashMap(64);
	public static Timer EXCEL_SUBMIT_TIMER = null;
	public static final String PROCESS_ID = "processid";
	/**
	 * Keys are task ids as strings and values are ArrayLists of process ids in the order
	 * addTaskQueue received them; the head of a list is the process allowed to submit.
	 */
	public static final Map PROCESS_TASK_QUEUE = new HashMap(64);
	/**
	 * One hour in milliseconds: the age limit for non-processing entries that still hold a file;
	 * processing entries get twice this.
	 */
	private final static long FILE_TIMEOUT = 3600000;
	/**
	 * Five minutes in milliseconds, for entries that have no file and are not processing.
	 */
	private final static long SIMPLE_TIMEOUT = 300000;
	private static boolean supportMultiExcelImport = true;
	
	static{
		// Computed once; when false, process refuses every request.
		supportMultiExcelImport =  VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MUITI_EXCEL_IMPORT.support();
		try {
			EXCEL_SUBMIT_TIMER = new Timer();
			// The first sweep runs after 15 minutes and then every 20 minutes, so an entry can
			// live up to about 20 minutes past its limit before it is removed.
			EXCEL_SUBMIT_TIMER.schedule(new TimerTask() {
				public void run() {
					removeTimeoutProcesss();
				}				
			}, 15 * 60 * 1000, 20 * 60 * 1000);
		} catch (Exception e) {
			FRContext.getLogger().error("ExcelSubmit timeout schedule init failed! " + e.getMessage(), e);
		}
		
	}

	private ExcelSubmitTaskDAO dao = ExcelSubmitTaskDAO.getInstance();
	
	public String actionOP() {
		return "excel_submit";
	}

	private static ActionNoSessionCMD[] actions={	
		new ExcelSubmiInitHtmlAction(),
		new ExcelSubmitAddAction(),
		new ExcelSubmitDelAction(),
		new ExcelSubmitEditAction(),
		new ExcelSubmitShowAction(),
		new ExcelSubmitUploadAction(),
		new ExcelSubmitVerifyAction(),
		new ExcelSubmitSubmitAction(),
		new ExcelSubmitDownLoadAction(),
		new ExcelSubmitGetReportAction(),
		new ExcelSubmitGetPlatformRolesAction(),
		new ExcelSubmitStorePlatformRolesAction(),
		new ExcelSubmitCheckRoleAction(),
		new ExcelSubmitGetProcessAction(),
		new ExcelSubmitPreLoadAction()
	};
	
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		
		if(!supportMultiExcelImport){
			throw new RegistEditionException(VT4FR.MUITI_EXCEL_IMPORT);
		}
		
		HttpSession session=req.getSession();

		// Only the presence of the attribute is checked, not its value.
		boolean hasFSAuth = session.getAttribute("fr_fs_auth_key") != null;
		if(!hasFSAuth) {
			PrivilegeVoteImpls.MP_AUTH_ERROR.action(req, res);
			return;
		}
		
		String cmd=WebUtils.getHTTPRequestParameter(req, "cmd");
		// With no cmd the init page is served directly; otherwise the request goes to the
		// dispatcher along with the actions array.
		if(cmd == null) {
			ActionNoSessionCMD initCMD = new ExcelSubmiInitHtmlAction();
			initCMD.actionCMD(req, res);
		} else {
			WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
		}

	}
	
	/**
	 * Age is measured from getDealTime. Processing entries expire after 2 hours, other entries
	 * with a file path after 1 hour, and the rest after 5 minutes. Example: a verified entry with
	 * a file whose deal time was 70 minutes ago is removed and its file queued for deletion, while
	 * an entry without a file goes after 6 minutes.
	 */
	private static void removeTimeoutProcesss() {
		// Files are collected here and deleted after the class lock is released, so disk work does
		// not hold up table lookups.
		List delFileList = new ArrayList();
		synchronized(ExcelSubmitService.class) {
			Set entrySet = PROCESS_TABLE.entrySet();
			Iterator it = entrySet.iterator();
			long cur_time = System.currentTimeMillis();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				SubmitProcess sp = (SubmitProcess) entry.getValue();
				if(sp.getProcessState() == SubmitProcess.STATE.STATE_PROCESSING) {
					if((cur_time - sp.getDealTime()) > FILE_TIMEOUT * 2) {
						if(sp.getFilePath() != null) {
							delFileList.add(sp);
						}
						it.remove();
					}
				} else if(sp.getFilePath() != null) {
					if((cur_time - sp.getDealTime()) > FILE_TIMEOUT ) {
						delFileList.add(sp);
						it.remove();
					}
				} else if((cur_time - sp.getDealTime()) > SIMPLE_TIMEOUT) {
					it.remove();
				}
			}
		}
		int len = delFileList.size();
		for(int i = 0; i < len; i++) {
			SubmitProcess sp = (SubmitProcess) delFileList.get(i);
			// The path is rechecked under the entry's own lock and cleared after deletion, so this
			// loop deletes each file at most once.
			synchronized(sp) {
				try {
					if(sp.getFilePath() != null) {
						File file = new File(sp.getFilePath());
						StableUtils.deleteFile(file);
						sp.setFilePath(null);
					}
				} catch (Exception e) {
					// A failed delete leaves the path set; the entry is already out of the table,
					// so it is not retried.
					continue;
				}
			}
		}
	}
	
	public static SubmitProcess getSubmitProcess(String processId) throws Exception{
		synchronized(ExcelSubmitService.class) {
			if(processId == null) return null;
			return (SubmitProcess)PROCESS_TABLE.get(processId);
		}
	}
	
	public static void removeSubmitProcess(String processId) throws Exception{
		synchronized(ExcelSubmitService.class) {
			if(processId == null) return;
			PROCESS_TABLE.remove(processId);
		}
	}
	
	public static void addTaskQueue(String taskId, String processId){
		synchronized(ExcelSubmitService.class) {
			// Null arguments are ignored; ExcelSubmitSubmitAction passes nulls when its process
			// has timed out.
			if(taskId == null || processId == null) return;
			Object q = PROCESS_TASK_QUEUE.get(taskId);
			if(q == null){
				List list = new ArrayList();
				list.add(processId);
				PROCESS_TASK_QUEUE.put(taskId, list);
			}else{
				List list = (ArrayList)q;
				list.add(processId);
			}
		}
	}
	
	public static boolean isAheadInQueue(String taskId, String processId){
		synchronized(ExcelSubmitService.class) {
			// Returns false for null ids or for a task with no queue.
			if(taskId == null || processId == null) return false;
			boolean isAhead = false;
			Object q = PROCESS_TASK_QUEUE.get(taskId);
			if(q != null){
				List list = (ArrayList)q;
				// Only the first element counts; a process id that was added twice counts as ahead
				// as soon as its first copy reaches the head.
				isAhead = list.indexOf(processId) == 0 ? true : false;
			}
			return isAhead;
		}
	}
	
	public static void removeTaskQueue(String taskId, String processId){
		synchronized(ExcelSubmitService.class) {
			if(taskId == null || processId ==  null) return;
			Object q = PROCESS_TASK_QUEUE.get(taskId);
			if(q != null){
				List list = (ArrayList)q;
				// Only the first occurrence is removed, and an emptied list stays in the map.
				list.remove(processId);
			}
		}
	}
	
}
