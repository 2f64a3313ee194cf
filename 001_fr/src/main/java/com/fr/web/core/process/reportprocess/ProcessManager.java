/*
 * Static hub for report processes, their task definitions and running task instances. It restores
 * pending work at startup, caches running instances in memory, tracks one issuing timer per task,
 * and builds the JSON lists shown to users. init runs three start-up steps in order: resume
 * unfinished task definitions, load and resume task instances selected by state, then register the
 * toast checker. List queries fetch rows through the DAO singletons, drop non-matching rows in
 * memory, sort them and turn each into a JSONObject flagged for the current user. The log and
 * error overloads all funnel into one method that saves a ProcessLog record.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.base.fservice.FServicePrivilegeProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ProcessManager {

	/**
	 * In-memory cache of task instances keyed by instance id. addTask fills it, and getTask and
	 * getLockedProcessOrTask read it while cacheTask is true.
	 */
	public static Map<Long,ProcessTaskImpl> REPORT_PROCESS_TABLE = new HashMap<Long,ProcessTaskImpl>(64);

	/**
	 * Pending issuing timer per task id; registerIssue keeps at most one entry per id.
	 */
	public static Map<Long,Timer> ISSUE_TIMER_TABLE = new HashMap<Long,Timer>(64);

	/**
	 * Becomes false for good once the cache overflows; after that, lookups and lock maps go to the
	 * database instead of REPORT_PROCESS_TABLE.
	 */
	public static boolean cacheTask = true;

	/**
	 * When the cache holds more than this many entries it is emptied and caching stops, so the
	 * 1001st distinct task triggers the switch.
	 */
	public static final int CACHE_TASK_LIMIT = 1000;

	/**
	 * Guard that makes init a no-op on later calls.
	 */
	public static boolean initialized = false;


	/**
	 * Each of the three steps catches and logs its own exceptions, so a failing step does not stop
	 * the next one from running.
	 */
	public static void init(){
		if(initialized){
			return;
		}
		initTask();
		initTaskImpl();
		initOnComplete();
		initialized = true;
	}

	private static void initTask(){
		try {
			// Only task definitions whose issueOver field is false are resumed; an exception
			// abandons the rest of the loop and is only logged.
			List pList = ProcessTaskDAO.getInstance().listByFieldValue("issueOver", false);
			for (int i = 0; i < pList.size(); i++) {
				ProcessTask task = (ProcessTask) pList.get(i);
				task.onResume();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	private static void initTaskImpl() {
		try {
			// Uses the same state condition as getActiveTaskFromDB. Each instance is cached before
			// it is resumed, so while caching is on, code reached from onResume can already find
			// it through getTask.
			List pList = ProcessTaskImplDAO.getInstance().listByFieldValue("state", Integer.valueOf(ProcessConstant.TASK_STATE_CLOSED), 1);
			for (int i = 0; i < pList.size(); i++) {
				ProcessTaskImpl task = (ProcessTaskImpl) pList.get(i);
				ProcessManager.addTask(task);
				task.onResume();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}


	private static void initOnComplete(){
		try{
			initToast();
			initialized = true;
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage());
		}

	}

    /**
     * Registers the singleton checker with the privilege provider; startToastCheck later asks the
     * same provider to run checks for a user.
     */
    private static void initToast(){
        ProcessUtils.P().addToastChecker(ProcessToastChecker.getInstance());
    }


	/**
	 * Looks in the cache first, then the DAO. A miss in both or a DAO exception returns null, and
	 * a task found in the database is not added to the cache.
	 */
	public static ProcessTaskImpl getTask(long id) {
		ProcessTaskImpl task = REPORT_PROCESS_TABLE.get(id);
		if (task != null) return task;
		try {
			return ProcessTaskImplDAO.getInstance().findByID(id);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
			return null;
		}
	}

	/**
	 * Once caching is off the put is skipped and the size check never fires again. Example: with
	 * 1000 entries, adding a new id makes 1001, so the map is cleared and cacheTask becomes false,
	 * dropping the just-added task as well.
	 */
	public static void addTask(ProcessTaskImpl task) {
		if (cacheTask) {
			REPORT_PROCESS_TABLE.put(task.getId(),task);
		}
		if (REPORT_PROCESS_TABLE.size() > CACHE_TASK_LIMIT) {
			REPORT_PROCESS_TABLE.clear();
			cacheTask = false;
		}
	}

	/**
	 * Removing an absent id does nothing, and the database is not touched.
	 */
	public static void removeTask(long id) {
		REPORT_PROCESS_TABLE.remove(id);
	}

	/**
	 * Any DAO exception is swallowed and an empty list is returned, so callers cannot tell a
	 * failure from having no rows.
	 */
	public static List<ProcessTaskImpl> getActiveTaskFromDB() {
		try {
			return ProcessTaskImplDAO.getInstance().listByFieldValue("state", Integer.valueOf(ProcessConstant.TASK_STATE_CLOSED),1);
		} catch (Exception e) {
		}
		return new ArrayList<ProcessTaskImpl>();
	}

	/**
	 * A control string starting with "{" is parsed as JSON and handed to IssueControl. Anything
	 * else, including null, issues at once and marks the task as issued. Exceptions are logged.
	 */
	public static void issue(String issueControl,ProcessTask pt){
		try{
			if(issueControl != null && issueControl.startsWith("{")){
				JSONObject jo = new JSONObject(issueControl);
				IssueControl ic = new IssueControl(jo);
				ic.issueTask(pt);
			}else{
				pt.issue();
				pt.makeIssueOver();
			}
		}catch(Exception e){
			FRContext.getLogger().error(e.getMessage());

		}
	}

	/**
	 * Cancels any timer already registered for the task before replacing it, so a re-issued task
	 * does not keep two timers running.
	 */
	public static void registerIssue(long taskId,Timer timer){
		Timer tt = ISSUE_TIMER_TABLE.get(taskId);
		if(tt != null)
			tt.cancel();
		ISSUE_TIMER_TABLE.put(taskId,timer);
	}

	/**
	 * Drops the entry without cancelling the timer.
	 */
	public static void clearIssue(long taskId){
		ISSUE_TIMER_TABLE.remove(taskId);
	}

	/**
	 * Passes userid as both viewer and creator, so without getAll only the user's own processes
	 * are listed.
	 */
	public static JSONArray getAllReportProcess(boolean getAll, long userid, String filter, String sortBy, boolean asc) throws Exception {
		return getAllProcessOrTask(true, getAll, userid, userid, filter, sortBy, asc);
	}

	/**
	 * Case-sensitive substring match against the name, the creator's name or the creator's
	 * department name; a null or empty filter matches every element.
	 */
	private static boolean matchWord(ProcessElement pe, String filter) {
		return filter == null || filter.length() == 0
				|| pe.getName().contains(filter)
				|| ProcessUtils.getUserName(pe.getCreatorId()).contains(filter)
				|| ProcessUtils.getUserDepartmentName(pe.getCreatorId()).contains(filter);
	}

	/**
	 * Same kind of match for task instances, also trying the sender text and the localised state
	 * name, so typing a state label filters by state.
	 */
	private static boolean matchWord(ProcessTaskImpl t, String filter) {
		return filter == null || filter.length() == 0
				|| t.getName().contains(filter)
				|| ProcessUtils.getUserName(t.getCreatorId()).contains(filter)
				|| t.getAllSenderStr(true).contains(filter)
				|| getTaskStateName(t.getState()).contains(filter);
	}

	/**
	 * 组合查询使用
	 */
	public static JSONArray getAllReportProcess(boolean getAll, long userid, long creatorId, long departmentid, String processName, Date startTime, Date endTime, String sortBy, boolean asc) throws Exception {
		return getAllProcessOrTask(true, getAll, userid, creatorId, departmentid, processName, startTime, endTime, sortBy, asc);
	}

	/**
	 * Keeps the three parallel lists aligned: index i of names, values and types describes one
	 * query condition.
	 */
	private static void addGroupInfo(List<String> names, List<Object> values, List<Integer> types, String name, Object value, Integer type) {
		names.add(name);
		values.add(value);
		types.add(type);
	}

	public static Map<Long, Boolean> getLockedProcessMap() throws Exception {
		return getLockedProcessOrTask(true);
	}

	public static Map<Long, Boolean> getLockedTaskMap() throws Exception {
		return getLockedProcessOrTask(false);
	}

	/**
	 * Collects the process ids or task ids of every instance that is not closed. The value is
	 * always TRUE, so callers test only for presence. The source is the cache while cacheTask is
	 * true, otherwise the database.
	 */
	public static Map<Long, Boolean> getLockedProcessOrTask(boolean isProcess) {
		Map<Long, Boolean> locked = new HashMap<Long, Boolean>();
		if(cacheTask){
			for (Long ob : REPORT_PROCESS_TABLE.keySet()) {
				if(REPORT_PROCESS_TABLE.get(ob).isClosed()){
					continue;
				}
				if(isProcess){
					locked.put(REPORT_PROCESS_TABLE.get(ob).getProcessId(), Boolean.TRUE);
				}else{
					locked.put(REPORT_PROCESS_TABLE.get(ob).getTaskId(), Boolean.TRUE);
				}
			}
		}
		else{
			List<ProcessTaskImpl> list = getActiveTaskFromDB();
			for(ProcessTaskImpl task : list){
				if(task.isClosed()){
					continue;
				}
				if(isProcess){
					locked.put(task.getProcessId(), Boolean.TRUE);
				}else{
					locked.put(task.getTaskId(), Boolean.TRUE);
				}
			}
		}
		return locked;
	}

	public static JSONArray getAllTask(boolean getAll, long userid, String filter, String sortBy, boolean asc) throws Exception {
		return getAllProcessOrTask(false, getAll, userid, userid, filter, sortBy, asc);
	}

	/**
	 * 组合查询使用
	 */
	public static JSONArray getAllTask(boolean getAll, long userid, long creatorId, long departmentid, String processName, Date startTime, Date endTime, String sortBy, boolean asc) throws Exception {
		return getAllProcessOrTask(false, getAll, userid, creatorId, departmentid, processName, startTime, endTime, sortBy, asc);
	}

	private static JSONArray getAllProcessOrTask(final boolean isProcess, final boolean getAll, final long userId, final long creatorId, String filter, final String sortBy, final boolean asc) throws Exception {
		JSONArray ja = new JSONArray();
		// The lock map is built before querying so that each serialised element can be flagged by
		// id.
		Map<Long, Boolean> locked = isProcess ? getLockedProcessMap() : getLockedTaskMap();
		String sortStr = "createTime";
		// The database sorts ascending by createTime only when the caller asked for createTime
		// ascending; any other request gets createTime descending here and may be re-sorted in
		// sortAndPut.
		boolean isAsc = ComparatorUtils.equals(sortBy, sortStr) && asc;
		List pList;
		if (getAll) {
			pList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(null, null, null, sortStr, isAsc) : ProcessTaskDAO.getInstance().listByFieldsAndSort(null, null, null, sortStr, isAsc);
		} else {
			String[] names = {"creatorId"};
			Object[] values = {creatorId};
			int[] types = {0};
			pList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(names, values,types, sortStr, asc) : ProcessTaskDAO.getInstance().listByFieldsAndSort(names, values, types, sortStr, asc);
		}

		// Removing a row shifts later rows left, so i is stepped back to examine the row that
		// moved into slot i.
		for (int i = 0; i < pList.size(); i++) {
			ProcessElement pe = (ProcessElement) pList.get(i);
			if (!matchWord(pe, filter)) {
				pList.remove(i);
				i--;
			}
		}
		sortAndPut(ja, pList, locked, userId, creatorId, sortBy, asc);
		return ja;
	}


	/**
	 * 组合查询使用
	 */
	private static JSONArray getAllProcessOrTask(final boolean isProcess, final boolean getAll, final long userId, final long creatorId, final long departmentid, final String processName, final Date startTime, final Date endTime, final String sortBy, final boolean asc) throws Exception {
		JSONArray ja = new JSONArray();
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		List<Integer> types = new ArrayList<Integer>();
		// A negative creatorId or a null date leaves that condition out, so with all of them
		// absent the query is unfiltered.
		if (creatorId >= 0) addGroupInfo(names, values, types, "creatorId", Long.valueOf(creatorId), 0);
		if(startTime != null) addGroupInfo(names, values, types, "createTime", startTime, 2);
		if(endTime != null) addGroupInfo(names, values, types, "createTime", endTime, 4);
		String[] ns = names.toArray(new String[names.size()]);
		Object[] vs = values.toArray(new Object[values.size()]);
		int[] ts = ArrayUtils.toPrimitive(types.toArray(new Integer[types.size()]));
		String sortStr = "createTime";
		boolean isAsc = ComparatorUtils.equals(sortBy, sortStr) && asc;
		List pList = isProcess ? ReportProcessDAO.getInstance().listByFieldsAndSort(ns, vs,ts, sortStr, isAsc) : ProcessTaskDAO.getInstance().listByFieldsAndSort(ns, vs,ts, sortStr, isAsc);
		for (int i = 0; i < pList.size(); i++) {
			ProcessElement pe = (ProcessElement) pList.get(i);
			// Department and name are checked in memory because they are not sent to the DAO. The
			// continue matters: without it the name check would read the removed row and could
			// remove the next row as well.
			if (departmentid >= 0) {
				if (!ArrayUtils.contains(ProcessUtils.getUserDepartmentIds(pe.getCreatorId()), departmentid)) {
					pList.remove(i);
					i--;
                    continue;
				}
			}
			if (processName != null) {
				if (!pe.getName().contains(processName)) {
					pList.remove(i);
					i--;
				}
			}
		}
		sortAndPut(ja, pList, isProcess ? getLockedProcessMap() : getLockedTaskMap(), userId, creatorId, sortBy, asc);
		return ja;
	}

	/**
	 * The optional creator-name or department sort runs first. The final sort then moves the
	 * user's own elements to the front, and because it is stable it keeps the earlier order within
	 * each group.
	 */
	private static void sortAndPut(JSONArray ja, List pList, Map<Long, Boolean> locked, final long userId, final long creatorId, String sortBy, final boolean asc) throws Exception {
		if (ComparatorUtils.equals(sortBy, "creatorName")) {
			Collections.sort(pList, new Comparator() {
				public int compare(Object o1, Object o2) {
					int res = ProcessUtils.getUserName(((ProcessElement) o1).getCreatorId()).compareTo(ProcessUtils.getUserName(((ProcessElement) o2).getCreatorId()));
					return asc ? res : res * -1;
				}
			});
		} else if (ComparatorUtils.equals(sortBy, "department")) {
			Collections.sort(pList, new Comparator() {
				public int compare(Object o1, Object o2) {
					int res = ProcessUtils.getUserDepartmentName(((ProcessElement) o1).getCreatorId()).compareTo(ProcessUtils.getUserDepartmentName(((ProcessElement) o2).getCreatorId()));
					return asc ? res : res * -1;
				}
			});
		}
		// 当前用户创建的排在最前
		Collections.sort(pList, new Comparator() {
			public int compare(Object o1, Object o2) {
				long id1 = ((ProcessElement) o1).getCreatorId();
				long id2 = ((ProcessElement) o2).getCreatorId();
				// Two elements that are both or neither by the user compare equal. Example:
				// creators [5, 9, 5] with userId 9 become [9, 5, 5].
				if (id1 == id2) {
					return 0;
				}
				if (id1 == userId) {
					return -1;
				} else if (id2 == userId) {
					return 1;
				}
				return 0;
			}
		});
		for (int i = 0; i < pList.size(); i++) {
			ProcessElement pe = (ProcessElement) pList.get(i);
			JSONObject jo = pe.createJSONObject();
			jo.put("isSelfCreate", pe.getCreatorId() == userId);
			// Looks up pe.getId() in the lock map, whose keys are process ids or task ids
			// depending on isProcess.
			jo.put("isLocked", locked.get(pe.getId()) != null);
			ja.put(jo);
		}
	}

	public static JSONArray getAllTaskImpl(int getType, long userid, String filter, String sortBy, boolean asc) throws Exception {
        // To-do requests take their own path. Otherwise GET_TASK_ALL keeps every related,
        // filter-matching instance, and any other type also requires the instance to be completed
        // by the user.
        if(getType == ProcessConstant.GET_TASK_TO_DO){
            return getAllToDoTaskImpl(userid, filter, sortBy, asc);
        }
		boolean getAll = (getType == ProcessConstant.GET_TASK_ALL);
		JSONArray ja = new JSONArray();
		String sortStr = "sendTime";
		boolean isAsc = ComparatorUtils.equals(sortBy, sortStr) && asc;
		// Only sendTime ascending is pushed to the database; other sort keys are applied in
		// sortAndPutTaskImpl.
		List<ProcessTaskImpl> list = ProcessTaskImplDAO.getInstance().listAndSort(sortStr, isAsc);
		for (int i = 0; i < list.size(); i++) {
			ProcessTaskImpl task = list.get(i);
			if (notMatchTask(task, userid, getAll, filter)) {
				list.remove(i);
				i--;
			}
		}
		sortAndPutTaskImpl(ja, list, userid, sortBy, asc, false);
		return ja;
	}

    private static boolean notMatchTask(ProcessTaskImpl task, long userid, boolean getAll, String filter) throws Exception {
        // True means the row is dropped. A userid of -999L skips the relation check, and the
        // completion check applies only when getAll is false.
        return (userid != -999L && !task.isRelatedWith(userid))
                || !matchWord(task, filter)
                || (!getAll && !task.isCompletedBy(userid));
    }

    private static JSONArray getAllToDoTaskImpl(long userid, String filter, String sortBy, boolean asc) throws Exception{
        JSONArray ja = new JSONArray();
        String sortStr = "sendTime";
        boolean isAsc = ComparatorUtils.equals(sortBy, sortStr) && asc;
        // Applies the same state condition as getActiveTaskFromDB, then keeps only rows that match
        // the filter and that the user undertakes.
        List<ProcessTaskImpl> list = ProcessTaskImplDAO.getInstance().listByFieldsAndSort(new String[]{"state"},new Object[]{ProcessConstant.TASK_STATE_CLOSED},new int[]{1}, sortStr, isAsc);
        for (int i = 0; i < list.size(); i++) {
            ProcessTaskImpl task = list.get(i);
            if (!matchWord(task, filter) || !task.isUnderTakeBy(userid)){
                list.remove(i);
                i--;
            }
        }
        // Passing true marks every row as to-do without asking each task again.
        sortAndPutTaskImpl(ja, list, userid, sortBy, asc, true);
        return ja;

    }

	/**
	 * 按组合条件查询任务实例
	 */
	public static JSONArray getAllTaskImpl(int getType, long userid, long creatorId, long senderId, String taskName, Date sendStartTime, Date sendEndTime, Date startDeadLine, Date endDeadLine, int state, int opt, String sortBy, boolean asc) throws Exception {
		// Conditions the DAO can evaluate are sent as query fields. Creator, task name, deadline
		// window, operator flag and user relation are checked afterwards in filterTaskImpl. Unlike
		// the other list methods, sortBy goes straight to the DAO as the sort field.
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		List<Integer> types = new ArrayList<Integer>();
		if (getType == ProcessConstant.GET_TASK_TO_DO) {
			addGroupInfo(names, values, types, "state", Integer.valueOf(ProcessConstant.TASK_STATE_CLOSED), 1);
		}
		if (senderId >= 0) addGroupInfo(names, values, types, "senderId", Long.valueOf(senderId), 0);
		if (sendStartTime != null) addGroupInfo(names, values, types, "sendTime", sendStartTime, 2);
		if (sendEndTime != null) addGroupInfo(names, values, types, "sendTime", sendEndTime, 4);
		// The to-do condition and an explicit state can both be added on the state field, so the
		// DAO then receives two conditions for it.
		if (state >= 0) addGroupInfo(names, values, types, "state", state, 0);
		String[] ns = names.toArray(new String[names.size()]);
		Object[] vs = values.toArray(new Object[values.size()]);
		int[] ts = ArrayUtils.toPrimitive(types.toArray(new Integer[types.size()]));
		List<ProcessTaskImpl> list = ProcessTaskImplDAO.getInstance().listByFieldsAndSort(ns, vs, ts, sortBy, asc);
		return filterTaskImpl(list, creatorId, taskName, startDeadLine, endDeadLine, opt, userid, getType, sortBy, asc);
	}

	private static JSONArray filterTaskImpl(List<ProcessTaskImpl> list, long creatorId, String taskName, Date startDeadLine, Date endDeadLine, int opt, long userid, int getType, String sortBy, boolean asc) throws Exception {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			ProcessTaskImpl task = list.get(i);
			// Each row costs one extra lookup of its ProcessTask, which supplies the creator and
			// name used in the checks.
			ProcessTask pt = ProcessTaskDAO.getInstance().findByID(task.getTaskId());
			if (notMatchTask(task, pt, creatorId, userid, taskName, getType, opt, startDeadLine, endDeadLine)) {
				list.remove(i);
				i--;
			}
		}
		sortAndPutTaskImpl(ja, list, userid, sortBy, asc, false);
		return ja;
	}

	private static boolean notMatchTask(ProcessTaskImpl task, ProcessTask pt, long creatorId, long userid, String taskName, int getType, int opt, Date startDeadLine, Date endDeadLine) throws Exception {
		// opt is a position in the current-operator string and must be below its length. With opt
		// 1, an operator string "0100" passes because charAt(1) is '1'. A negative opt disables
		// the check.
		return (creatorId >= 0 && pt.getCreatorId() != creatorId)
				|| (taskName != null && !pt.getName().contains(taskName))
				|| !matchDeadLine(task, startDeadLine, endDeadLine)
				|| ((opt >= 0) && (task.getCurrentOperator().charAt(opt) != '1'))
				|| (userid != -999L && !task.isRelatedWith(userid))
				|| (getType == ProcessConstant.GET_TASK_COMPLETED && !task.isCompletedBy(userid))
				|| (getType == ProcessConstant.GET_TASK_TO_DO && !task.isUnderTakeBy(userid));
	}

	private static boolean matchDeadLine(ProcessTaskImpl pt, Date startDeadLine, Date endDeadLine) {
		// Instances without a deadline always pass. Both bounds are exclusive, so a deadline equal
		// to startDeadLine or endDeadLine is rejected.
		return pt.getDeadLine() == null || ((startDeadLine == null || pt.getDeadLine().after(startDeadLine)) && (endDeadLine == null || pt.getDeadLine().before(endDeadLine)));
	}

	private static void sortAndPutTaskImpl(JSONArray ja, List<ProcessTaskImpl> list, final long userid,String sortBy, final boolean asc, boolean isTodo) throws Exception {
		if (ComparatorUtils.equals(sortBy, "creatorName")) {
			Collections.sort(list, new Comparator<ProcessTaskImpl>() {
				public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
					int res = ProcessUtils.getUserName(o1.getCreatorId()).compareTo(ProcessUtils.getUserName(o2.getCreatorId()));
					return asc ? res : res * -1;
				}
			});
		} else if (ComparatorUtils.equals(sortBy, "sender")) {
			Collections.sort(list, new Comparator<ProcessTaskImpl>() {
				public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
					int res = o1.getAllSenderStr(true).compareTo(o2.getAllSenderStr(true));
					return asc ? res : res * -1;
				}
			});
		} else if (ComparatorUtils.equals(sortBy, "deadLine")) {
			Collections.sort(list, new Comparator<ProcessTaskImpl>() {
				public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
					Date d1 = o1.getDeadLine();
					Date d2 = o2.getDeadLine();
					// A missing deadline counts as later than any date: ascending order puts it
					// last, and the reversed result puts it first.
					int res = d1 == null ? (d2 == null ? 0 : 1) : (d2 == null ? -1 : d1.compareTo(d2));
					return asc ? res : res * -1;
				}
			});
		} else if (ComparatorUtils.equals(sortBy, "stateName")) {
			Collections.sort(list, new Comparator<ProcessTaskImpl>() {
				public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
					int res = o1.getStateName().compareTo(o2.getStateName());
					return asc ? res : res * -1;
				}
			});
		} else if (ComparatorUtils.equals(sortBy, "taskOpt")) {
			Collections.sort(list, new Comparator<ProcessTaskImpl>() {
				public int compare(ProcessTaskImpl o1, ProcessTaskImpl o2) {
					int res = o1.getCurrentOperatorName().compareTo(o2.getCurrentOperatorName());
					return asc ? res : res * -1;
				}
			});
		}
		for (int i = 0; i < list.size(); i++) {
			ProcessTaskImpl task = list.get(i);
			JSONObject jo = task.createJSONObject(userid);
            // For the to-do list every row is true; otherwise the value is computed per task.
            jo.put("isTodo",(isTodo || task.isUnderTakeBy(userid)));
			ja.put(jo);
		}
	}

	/**
	 * Builds the operator keys for a user: the bare user id, then each company role id prefixed
	 * with "1", then each custom role id prefixed with "2". Example: user 42 with company role 7
	 * and custom role 3 gives ["42", "17", "23"].
	 */
	public static List<String> getUserOps(long userid) {
		List<String> ops = new ArrayList<String>();
		ops.add(userid + "");
		FServicePrivilegeProvider p = ProcessUtils.P();
		long[] companyRoles = p.getCompanyRolesByUserId(userid);
		for (int i = 0; i < companyRoles.length; i++) {
			ops.add("1" + companyRoles[i]);
		}
		long[] customRoles = p.getCustomRolesByUserId(userid);
		for (int i = 0; i < customRoles.length; i++) {
			ops.add("2" + customRoles[i]);
		}
		return ops;
	}

	public static Date getDefaultEndTime() {
		Date d = new Date();
		// Adds END_TIME to the current instant.
		d.setTime(d.getTime() + END_TIME);
		return d;
	}

	public static void checkAlert(long userId) {
		// Alert and remind checks both start the same provider check for the user.
		startToastCheck(userId);
	}

	public static void checkRemind(long userId) {
		startToastCheck(userId);
	}

	private static void startToastCheck(long userId) {
		ProcessUtils.P().startToastCheck(userId);

	}

	public static void log(String message){
		// Saves the message with operator, process and task names all null.
		log(null, message);
	}

	public static void log(String operatorName, String message){
		log(operatorName, null, null, message);
	}

	public static void log(long userId, ProcessTaskImpl task, String message){
		// The process and task names are looked up from their ids before the entry is saved.
		ProcessManager.log(userId, task.getProcessId(), task.getTaskId(), message);
	}

	public static void log(long userId, String processName, String taskName, String message){
		log(ProcessUtils.getUserName(userId), processName, taskName ,message);
	}
	public static void log(long userId, long processId, String taskName, String message ){
		log(ProcessUtils.getUserName(userId), getProcessName(processId), taskName, message);
	}
	public static void log(long userId, long processId, long taskId, String message ){
		log(ProcessUtils.getUserName(userId), getProcessName(processId), getTaskName(taskId), message);
	}

	public static void log(String operatorName, String processName, String taskName, String message){
		ProcessLog log = new ProcessLog(operatorName, processName, taskName, message);
		try {
			// A non-positive id from save is reported only at info level; exceptions are logged,
			// never thrown.
			long id = ProcessLogDAO.getInstance().save(log);
			if(id <= 0){
				FRContext.getLogger().info("error on process log");
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}

	public static void error(String message){
		error(null, null, null, message);
	}

	public static void error(long userId, ProcessTaskImpl task, String message){
		// Resolves the process and task names from the instance's ids before delegating.
		error(userId, getProcessName(task.getProcessId()), getTaskName(task.getTaskId()), message);
	}

	public static void error(long userId, String processName, String taskName, String message){
		error(ProcessUtils.getUserName(userId), processName, taskName, message);
	}

	public static void error(String operatorName, String processName, String taskName, String message){
		try {
			// Writes the process log first, then records the error under the process name; any
			// exception from the record manager is swallowed.
			log(operatorName, processName, taskName, message);
			FRContext.getLogger().getRecordManager().recordErrorInfo(processName, (short)11, null, message, null, null);
		} catch (Exception e) {
		}

	}


	public static String getTaskStateName(int state){
		// Unknown states map to the empty string, so in matchWord they never match a non-empty
		// filter.
		switch (state){
			case ProcessConstant.TASK_STATE_TO_REPORT:
				return Inter.getLocText("RP_To_Report");
			case ProcessConstant.TASK_STATE_TO_CHECK:
				return Inter.getLocText("RP_To_Check");
			case ProcessConstant.TASK_STATE_PASSED:
				return Inter.getLocText("RP_Pass");
			case ProcessConstant.TASK_STATE_SENT_BACK:
				return Inter.getLocText("RP_Rollback");
			case ProcessConstant.TASK_STATE_CLOSED:
				return Inter.getLocText("Closed");
			case ProcessConstant.TASK_STATE_OVERTIME:
				return Inter.getLocText("RP_Overtime");
			default:
				return "";
		}
	}

	public static String getTaskAuthorityName(int idx){
		switch (idx){
			case ProcessConstant.TASK_REPORT:
				return Inter.getLocText("RP_Report");
			case ProcessConstant.TASK_CHECK:
				return Inter.getLocText("RP_Review");
			case ProcessConstant.TASK_DISTRIBUTE:
				return Inter.getLocText("RP_Deliver");
			case ProcessConstant.TASK_CLOSE:
				return Inter.getLocText("Close");
			case ProcessConstant.TASK_VIEW:
				return Inter.getLocText("Face_View");
			case ProcessConstant.WRITE_NOTE:
				return Inter.getLocText("Note");
			case ProcessConstant.WRITE_VIEW_TASK_PROCESS:
				return Inter.getLocText("RP_Process_View");
			case ProcessConstant.WRITE_STASH_DATA:
				return Inter.getLocText("Save");
			case ProcessConstant.WRITE_PASS:
				return Inter.getLocText("RP_Pass");
			case ProcessConstant.WRITE_SEND_BACK:
				return Inter.getLocText("RP_Rollback");
			case ProcessConstant.WRITE_REPORT:
				return Inter.getLocText("RP_Report");
			default:
				return "";
		}
	}

	/**
	 * null returns "" even when offline is set; an empty string skips the loop but still gets the
	 * offline label.
	 */
	public static String getTaskAuthorityName(String authority, boolean offline){
		if(authority == null) return "";
		String str = "";
		// Checks at most the first six characters, with position i named by the single-argument
		// overload. Every position appends a space, set or not. Example: "101" gives name(0) + " "
		// + " " + name(2) + " ".
		int len = Math.min(5, authority.length() - 1);
		for(int i = 0; i <= len; i++){
			if(authority.charAt(i) == '1') {
				str += getTaskAuthorityName(i);
			}
			str +=" ";
		}
		if(offline){
			str += Inter.getLocText("Offline");
		}
		return str;
	}

	public static int getStateByAuthority(String authority){
		// Needs at least six characters. A '1' at position 0 wins over one at position 1, and
		// anything else gives -1.
		if(authority == null || authority.length() <=  5) return -1;
		if(authority.charAt(0) == '1')
			return ProcessConstant.TASK_STATE_TO_REPORT;
		if(authority.charAt(1) == '1')
			return ProcessConstant.TASK_STATE_TO_CHECK;
		return -1;
	}

	public static String getProcessName(long processId){
		// Any exception from the lookup or from reading the name yields null, so log entries may
		// carry a null process name.
		try {
			ReportProcess rp = ReportProcessDAO.getInstance().findByID(processId);
			return rp.getName();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getTaskName(long taskId){
		// Same pattern as getProcessName: any exception gives null instead of a task name.
		try {
			ProcessTask rp = ProcessTaskDAO.getInstance().findByID(taskId);
			return rp.getName();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 157,680,000,000 ms equals 1825 days of 86,400,000 ms each, with no leap days counted.
	 */
	public static final long END_TIME = 157680000000L;//加5年后的时间, 这里的时间戳是+5年的
}
