/*
 * Holds one report process task, persists it through TABLE_MAPPER, and turns it into task
 * instances when it is issued. issue reads the task's process and walks each node and its report
 * controls to count operators and build per-node completion state. issueTask then saves either one
 * instance per report and operator or a single shared instance, and registers each saved one with
 * ProcessManager before calling its onIssue. onResume re-runs issuing through IssueControl until
 * makeIssueOver marks the task finished in memory, in ProcessManager and in storage, and clear
 * removes the task row and every instance found for its id.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 报表流程任务
 */
public class ProcessTask implements ProcessElement {
	
	/**
	 * These keys are the same strings parseJSON reads as literals and the field names TABLE_MAPPER
	 * maps, so renaming one affects both.
	 */
	public static final String PARENT_ID = "parentId";
	public static final String PROCESS_ID = "processId";
	public static final String ISSUE_CONTROL = "issueControl";
	public static final String DEADLINEDATE = "deadLineDate";
	public static final String DEADLINETYPE = "deadLineType";
	public static final String REMIND_CONTROL = "remindControl";
	public static final String ISSUE_OVER = "issueOver";
	
	/**
	 * 报表流程任务ID
	 */
	private long id = -1;
	/**
	 * 报表流程任务名
	 */
	private String name;
	/**
	 * 流程ID
	 */
	private long processId;
	/**
	 * 父任务ID，默认为-1
	 */
	private long parentId = -1;
	/**
	 * 创建者
	 */
	private long creatorId;
	/**
	 * 创建时间
	 */
	private Date createTime = new Date();
	/**
	 * 发布控制JSONObject对应的String
	 */
	private String issueControl;
	/**
	 * 截止时间
	 */
	private int deadLineDate;
	/**
	 * 截止类型
	 */
	private String deadLineType;
	/**
	 * 提醒控制JSONObject对应的String
	 */
	private String remindControl;
	/**
	 * 该任务是否已经发布完成
	 */
	private boolean issueOver;
	
	
	/**
	 * Maps each persisted field to a column of FR_REPORT_PROCESS_TASK, with id as the primary key;
	 * name, processId, creatorId, createTime and issueOver pass false as the last argument and the
	 * rest pass true, and deadLineType is kept as a one-character CHAR column.
	 */
	public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(
			ProcessTask.class,
			new Table("FR_REPORT_PROCESS_TASK"),
			new FieldColumnMapper[]{
					new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
					new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(50), false),
					new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT, new ColumnSize(8), false),
					new CommonFieldColumnMapper("creatorId", Types.BIGINT, new ColumnSize(8), false),
					new CommonFieldColumnMapper(ISSUE_CONTROL, Types.VARCHAR, new ColumnSize(1024), true),
					new CommonFieldColumnMapper(DEADLINEDATE, Types.INTEGER, new ColumnSize(4), true),
					new CommonFieldColumnMapper(DEADLINETYPE, Types.CHAR, new ColumnSize(1), true),
					new CommonFieldColumnMapper(REMIND_CONTROL, Types.VARCHAR, new ColumnSize(255), true),
					new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), false),
					new CommonFieldColumnMapper(ISSUE_OVER, Types.BOOLEAN, new ColumnSize(1), false),
					new CommonFieldColumnMapper(PARENT_ID, Types.BIGINT, new ColumnSize(8), true)
			},
			new String[][]{
					{"id"}
			}, null);
	
	public ProcessTask() {
		
	}
	
	/**
	 * Leaves id at -1 until setId is called, createTime at the moment of construction and
	 * issueOver false.
	 */
	public ProcessTask(String name, long creatorId, long processId, long parentId, String issueControl, int deadLineDate, String deadLineType, String remindControl) {
		this.name = name;
		this.creatorId = creatorId;
		this.processId = processId;
		this.parentId = parentId;
		this.issueControl = issueControl;
		this.deadLineDate = deadLineDate;
		this.deadLineType = deadLineType;
		this.remindControl = remindControl;
	}
	
	/**
	 * Only the keys present in jo are applied; id, creatorId, parentId, createTime and issueOver
	 * keep their defaults.
	 */
	public ProcessTask(JSONObject jo) {
		this.parseJSON(jo);
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public long getProcessId() {
		return processId;
	}
	
	public void setProcessId(long processId) {
		this.processId = processId;
	}
	
	public long getCreatorId() {
		return creatorId;
	}
	
	public void setCreatorId(long creatorId) {
		this.creatorId = creatorId;
	}
	
	public long getParentId() {
		return parentId;
	}
	
	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public String getIssueControl() {
		return issueControl;
	}
	
	public void setIssueControl(String issueControl) {
		this.issueControl = issueControl;
	}
	
	public String getRemindControl() {
		return remindControl;
	}
	
	public void setRemindControl(String remindControl) {
		this.remindControl = remindControl;
	}
	
	public void setIssueOver(boolean over) {
		this.issueOver = over;
	}
	
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	
	public Date getCreateTime() {
		return createTime;
	}
	
	public boolean isIssueOver() {
		return issueOver;
	}
	
	public int getDeadLineDate() {
		return deadLineDate;
	}
	
	public void setDeadLineDate(int deadLineDate) {
		this.deadLineDate = deadLineDate;
	}
	
	public String getDeadLineType() {
		return deadLineType;
	}
	
	public void setDeadLineType(String deadLineType) {
		this.deadLineType = deadLineType;
	}
	
	/**
	 * The creator's name and department are looked up through ProcessUtils from creatorId, and
	 * createTime is formatted as yyyy-MM-dd HH:mm:ss.
	 */
	public JSONObject createJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("id", id);
		jo.put("name", name);
		jo.put("creatorId", creatorId);
		jo.put("creatorName", ProcessUtils.getUserName(creatorId));
		jo.put("department", ProcessUtils.getUserDepartmentName(creatorId));
		jo.put("createTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", createTime));
		return jo;
	}
	
	/**
	 * 包含控制设置和流程信息的详细JSON
	 */
	public JSONObject createDetailedJSONObject() throws Exception {
		JSONObject jo = this.createJSONObject();
		jo.put("issueControl", this.issueControl);
		jo.put("remindControl", this.remindControl);
		// Only -1 is left out; the field's default is 0, and 0 is written.
		if (deadLineDate != -1) {
			jo.put("deadLineDate", deadLineDate);
		}
		if (deadLineType != null) {
			jo.put("deadLineType", deadLineType);
		}
		// Any lookup or serialisation failure is swallowed, so the result simply lacks the process
		// key.
		try {
			ReportProcess rp = ReportProcessDAO.getInstance().findByID(this.processId);
			if (rp != null) {
				jo.put("process", rp.createJSONObject());
			}
		} catch (Exception e) {}
		return jo;
	}
	
	/**
	 * Each key overwrites its field only when present, so a partial JSON updates just those fields
	 * on an existing task.
	 */
	public void parseJSON(JSONObject jo) {
		if (jo.has("name")) {
			this.name = jo.optString("name");
		}
		if (jo.has("processId")) {
			this.processId = jo.optLong("processId");
		}
		if (jo.has("issueControl")) {
			this.issueControl = jo.optString("issueControl");
		}
		if (jo.has("deadLineDate")) {
			this.deadLineDate = jo.optInt("deadLineDate");
		}
		if (jo.has("deadLineType")) {
			this.deadLineType = jo.optString("deadLineType");
		}
		if (jo.has("remindControl")) {
			this.remindControl = jo.optString("remindControl");
		}
	}
	
	/**
	 * 发布任务，为执行者建立任务实例
	 */
	public void issue() throws Exception {
		ReportProcess process = ReportProcessDAO.getInstance().findByID(this.processId);
		// Node ids come from the process as strings and are read with Long.parseLong, so each must
		// be a decimal long.
		String[] arr = process.getNodesArr();
		int arrL = arr.length;
		// 记录多人执行的节点，值为节点序号加1，单人执行为0
		int multiIdx[] = new int[arrL];
		// cntArr is replaced by each multi-operator node, so after the loop it holds the counts of
		// the last such node; completeState gets one string per node index that records state, and
		// complete gathers report paths across all nodes.
		int[] cntArr = new int[0];
		JSONArray completeState = new JSONArray();
		JSONObject complete = new JSONObject();
		// makeMulti is also overwritten by each multi node, so the last one decides; it starts
		// true but is forced false below when no node was multi.
		boolean makeMulti = true;
		for (int i=0; i<arrL; i++) {
			ProcessNode node = ProcessNodeDAO.getInstance().findByID(Long.parseLong(arr[i]));
			String c = node.getReportControl();
			JSONArray ja = new JSONArray(c);
			int reportCount = ja.length();
			// With several reports in one node, each report's operator count and completion state
			// are recorded and the node is marked multi whatever the counts; needAllComplete
			// switches separate instances off.
			if (reportCount > 1) {
				cntArr = new int[reportCount];
				for (int j=0; j<reportCount; j++) {
					ReportControl control = new ReportControl(ja.getString(j));
					ProcessOperator op = control.getOperator();
					if (op != null) {
						int cnt = op.getOperatorCount();
						cntArr[j] = cnt;
						putCompleteState(completeState, complete, control, op, reportCount, i);
					}
				}
				makeMulti = !node.isNeedAllComplete();
				multiIdx[i] = i + 1;
			} else if (reportCount == 1) {
				ReportControl control = new ReportControl(ja.getString(0));
				ProcessOperator op = control.getOperator();
				if (op != null) {
					int cnt = op.getOperatorCount();
					if (cnt > 1) {
						cntArr = new int[]{cnt};
						if (node.isNeedAllComplete()) {
							makeMulti = false;
							putCompleteState(completeState, complete, control, op, reportCount, i);
						} else {
							makeMulti = true;
						}
						
						multiIdx[i] = i + 1;
					}
				}
			}
		}
		// Example: with three nodes where only the second is multi, multiIdx is {0,2,0}, makeMulti
		// keeps its value and multiIdxStr becomes 0-2-0; with no multi node, multiIdx equals all
		// zeros and one instance is issued.
		makeMulti = makeMulti && !Arrays.equals(multiIdx, new int[arrL]);
		String multiIdxStr = multiIdx[0] + "";
		for (int i=1; i<arrL; i++) {
			multiIdxStr += ("-" + multiIdx[i]);
		}
		this.issueTask(makeMulti, cntArr, multiIdxStr, completeState);
	}
	
	
	/**
	 * In multi mode there is one instance per report index i and operator index j, so cntArr {2,1}
	 * yields (0,0), (0,1) and (1,0); otherwise one instance gets indexes -1 and the completion
	 * state collected by issue.
	 */
	private void issueTask(boolean makeMulti, int[] cntArr, String multiIdxStr, JSONArray completeState) throws Exception {
		if (makeMulti) {
			for (int i=0; i<cntArr.length; i++) {
				for (int j=0; j<cntArr[i]; j++) {
					issueTask(new ProcessTaskImpl(this, multiIdxStr, i, j, false));
				}
			}
		} else {
			ProcessTaskImpl taskImpl = new ProcessTaskImpl(this, multiIdxStr, -1, -1, true);
			taskImpl.initCompleteState(completeState);
			issueTask(taskImpl);
		}
	}
	
	/**
	 * Only a save that returns a non-negative id registers the instance and fires onIssue, and the
	 * id is set before the instance reaches ProcessManager and onIssue.
	 */
	private void issueTask(ProcessTaskImpl taskImpl) throws Exception {
		long id = ProcessTaskImplDAO.getInstance().save(taskImpl);
		if (id >= 0) {
			taskImpl.setId(id);
			ProcessManager.addTask(taskImpl);
			taskImpl.onIssue();
		}
	}
	
	/**
	 * Builds the NOT_COMPLETE map for one report control's operators and stores it under node
	 * index i; complete is shared across the whole issue call, and for a several-report node an
	 * existing entry for the same path is extended, so repeated paths merge their operator ids.
	 */
	private void putCompleteState(JSONArray jsonArray, JSONObject complete, ReportControl control, ProcessOperator op, int reportCount, int i) throws Exception {
		if (control == null) {
			return;
		}
		JSONObject jo = new JSONObject();
		JSONObject jb = new JSONObject();
		boolean isOneNode = reportCount > 1;
		if (complete.has(control.getReportPath()) && isOneNode) {
			jo = complete.getJSONObject(control.getReportPath());
		}
		String[] ids = op.getIds();
		for (int k=0; k<ids.length; k++) {
			jo.put(ids[k], ProcessTaskImpl.NOT_COMPLETE);
		}
		complete.put(control.getReportPath(), jo);
		jb.put(control.getReportPath(), jo);
		// For a several-report node the stored string is the whole complete object, including
		// paths from earlier nodes, and each report overwrites index i; a single-report node
		// stores only its own path. Example: at node 1, report A with u1 and u2 then report B with
		// u3 leave index 1 as {A:{u1,u2},B:{u3}}, all NOT_COMPLETE.
		String stateStr = isOneNode ? complete.toString() : jb.toString();
		jsonArray.put(i, stateStr);
	}
	
	/**
	 * 未发布完成时按发布控制重新发布任务
	 */
	public void onResume() {
		// Issuing stops once the task is over or has no issue control; otherwise IssueControl
		// decides what to issue again, and any failure is only logged.
		if (issueOver) {
			return;
		}
		if (issueControl == null) {
			return;
		}
		try {
			JSONObject jo = new JSONObject(this.issueControl);
			IssueControl ic = new IssueControl(jo);
			ic.issueTask(this);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * 刷新发布完成状态
	 */
	public void makeIssueOver() {
		// The in-memory flag and the ProcessManager entry change before storage, so a failed
		// update is logged but the task stays marked over in memory.
		this.issueOver = true;
		ProcessManager.clearIssue(this.id);
		try {
			ProcessTaskDAO.getInstance().updateIssueOver(id, true);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	/**
	 * 返回该任务下的所有任务实例
	 */
	public List<ProcessTaskImpl> getAllTaskImpl() {
		// On any lookup error the list is empty.
		try {
			return ProcessTaskImplDAO.getInstance().listByFieldValue("taskId", id);
		} catch (Exception e) {
			return new ArrayList<ProcessTaskImpl>();
		}
	}
	
	/**
	 * Instances are listed before the task row is deleted and then cleared one by one; the first
	 * exception stops the rest and is only logged.
	 */
	public void clear() {
		try {
			List<ProcessTaskImpl> tasks = ProcessTaskImplDAO.getInstance().listByFieldValue("taskId", id);
			ProcessTaskDAO.getInstance().deleteByID(this.id);
			for (ProcessTaskImpl task : tasks) {
				task.clear();
			}
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return null;
	}
	
}
