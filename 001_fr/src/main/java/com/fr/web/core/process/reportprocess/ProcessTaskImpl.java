/*
 * Tracks one running copy of a report-process task as it moves through the process's ordered
 * nodes, and persists it through TABLE_MAPPER and the DAO classes. Routing state is kept as JSON
 * text: nodeRoute lists visited node indexes, completeState holds per-node operator completion
 * flags, sonTaskId lists child tasks and note holds messages. The related ProcessTask and
 * ReportProcess are loaded lazily by id from their DAOs. Moves go through taskPass or taskReport
 * (both validated), then taskForward, then checkLastAndToNext, then a save, then fireNodeChange,
 * which records the route and re-arms the alert timer. taskBack, taskClose and taskDistribute
 * change the same state. onIssue and onResume start the alert and deadline timers.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.SE;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.web.Browser;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.AlertToastDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessNodeDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.RemindToastDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;
import com.fr.web.core.process.reportprocess.dao.StashDataDAO;
import com.fr.web.core.service.ReportProcessAddTaskAction;
import com.fr.web.core.utils.ExportUtils;
import com.fr.write.core.cal.BCE_WRITE;
import com.fr.write.io.exporter.WriteHTMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Only the fields listed in TABLE_MAPPER are stored. name, task, process and the two timers live
 * only in memory and are rebuilt on demand, so an instance loaded from the table starts with them
 * null.
 */
public class ProcessTaskImpl {


    /**
     * These strings serve as the column keys in TABLE_MAPPER. They have to match the field names
     * they are mapped to.
     */
    public static final String TASK_ID = "taskId";
    public static final String PROCESS_ID = "processId";
    public static final String CURRENT_NODE_IDX = "currentNodeIdx";
    public static final String MULTI_OPERATOR_IDX = "multiOperatorIdx";
    public static final String REPORT_OFFSET = "reportOffset";
    public static final String OPERATOR_OFFSET = "operatorOffset";
    public static final String NEED_ALL_COMPLETE = "needAllComplete";
    public static final String COMPLETE_STATE = "completeState";
    public static final String STATE = "state";
    public static final String STATE_NAME = "stateName";
    public static final String SENDER_ID = "senderId";
    public static final String SENDER = "sender";
    public static final String SEND_TIME = "sendTime";
    public static final String CREATE_TIME = "createTime";
    public static final String NOTE = "note";
    public static final String NODE_ROUTE = "nodeRoute";//任务流转路径
    public static final String SON_TASK_IDS = "sonTaskId";//包含的子任务ID
    public static final String PARENT_ID = "parentId";//父任务ID
    /**
     * Keys of each object in the sonTaskId array, for example {"nodeIdx":2,"userId":5,"taskId":9}.
     * SON_TAG_ID holds the same text as TASK_ID.
     */
    public static final String SON_TAG_NODE_IDX = "nodeIdx";
    public static final String SON_TAG_USER_ID = "userId";
    public static final String SON_TAG_ID = "taskId";
    public static final String ALERTED = "alerted";
    public static final String DEADLINE = "deadLine";

    //节点是否完成
    public static int COMPLETE = 1;
    /**
     * The flag values stored for each operator inside completeState. Code tests for NOT_COMPLETE
     * explicitly, so any other number is read as done.
     */
    public static int NOT_COMPLETE = 0;

    //id
    private long id = -1;

    /**
     * A cached copy of the task's name, filled on first use by getName.
     */
    private String name;

    // 任务id
    private long taskId = -1;

    // 任务
    private ProcessTask task;

    // 报表流id
    private long processId = -1;

    // 报表流
    private ReportProcess process;

    // 当前节点
    private int currentNodeIdx = -1;

    // 多角色节点标记
    private String multiOperatorIdx = "-";

    // 完成状态
    private String completeState = "{}";

    // 是否需要所有拟制权限完成
    private boolean needAllComplete = true;

    //报表控制偏移
    private int reportOffset = -1;
    //操作员偏移
    private int operatorOffset = -1;

    // 任务状态
    private int state = -1;

    // 发送者id
    private long senderId = -1;

    // 发送时间
    private Date sendTime = new Date();

    //创建时间
    private Date createTime = new Date();

    // 备注
    private String note;

    //节点流转路径
    private String nodeRoute;

    //发送子任务ID
    private String sonTaskId;

    //父任务ID
    private long parentId = -1;

    /**
     * An absolute time computed once in the main constructor from the task's relative deadline
     * settings. It is null when the task has no deadline.
     */
    private Date deadLine;

    //警告计时器
    private Timer alertTimer = null;
    //超时计时器
    private Timer overTimer = null;

    /**
     * Set when the alert for the current node has fired, and cleared on every node change.
     * startAlertSchedule checks it so that an overdue alert is not sent again when timers are
     * restarted.
     */
    private boolean alerted = false;

    /**
     * The mapped table layout, with id as the primary key. currentNodeIdx, reportOffset,
     * operatorOffset and state are declared as TINYINT columns. The route, completion, note and
     * child-task JSON are stored as VARCHAR text of the sizes shown.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessTaskImpl.class,
            new Table("FR_PROCESS_TASK_IMPL"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(TASK_ID, Types.BIGINT,  new ColumnSize(8), false),
                    new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT,  new ColumnSize(8), false),
                    new CommonFieldColumnMapper(MULTI_OPERATOR_IDX, Types.VARCHAR, new ColumnSize(1024), false),
                    new CommonFieldColumnMapper(REPORT_OFFSET, Types.TINYINT, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(OPERATOR_OFFSET, Types.TINYINT, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(NEED_ALL_COMPLETE, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(CURRENT_NODE_IDX, Types.TINYINT, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(CREATE_TIME, Types.TIMESTAMP, new ColumnSize(10), false),
                    new CommonFieldColumnMapper(NOTE, Types.VARCHAR, new ColumnSize(10 * 1024), true),
                    new CommonFieldColumnMapper(STATE, Types.TINYINT, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(SON_TASK_IDS, Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper(SEND_TIME,  Types.TIMESTAMP,  new ColumnSize(10), false),
                    new CommonFieldColumnMapper(SENDER_ID, Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper(COMPLETE_STATE, Types.VARCHAR, new ColumnSize(1024), false),
                    new CommonFieldColumnMapper(PARENT_ID, Types.BIGINT, new ColumnSize(8), true),
                    new CommonFieldColumnMapper(NODE_ROUTE, Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper(ALERTED, Types.BOOLEAN, new ColumnSize(1), false),
                    new CommonFieldColumnMapper(DEADLINE, Types.TIMESTAMP,  new ColumnSize(10), true)
            },
            new String[][]{
                    {"id"}
            }, null
    );


    /**
     * Leaves task and process null and every index at -1. The field values are expected to be
     * filled afterwards, and initProcessTask and initReportProcess load the related objects when
     * first needed.
     */
    public ProcessTaskImpl() {
    }


    /**
     * Starts a new copy at node 0 with route [0]. The sender is the task creator and the state is
     * node 0's default. multiRoleNodeIdx, reportOffset and operatorOffset decide which nodes count
     * as multi-operator and which report control and operator slot this copy owns.
     */
    public ProcessTaskImpl(ProcessTask task, String multiRoleNodeIdx,
                           int reportOffset, int operatorOffset, boolean needAllComplete) {
        this.task = task;
        this.taskId = task.getId();
        this.processId = task.getProcessId();
        this.parentId = task.getParentId();
        this.currentNodeIdx = 0;//从头节点开始
        this.nodeRoute = initNodeRoute();
        this.multiOperatorIdx = multiRoleNodeIdx;
        this.reportOffset = reportOffset;
        this.operatorOffset = operatorOffset;
        this.needAllComplete = needAllComplete;
        // getDefaultState loads the process by processId and indexes it with currentNodeIdx, so
        // both must already be set at this point.
        this.state = getDefaultState();
        this.senderId = task.getCreatorId();
        // The deadline is measured from the moment this object is built, not from when the task
        // was created.
        this.deadLine = getDeadLineDate(task.getDeadLineDate(), task.getDeadLineType());
        try {
            // If this lookup fails it is only logged. process keeps whatever getDefaultState's
            // lazy load put there, which may still be null.
            this.process = ReportProcessDAO.getInstance().findByID(task.getProcessId());
        } catch (Exception e) {
            FRContext.getLogger().error("error on init processTaskImpl");
        }
    }


    /**
     * 设置id
     *
     * @param id 参数
     */
    public void setId(long id) {
        this.id = id;
    }


    /**
     * 获取id
     *
     * @return id
     */
    public long getId() {
        return this.id;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long processTaskId) {
        this.taskId = processTaskId;
    }


    public long getProcessId() {
        return processId;
    }

    public ProcessTask getTask() {
        return task;
    }

    public void setTask(ProcessTask task) {
        this.task = task;
    }

    public int getCurrentNodeIdx() {
        return currentNodeIdx;
    }


    public void setCurrentNodeIdx(int currentNodeIdx) {
        this.currentNodeIdx = currentNodeIdx;
    }

    public int getReportOffset() {
        return reportOffset;
    }

    public void setOperatorOffset(int offset){
        this.operatorOffset = offset;
    }

    public int getOperatorOffset(){
        return this.operatorOffset;
    }

    public String getNote() {
        return note;
    }


    public void setNote(String note) {
        this.note = note;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    /**
     * @param idx 对应节点
     */
    public ProcessNode getNode(int idx) {
        // If the process cannot be loaded, process stays null and this line throws
        // NullPointerException.
        initReportProcess();
        return process.getNode(idx);
    }


    /**
     * @return ProcessNode 当前节点
     */
    public ProcessNode getCurrentNode() {
        return getNode(currentNodeIdx);
    }


    /**
     * @return 节点流转路径
     */
    public String getNodeRoute() {
        return nodeRoute;
    }


    /**
     * @return 当前在流转路径中的位置
     */
    public int getCurrentRouteIdx() {
        // The position of the latest step in the route. For example, [0,1,0] gives 2, and text
        // that cannot be parsed gives 0.
        try {
            return new JSONArray(nodeRoute).length() - 1;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * @return 流转过最大节点
     */
    public int getMaxRoutePoint() {
        // The highest node index the task has ever reached. For example, [0,1,2,1] gives 2, and an
        // empty or unparsable route gives 0.
        try {
            int max = 0;
            JSONArray ja = new JSONArray(nodeRoute);
            for (int i = 0; i < ja.length(); i++) {
                if (ja.getInt(i) > max) {
                    max = ja.getInt(i);
                }
            }
            return max;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 初始化节点路径
     */
    private String initNodeRoute() {
        // Every route starts with node 0. fireNodeChange appends to it later.
        JSONArray ja = new JSONArray();
        ja.put(0);
        return ja.toString();
    }


    /**
     * Expects one entry per node index. Each entry is a JSON object text mapping a report path to
     * an object of operator key to COMPLETE or NOT_COMPLETE.
     */
    public void initCompleteState(JSONArray jo) {
        this.completeState = jo.toString();
    }


    /**
     * 重置当前节点的完成状态
     */
    public void resetCompleteState() {
        // Clears every operator flag of the current node only. Entries are stored as strings, so
        // the node's object is parsed, changed and written back as text. On any parse error the
        // method returns quietly and completeState keeps its old value.
        if (this.completeState == null) {
            return;
        }
        try {
            JSONArray ja = new JSONArray(this.completeState);
            String complete = ja.getString(this.currentNodeIdx);
            JSONObject jo = new JSONObject(complete);
            Iterator reportPaths = jo.keys();
            while(reportPaths.hasNext()) {
                String reportPath = Utils.objectToString(reportPaths.next());
                JSONObject job = jo.getJSONObject(reportPath);
                Iterator it = job.keys();
                while(it.hasNext()) {
                    String op = Utils.objectToString(it.next());
                    job.put(op, NOT_COMPLETE);
                }
            }
            ja.put(this.currentNodeIdx, jo.toString());
            this.completeState = ja.toString();
        } catch (Exception e) {

        }
    }


    /**
     * 检查完成状态
     * @return true or false
     */
    public boolean checkAllComplete() {
        // Returns true only when no operator of any report on the current node is still
        // NOT_COMPLETE. For example, {"a.cpt":{"x":1,"y":0}} gives false. An empty node object
        // gives true, and any parse or index error gives false.
        try {
            JSONArray ja = new JSONArray(this.completeState);
            String complete = ja.getString(this.currentNodeIdx);
            JSONObject jo = new JSONObject(complete);
            Iterator reportPaths = jo.keys();
            while(reportPaths.hasNext()) {
                String reportPath = Utils.objectToString(reportPaths.next());
                JSONObject job = jo.getJSONObject(reportPath);
                Iterator it = job.keys();
                while(it.hasNext()) {
                    String op = Utils.objectToString(it.next());
                    if (job.getInt(op) == NOT_COMPLETE) {
                        return false;
                    }
                }
            }
            return true;
        }catch (Exception e) {
            return false;
        }
    }


    public int getState() {
        return state;
    }


    public void setState(int state) {
        this.state = state;
    }


    /**
     * Loads the task on the first call. If the task lookup fails, task.getName() throws here.
     */
    public String getName() {
        if (name == null) {
            initProcessTask();
            name = task.getName();
        }
        return name;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSender() {
        return ProcessUtils.getUserName(this.senderId);
    }

    public String getSender(boolean getFullName) {
        return ProcessUtils.getUserName(this.senderId, getFullName);
    }

    /**
     * Returns either a single name string or, for a previous node that needs all operators, an
     * FArray of names.
     */
    public Object getAllSender(boolean getFullName) {
        return getAllSender(false, getFullName);
    }

    public String getAllSenderStr(boolean getFullName) {
        return Utils.objectToString(getAllSender(true, getFullName));
    }

    /**
     * @return 上一个节点的所有操作人
     */
    public Object getAllSender(boolean getStr, boolean getFullName) {
        // Looks at the node before the current one. When that node needs every operator to finish
        // and has more than one related user, all of their names are returned: as an FArray, or as
        // one string with a space after each name. At node 0, or otherwise, only the recorded
        // sender's name is returned.
        if (this.currentNodeIdx > 0) {
            initReportProcess();
            ProcessNode node = process.getNode(currentNodeIdx - 1);
            long[] users = node.getAllRelatedUsers();
            if (node.isNeedAllComplete() && users.length > 1) {
                FArray fa = new FArray();
                String str = "";
                for (long user : users) {
                    String name = ProcessUtils.getUserName(user, getFullName);
                    fa.simpleAdd(name);
                    str += name + " ";
                }
                return getStr ? str : fa;
            }
        }
        return getSender(getFullName);
    }


    /**
     * @return 获取创建者id
     */
    public long getCreatorId(){
        // Loads the task lazily. If the lookup failed, task is still null and this throws.
        initProcessTask();
        return this.task.getCreatorId();
    }


    public Date getDeadLine(){
        return this.deadLine;
    }

    /**
     * @return 任务状态名字
     */
    public String getStateName() {
        return ProcessManager.getTaskStateName(state);
    }

    /**
     * @return 获取当前不同节点默认状态
     */
    private int getDefaultState() {
        // The process's node array holds node ids as strings, indexed by position. The node is
        // fetched by id from ProcessNodeDAO, and its authority is mapped to a state. A non-numeric
        // id throws from parseLong, because that call is outside the try block. Lookup failures
        // give -1.
        initReportProcess();
        String idStr = process.getNodesArr()[currentNodeIdx];
        long nodeId = Long.parseLong(idStr);
        try {
            ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
            return ProcessManager.getStateByAuthority(node.getAuthority());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Passing -1 leaves reportPath out of the result.
     */
    public JSONObject createJSONObject() throws JSONException {
        return createJSONObject(-1);
    }

    /**
     * Builds the summary sent to clients. Every exception inside is logged and swallowed, so the
     * caller may receive an object with only the keys filled before the failure.
     */
    public JSONObject createJSONObject(long userId) throws JSONException {
        JSONObject jo = new JSONObject();
        try {
            initProcessTask();
            long cid = task.getCreatorId();
            jo.put("name", task.getName());
            jo.put("creatorId", cid);
            jo.put("creatorName", ProcessUtils.getUserName(cid));
            if (deadLine != null) {
                jo.put("deadLine", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", deadLine));
            }
            initReportProcess();
            ProcessNode node = process.getNode(currentNodeIdx);
            // A closed task reports an authority string of all zeros in place of the node's real
            // authority.
            jo.put("authority", isClosed() ? "00000000000" : node.getAuthority());
            // For a given user, reportPath is the path of the first report control whose operator
            // covers that user. When none matches, the key is left out.
            if (userId != -1) {
                String str = node.getReportControl();
                jo.put("reportControl", node.getReportControl());
                JSONArray rcs = new JSONArray(str);
                for (int i = 0; i < rcs.length(); i++) {
                    JSONObject rc = rcs.getJSONObject(i);
                    ProcessOperator po = new ProcessOperator(rc.optString("operator"));
                    if (po.isUnderTakeBy(userId)) {
                        jo.put("reportPath", rc.optString("reportPath"));
                        break;
                    }
                }
            }
            jo.put("needOfflineReport", node.isNeedOfflineReport());
            jo.put("id", this.id);
            jo.put("state", state);
            jo.put("stateName", getStateName());
            // Uses the space-separated string form with full names, covering every previous-node
            // operator when that node needs all of them.
            jo.put("sender", this.getAllSenderStr(true));
            jo.put("sendTime", DateUtils.getDate2Str("yyyy-MM-dd HH:mm", this.sendTime));
        }catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return jo;
    }


    /**
     * Extends the summary with routing detail. A null or empty note becomes an empty array, and
     * the process's own detailed JSON is nested under "process".
     */
    public JSONObject createDetailedJSONObject() throws Exception {
        JSONObject jo = createJSONObject();
        jo.put("currentNodeIdx", this.currentNodeIdx);
        jo.put("nodeRoute", new JSONArray(this.nodeRoute));
        JSONArray noteJa = new JSONArray();
        if (this.note != null && this.note.length() > 0) {
            noteJa =  new JSONArray(this.note);
        }
        jo.put("note", noteJa);
        initReportProcess();
        jo.put("process", this.process.createDetailedJSONObject());
        return jo;
    }


    /**
     * @return 当前节点的操作权限
     */
    public String getCurrentOperator() {
        // Returns the node's authority code, not the users who hold it.
        initReportProcess();
        ProcessNode node = process.getNode(currentNodeIdx);
        return node.getAuthority();
    }

    public String getCurrentOperatorName() {
        initReportProcess();
        ProcessNode node = process.getNode(currentNodeIdx);
        return ProcessManager.getTaskAuthorityName(node.getAuthority(), node.isNeedOfflineReport());
    }

    /**
     * On a multi-operator node that needs everyone to finish, getCurrentUnderTaker lists only
     * operators still NOT_COMPLETE. A user who has already completed their part therefore no
     * longer counts as an undertaker.
     */
    public boolean isUnderTakeBy(long userid) {
        ProcessOperator[] pos = getCurrentUnderTaker();
        for (int i = 0; i < pos.length; i++) {
            ProcessOperator po = pos[i];
            if (po.isUnderTakeBy(userid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户是否处理过当前任务
     */
    public boolean isCompletedBy(long userid) throws Exception {
        // Only tasks that are closed, or that the user is not currently handling, are searched.
        // For an open task the user still handles, the answer is false. The scan covers nodes 0 up
        // to the larger of currentNodeIdx and the route maximum. For example, route [0,1,2,1] at
        // node 1 scans nodes 0 to 2.
        if (isClosed() || !isUnderTakeBy(userid)) {
            initReportProcess();
            int len = currentNodeIdx;
            int mp = getMaxRoutePoint();
            if (mp > currentNodeIdx) {
                len = mp;
            }
            for (int i = 0; i <= len; i++) {
                ProcessNode node = process.getNode(i);
                String controls = node.getReportControl();
                JSONArray ja = new JSONArray(controls);
                // Each node is checked the way getNodeUnderTaker would resolve it. Multi-operator
                // nodes use the completion flags or this copy's operator slot, and other nodes use
                // the operator of the first report control.
                if (isOnMultiNode(i)) {
                    //如果是在指定多拟制节点上
                    if (needAllComplete) {
                        //如果需要全完成则根据完成状态判断
                        JSONArray js = new JSONArray(completeState);
                        String completeState = js.getString(i);
                        JSONObject jo = new JSONObject(completeState);
                        Iterator reports = jo.keys();
                        if (isReportCompletedByUser(userid, reports, jo)) {
                            return true;
                        }
                    } else {
                        ReportControl control = new ReportControl(ja.getString(0));
                        ProcessOperator po = new ProcessOperator(control.getOperator().toString(), operatorOffset);
                        if (po.isUnderTakeBy(userid)) {
                            return true;
                        }
                    }
                } else {
                    ReportControl control = new ReportControl(ja.getString(0));
                    ProcessOperator po = control.getOperator();
                    if (po.isUnderTakeBy(userid)) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Compares against users of every node, not just the current one.
     */
    public boolean isRelatedWith(long userid) {
        return ArrayUtils.contains(this.getAllRelatedUsers(), userid);
    }

    /**
     * True when the user belongs to an operator whose flag on any report is not NOT_COMPLETE. The
     * flag text is parsed with Integer.parseInt, so a non-numeric value throws.
     */
    private boolean isReportCompletedByUser(long userid, Iterator reports, JSONObject jo) throws JSONException {
        while(reports.hasNext()) {
            String reportPath = Utils.objectToString(reports.next());
            JSONObject job = jo.getJSONObject(reportPath);
            Iterator it = job.keys();
            while(it.hasNext()) {
                String op = Utils.objectToString(it.next());
                if (Integer.parseInt(job.getString(op)) != NOT_COMPLETE) {
                    if (ArrayUtils.contains(ProcessOperator.getAllUserId(op), userid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return 当前节点的所有处理人
     */
    public long[] getCurrentUnderTakerIds() {
        // Merges the user ids of every current operator and passes them through
        // ProcessUtils.unique, so a user shared by two operators appears once.
        ProcessOperator[] pos = getCurrentUnderTaker();
        long[] allUser = new long[0];
        for (int i = 0; i < pos.length; i++) {
            allUser = ArrayUtils.addAll(allUser, pos[i].getAllUserId());
        }
        return ProcessUtils.unique(allUser);
    }

    /**
     *
     * @return 所有相关用户
     */
    public long[] getAllRelatedUsers() {
        // Collects every operator of every node using getAll=true. A node that fails is logged and
        // skipped, and null operators are skipped when the ids are gathered.
        initReportProcess();
        ProcessOperator[] pos = new ProcessOperator[0];
        int cnt = process.getNodeCount();
        for (int i = 0; i < cnt ; i++) {
            try {
                pos = (ProcessOperator[]) ArrayUtils.addAll(pos,
                        getNodeUnderTaker(i, true));
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage());
            }
        }
        long[] allUser = new long[0];
        for (int i = 0; i < pos.length; i++) {
            if(pos[i] != null) {
                allUser = ArrayUtils.addAll(allUser, pos[i].getAllUserId());
            }
        }
        return ProcessUtils.unique(allUser);
    }

    /**
     * 当前节点所有可用操作员
     * @return ProcessOperator[] 操作员数组
     */
    public ProcessOperator[] getCurrentUnderTaker() {
        // Any failure gives an empty array, so permission checks built on this method reject the
        // user instead of throwing.
        try {
            return getNodeUnderTaker(currentNodeIdx);
        } catch (Exception e) {
            return new ProcessOperator[0];
        }
    }

    /**
     * 指定节点的当前可用操作员
     * @param nodeIdx 指定节点
     * @return ProcessOperator[] 操作员数组
     * @throws Exception
     */
    public ProcessOperator[] getNodeUnderTaker(int nodeIdx)
            throws Exception {
        return getNodeUnderTaker(nodeIdx, false);
    }

    /**
     * 指定节点的当前可用操作员
     * @param nodeIdx 指定节点
     * @param getAll 匹配对应权限操作员的话设为false,否则为true
     * @return ProcessOperator[] 操作员数组
     * @throws Exception
     */
    public ProcessOperator[] getNodeUnderTaker(int nodeIdx, boolean getAll)
            throws Exception {
        // Returns an empty array when the process is missing, the index is outside 0 to
        // getNodeCount()-1, or the node has no report controls.
        initReportProcess();
        if (process == null) {
            return new ProcessOperator[0];
        }
        if (nodeIdx < 0 || nodeIdx >= process.getNodeCount()) {
            return new ProcessOperator[0];
        }
        ProcessNode node = process.getNode(nodeIdx);
        String controls = node.getReportControl();
        JSONArray ja = new JSONArray(controls);
        if (ja.length() == 0) {
            return new ProcessOperator[0];
        }
        // There are three modes. getAll returns every operator of the node. A multi-operator node
        // resolves through the completion flags or through this copy's offsets. A plain node uses
        // the operator of its first report control.
        if (getAll) {
            return node.getAllProcessOperator();
        } else if (isOnMultiNode(nodeIdx)) {
            // Only operators whose flags are still NOT_COMPLETE remain, grouped into one operator
            // per report by makeOperatorList.
            if (needAllComplete) {
                JSONArray js = new JSONArray(completeState);
                String complete = js.getString(nodeIdx);
                JSONObject jo = new JSONObject(complete);
                Iterator reportPaths = jo.keys();
                List<ProcessOperator> op_list = makeOperatorList(jo, reportPaths);
                return op_list.toArray(new ProcessOperator[op_list.size()]);
            } else {
                // reportOffset picks which report control of the node belongs to this copy, and
                // operatorOffset is passed on to narrow its operator.
                String c = ja.getString(reportOffset);
                ReportControl control = new ReportControl(c);
                ProcessOperator op = control.getOperator();
                return new ProcessOperator[]{new ProcessOperator(op.toString(), operatorOffset)};
            }
        } else {
            String c = ja.getString(0);
            ReportControl control = new ReportControl(c);
            return new ProcessOperator[]{
                    control.getOperator()
            };
        }
    }

    /**
     * For each report, joins the keys of the still-incomplete operators with "-" and prefixes the
     * type of the first one. For example, {"x":0,"y":0,"z":1}, where x has type t, becomes
     * "t-x-y". Reports with nothing pending add no entry, and the first operator's type is used
     * for the whole group.
     */
    private List<ProcessOperator> makeOperatorList(JSONObject jo, Iterator reportPaths) throws Exception {
        List<ProcessOperator> op_list = new ArrayList<ProcessOperator>();
        while(reportPaths.hasNext()) {
            String reportPath = Utils.objectToString(reportPaths.next());
            JSONObject job = jo.getJSONObject(reportPath);
            Iterator it = job.keys();
            int type = -1;
            String str = "";
            while(it.hasNext()) {
                String op = Utils.objectToString(it.next());
                if (Integer.parseInt(job.getString(op))
                        == NOT_COMPLETE) {
                    if (type < 0) {
                        type = ProcessOperator.getOperatorType(op);
                    }
                    str += op + "-";
                }
            }
            if (str.endsWith("-")) {
                str = str.substring(0, str.length() - 1);
            }
            if (type >= 0 && str.length() > 0) {
                str = type + "-" + str;
                op_list.add(new ProcessOperator(str, -1));
            }
        }
        return op_list;
    }

    /**
     * Returns null when there are no controls or on any error. With several controls, it returns
     * the path of the first one the user handles. With a single control, or when none matches, it
     * falls back to the first control's path.
     */
    public String getUserReportPath(long userid) {
        ProcessNode node = getCurrentNode();
        try {
            JSONArray ja = new JSONArray(node.getReportControl());
            if (ja.length() == 0) {
                return null;
            } else if (ja.length() > 1) {
                for (int i = 0; i < ja.length(); i++) {
                    ReportControl rc = new ReportControl(ja.getString(i));
                    if (rc.isUnderTakeBy(userid)) {
                        return rc.getReportPath();
                    }
                }
            }
            return new ReportControl(ja.getString(0)).getReportPath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the request attribute with this copy's id and the zip download headers using a
     * browser-encoded task name, then exports the user's report as offline HTML into byteStream.
     * Export failures are reported through ProcessManager.error and not thrown, so byteStream may
     * be left empty.
     */
    public void makeOfflineReportData(HttpServletRequest req, HttpServletResponse res,
                                      long userid, ByteArrayOutputStream byteStream) {
        String reportPath = getUserReportPath(userid);
        try {
            req.setAttribute("__processtaskid__", id);
            String name = getName();
            //解决中文路径的问题
            name = Browser.resolve(req).getEncodedFileName4Download(name);
            ExportUtils.setZipContext(res, name, true);


            new WriteHTMLExporter().export(byteStream, req, reportPath, id, userid);
            ProcessManager.log(userid, this, Inter.getLocText("RP_Send_Offline_Report"));
        } catch (Exception e) {
            ProcessManager.error(userid,
                    ProcessManager.getProcessName(task.getProcessId()),
                    ProcessManager.getTaskName(getTaskId()),
                    "Failed to send offline Report");
        }
    }

    /**
     * Both request and response are required. onIssue passes the ones cached by
     * ReportProcessAddTaskAction, so without them no offline mail goes out. One mail is built for
     * each current undertaker.
     */
    public void checkAndSendOfflineEmail(HttpServletRequest req, HttpServletResponse res) {
        if (req == null || res == null) return;
        ProcessNode node = getCurrentNode();
        if (!node.isNeedOfflineReport()) {
            return;
        }
        long[] users = getCurrentUnderTakerIds();
        for (long user : users) {
            sendOfflineEmail(req, res, user);
        }
    }

    /**
     * Writes the exported bytes to a zip file named after the task in the web report folder, mails
     * it as an attachment, then deletes it. Users that are invalid or have no email address still
     * get the file written and deleted, but no mail is sent.
     */
    private void sendOfflineEmail(HttpServletRequest req, HttpServletResponse res, long userid) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        makeOfflineReportData(req, res, userid, byteStream);
        byte[] bytes = byteStream.toByteArray();
        String attachName = getName();
        String taskName = getName();
        File written = null;
        try {
            // 将离线报表写成zip文件作为邮件附件，发送后删除
            String folderPath = FRContext.getCurrentEnv().getWebReportPath() + "/";
            File file = new File(folderPath + attachName + ".zip");
            // A task name that resolves outside the report folder, such as one containing "../",
            // is refused before any file is created.
            if (!isInsideFolder(new File(folderPath), file)) {
                throw new IOException("invalid attachment name");
            }
            // Recorded before the stream is opened, so the catch block also removes a file left
            // half-written by a failed write.
            written = file;
            OutputStream res_out = new FileOutputStream(file);
            try {
                res_out.write(bytes);
                res_out.flush();
            } finally {
                res_out.close();
            }
            boolean valid = true;
            String toAddress = null;
            if (ProcessUtils.invalidUser(userid)) {
                valid = false;
            } else {
                toAddress = ProcessUtils.getUserEmail(userid);
                if (toAddress == null) {
                    valid = false;//用户没有设置邮箱
                }
            }
            if (valid) {
                String subject = taskName;
                String bodyContent = taskName;
                ConfigManager.getInstance().getEmailManager()
                        .send(toAddress, null, null, subject, bodyContent, file);
            }
            file.delete();
        }
        catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            if (written != null) {
                written.delete();
            }
        }
    }

    /**
     * Compares canonical paths and first appends a separator to the folder. This way a sibling
     * such as "/web2/x.zip" does not pass as inside "/web".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * True only for the current node, a user who currently handles it, and a node that needs
     * offline reports.
     */
    public boolean isValidOfflineOperator(long userId, int nodeIdx) {
        return nodeIdx == currentNodeIdx && isUnderTakeBy(userId)
                && getCurrentNode().isNeedOfflineReport();
    }

    public boolean addNote(int nodeIdx, String user, String message) {
        return addNote(nodeIdx, user, message, DateUtils.getDate2Str("yyyy-MM-dd HH:mm:ss", new Date()));
    }

    /**
     * Appends {nodeIdx,user,message,time} to the note array and returns the DAO's result. The
     * in-memory note is replaced before the update runs, so it already holds the new entry even
     * when false is returned.
     */
    public boolean addNote(int nodeIdx, String user, String message, String time) {
        try {
            JSONArray ja = note == null ? new JSONArray() : new JSONArray(note);
            JSONObject jo =new  JSONObject();
            jo.put("nodeIdx", nodeIdx);
            jo.put("user", user);
            jo.put("message", message);
            jo.put("time", time);
            ja.put(jo);
            String newNote = ja.toString();
            setNote(newNote);
            return ProcessTaskImplDAO.getInstance().updateNote(id, newNote);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Describes who can be sent back to on the previous node, as an object mapping report path to
     * operator JSON array. A multi-operator node that needs everyone lists every control.
     * Otherwise only this copy's control and operator slot are listed, and a plain node lists its
     * first control.
     */
    public JSONObject getBackTarget() throws Exception {
        initReportProcess();
        int nodeIdx = currentNodeIdx - 1;
        ProcessNode node = process.getNode(nodeIdx);
        String controls = node.getReportControl();
        JSONArray ja = new JSONArray(controls);
        JSONObject jo = new JSONObject();
        if (ja.length() == 0) {
            return jo;
        }
        if (isOnMultiNode(nodeIdx)) {
            if (needAllComplete) {
                for (int i = 0; i < ja.length(); i ++) {
                    ReportControl rc = new ReportControl(ja.getJSONObject(i));
                    jo.put(rc.getReportPath(), rc.getOperator().toJSONArray());
                }
            } else {
                ReportControl rc = new ReportControl(ja.getJSONObject(reportOffset));
                jo.put(rc.getReportPath(), new ProcessOperator(rc.getOperator().toString(), operatorOffset).toJSONArray());
            }
        } else {
            String c = ja.getString(0);
            ReportControl control = new ReportControl(c);
            jo.put(control.getReportPath(), control.getOperator().toJSONArray());
        }
        return jo;
    }

    /**
     * Steps back one node and records the caller as sender. It then reopens either the whole node
     * (when backTarget is null) or only the listed operators, marks the task sent back, saves it,
     * and appends the earlier node to the route. For example, route [0,1] at node 1 becomes
     * [0,1,0].
     */
    public void taskBack(long userId, String reportPath, String backTarget) throws Exception {
        setCurrentNodeIdx(currentNodeIdx - 1);
        updateSendInfo(userId);
        if (backTarget == null) {// 未指定打回对象则重置该节点的完成状态
            resetCompleteState();
        } else {
            JSONArray js = new JSONArray(completeState);
            String completeState = js.getString(currentNodeIdx);
            JSONObject complete = new JSONObject(completeState);
            // backTarget maps report path to an array of objects whose "value" is an operator key.
            // Paths not on the node, and operators without a flag, are ignored.
            JSONObject jo = new JSONObject(backTarget);
            Iterator reportPaths = jo.keys();
            while(reportPaths.hasNext()) {
                String path = Utils.objectToString(reportPaths.next());
                if (!complete.has(path)) {
                    continue;
                }
                JSONObject job = complete.getJSONObject(path);
                JSONArray ja = jo.getJSONArray(path);
                for (int i = 0; i < ja.length(); i ++) {
                    JSONObject opJo = ja.getJSONObject(i);
                    String user = opJo.optString("value");
                    if (job.has(user)) {
                        job.put(user, NOT_COMPLETE);
                    }
                }
            }
            js.put(currentNodeIdx, complete.toString());
            this.completeState = js.toString();
        }
        setState(ProcessConstant.TASK_STATE_SENT_BACK);
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        fireNodeChange(userId, reportPath);
    }

    /**
     * Plain nodes, and nodes that do not need everyone, advance at once. Otherwise the caller's
     * operators on reportPath are marked COMPLETE, and the task advances only when
     * checkAllComplete is true. For example, with x:0 and y:0, x finishing keeps the node and y
     * finishing moves it on. The task is saved and fireNodeChange runs in both cases.
     */
    public void taskForward(long userid, String reportPath, int state) throws Exception {
        if (!needAllComplete || !isOnMultiNode(currentNodeIdx)) {
            checkLastAndToNext(userid, state);
        } else {
            JSONArray ja = new JSONArray(completeState);
            String completeState = ja.getString(currentNodeIdx);
            JSONObject complete = new JSONObject(completeState);
            // Only operator keys already present for this report are changed. Keys the user holds
            // that are not on record are skipped.
            List<String> ops = ProcessManager.getUserOps(userid);
            if (reportPath != null && complete.has(reportPath)) {
                JSONObject jo = complete.getJSONObject(reportPath);
                for (String op : ops) {
                    if (!jo.has(op)) {
                        continue;
                    }
                    jo.put(op, COMPLETE);
                }
            }
            ja.put(currentNodeIdx, complete.toString());
            this.completeState = ja.toString();
            if (checkAllComplete()) {
                checkLastAndToNext(userid, state);
            }
        }
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        fireNodeChange(userid, reportPath);
    }

    /**
     * On the last node the task is closed without the permission check. Closing already saves and
     * cancels timers, but taskForward still saves again and calls fireNodeChange afterwards.
     * Otherwise the index goes up by one, and the state becomes the given one, or the new node's
     * default when -1 is passed.
     */
    private void checkLastAndToNext(long userid, int state) throws Exception {
        updateSendInfo(userid);
        if (isLastNode()) {
            taskClose(userid, false);
        } else {
            setCurrentNodeIdx(getCurrentNodeIdx() + 1);
            if (state != -1) {
                setState(state);
            } else {
                setState(getDefaultState());
            }
        }
    }

    private void updateSendInfo(long userId) {
        senderId = userId;
        sendTime = new Date();
    }

    /**
     * The public close checks the caller's permission and child tasks first.
     */
    public void taskClose(long userId) throws Exception {
        taskClose(userId, true);
    }

    /**
     * Closing deletes this copy's alert and reminder toasts and cancels both timers, through
     * fireTaskClose.
     */
    private void taskClose(long userId, boolean needCheck) throws Exception {
        if (needCheck) {
            checkValidBeforeMove(userId, -1);
        }
        updateSendInfo(userId);
        setState(ProcessConstant.TASK_STATE_CLOSED);
        ProcessTaskImplDAO.getInstance().saveOrUpdate(this);
        fireTaskClose();
    }

    /**
     * Records that the caller, at the current node, launched child task taskId. Only current
     * undertakers may do so. checkValidBeforeMove later waits for these child tasks before that
     * user can move this node.
     */
    public void taskDistribute(long userid, long taskId) throws Exception {
        //检查当前操作人的可用性
        checkValidBeforeOperate(userid);
        JSONArray ja;
        if (sonTaskId == null) {
            ja = new JSONArray();
        } else {
            ja = new JSONArray(this.sonTaskId);
        }
        JSONObject jo = new JSONObject();
        jo.put(SON_TAG_NODE_IDX, currentNodeIdx);
        jo.put(SON_TAG_USER_ID, userid);
        jo.put(SON_TAG_ID, taskId);
        ja.put(jo);
        sonTaskId = ja.toString();
        ProcessTaskImplDAO.getInstance().updateSonTask(id, this.sonTaskId);
    }

    /**
     * Snapshots the user's unsaved edits from the report session so they can be restored later.
     * For each report it stores cell values (cvs), inserted rows (irs), deleted rows (drs) and the
     * SE box rows (rs). The snapshot is keyed by user, this copy's id and the book path. It throws
     * if the caller is not a current undertaker.
     */
    public void taskStash(long userid, String sessionID) throws Exception {
        checkValidBeforeOperate(userid);
        JSONArray config = new JSONArray();
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        WriteWorkBook workBook = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        int len = sessionIDInfor.getReportCount();

        for (int i = 0; i < len; i ++) {
            JSONObject cellValues = new JSONObject();
            JSONArray insertRows = new JSONArray();
            JSONArray deleteRows = new JSONArray();
            WriteECReport report = workBook.getWriteReport(i);
            SE se = ((CalculatableResWorkSheet)report).getSE();
            Iterator it = report.cellIterator();
            while(it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // Only writable cell types are captured. Other cells are neither stored nor
                // checked for insert or delete flags.
                if (!(ce instanceof BCE_WRITE)) {
                    continue;
                }
                BCE_WRITE wce = (BCE_WRITE)ce;
                ColumnRow cr = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                cellValues.put(cr.toString(), ce.getValue()); //数据单元格
                // Once a row has been recorded as inserted, later cells at or before that row skip
                // the insert and delete checks. Their values are still stored. For example, with
                // cells at rows 4, 4, 5 and row 4 inserted, irs becomes [4] and row 5 is checked
                // again.
                if (insertRows.length() > 0
                   && ce.getRow() <= insertRows.getInt(insertRows.length() - 1)
                        ) {
                    continue;
                }
                if (wce.isNewInsert()) {
                    insertRows.put(ce.getRow());
                }
                if (wce.isDel()) {
                    deleteRows.put(ce.getRow());
                }
            }
            JSONObject jo = new JSONObject();
            jo.put("cvs", cellValues);
            jo.put("irs", insertRows);
            jo.put("drs", deleteRows);
            jo.put("rs", se.getBoxCase().get_oi_rows());
            config.put(jo);
        }
        StashDataDAO.getInstance().saveOrUpdate(userid, id, sessionIDInfor.getBookPath(), config.toString());
    }

    /**
     * The pass action uses TASK_STATE_PASSED as the new node's state. The report action below
     * passes -1, which means the node's default.
     */
    public void taskPass(long userid, String reportPath, int nodeIdx) throws Exception {
        checkValidBeforeMove(userid, nodeIdx);
        taskForward(userid, reportPath, ProcessConstant.TASK_STATE_PASSED);
    }


    public void taskReport(long userid, String reportPath, int nodeIdx) throws Exception {
        checkValidBeforeMove(userid, nodeIdx);
        taskForward(userid, reportPath, -1);
    }

    /**
     * Checks user ids only, unlike checkValidBeforeMove, which also checks child tasks.
     */
    private void checkValidBeforeOperate(long userid) throws Exception {
        if (!ArrayUtils.contains(getCurrentUnderTakerIds(), userid)) {
            throw new Exception("no property");
        }
    }

    public void checkValidBeforeMove(long userid) throws Exception {
        checkValidBeforeMove(userid, -1);
    }

    /**
     * nodeIdx -1 skips the node check. Otherwise the caller must act on the current node: at node
     * 2, index 3 gives "invalid node" and index 1 gives "completed node". The caller must then be
     * a current undertaker, and all child tasks they launched at this node must be finished.
     */
    public void checkValidBeforeMove(long userid, int nodeIdx) throws Exception {
        if (nodeIdx >= 0 && nodeIdx > currentNodeIdx) {
            throw new Exception("invalid node");
        } else if (nodeIdx >= 0 && nodeIdx < currentNodeIdx) {
            throw new Exception("completed node");
        }
        if (!isUnderTakeBy(userid)) {//检查当前操作人的可用性
            throw new Exception(Inter.getLocText("RP_NO_Privilege"));
        }
        if (!sonTaskComplete(userid)) {
            throw new Exception(Inter.getLocText("RP_Son_Task_Not_Complete"));
        }
    }

    /**
     * Only entries made at the current node by this user are checked. Child tasks that no longer
     * exist are skipped. Otherwise each child task must be issued and every one of its copies
     * closed. A parse or lookup error is logged and counts as complete.
     */
    private boolean sonTaskComplete(long userid) {
        if (sonTaskId == null) {
            return true;
        }
        try {
            JSONArray ja = new JSONArray(sonTaskId);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                if (jo.getInt(SON_TAG_NODE_IDX) != currentNodeIdx
                        || jo.getInt(SON_TAG_USER_ID) != userid) {
                    continue;
                }
                long taskId = jo.getLong(SON_TAG_ID);
                ProcessTask pt = ProcessTaskDAO.getInstance().findByID(taskId);
                if (pt == null) {
                    continue;
                }
                if (!pt.isIssueOver()) {
                    return false;
                }
                List<ProcessTaskImpl> list = pt.getAllTaskImpl();
                for (ProcessTaskImpl task : list) {
                    if (!task.isClosed()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
            return true;
        }
    }

    /**
     * Appends the current index to the route unless it already ends with it, so a move that did
     * not change nodes leaves the route as it was. It persists only the route column, deletes the
     * user's stash for reportPath, clears alerted and re-arms the alert for the node now current.
     * Route and stash errors are ignored.
     */
    private void fireNodeChange(long userId, String reportPath) {
        //记录节点流转路径
        try {
            JSONArray ja = new JSONArray(nodeRoute);
            if (ja.length() > 0) {
                if (ja.getInt(ja.length() - 1) != currentNodeIdx) {
                    ja.put(currentNodeIdx);
                }
            } else {
                ja.put(currentNodeIdx);
            }
            nodeRoute = ja.toString();
            ProcessTaskImplDAO.getInstance().updateNodeRoute(id, nodeRoute);
        } catch (Exception e) {
        }

        try {
            StashDataDAO.getInstance().delete(userId, id, reportPath);
        } catch (Exception e) {

        }
        updateAlerted(false);
        startAlertSchedule();
    }

    /**
     * Scans every alert and reminder toast and deletes the ones pointing at this copy's id. A
     * failed delete is logged and the scan goes on. The timers are cancelled even if the scan
     * fails.
     */
    private void fireTaskClose() {
        try {
            List alertList = AlertToastDAO.getInstance().findAll();
            for (Object ob : alertList) {
                AlertToast at = (AlertToast) ob;
                if (at.getTaskImplId() == this.id) {
                    try {
                        AlertToastDAO.getInstance().deleteByID(at.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete alert");
                    }
                }
            }

            List remindList = RemindToastDAO.getInstance().findAll();
            for (Object ob : remindList) {
                RemindToast rt= (RemindToast) ob;
                if (rt.getTaskImplId() == this.id) {
                    try {
                        RemindToastDAO.getInstance().deleteByID(rt.getId());
                    } catch (Exception e) {
                        FRContext.getLogger().error("error on delete remind");
                    }
                }
            }

        }catch (Exception e) {
            FRContext.getLogger().error("error on clear toast");
        }
        if (overTimer != null) {
            overTimer.cancel();
        }
        if (alertTimer != null) {
            alertTimer.cancel();
        }
    }


    /**
     * Does nothing without a deadline. A deadline already past marks the task overtime at once.
     * Otherwise the marking is scheduled for the deadline on a new Timer.
     */
    public void startOverTimeSchedule() {
        try {
            initProcessTask();
            final Date deadLine = this.deadLine;
            if (deadLine == null) {
                return;
            }
            if (deadLine.before(new Date())) {
                dealTaskOverTime();
                return;
            }
            overTimer = new Timer();
            overTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dealTaskOverTime();
                }
            }, deadLine);
        } catch(Exception e) {
            FRContext.getLogger().error("error on overTimeSchedule");
        }
    }


    /**
     * Changes only the state, in memory and in its column. Errors are ignored.
     */
    private void dealTaskOverTime() {
        try {
            this.state = ProcessConstant.TASK_STATE_OVERTIME;
            ProcessTaskImplDAO.getInstance().updateState(this.id, state);
        } catch (Exception e) {

        }
    }





    /**
     * Notifies each current undertaker, according to the alert settings. Email is sent on its own
     * thread so a slow mail server does not block the caller. A toast is saved and the user's
     * alerts are refreshed. alerted is then set even if some sends failed.
     */
    private void dealTaskAlert(final AlertControl alertControl) {
        try {
            long[] allUser = getCurrentUnderTakerIds();
            for (int i = 0; i < allUser.length; i++) {
                final long userId = allUser[i];
                if (alertControl.isEmail() || alertControl.isAll()) {
                    final String to = ProcessUtils.getUserEmail(userId);
                    final String title = getName();
                    String msg = getName()+ Inter.getLocText("RP_Have_Come_To_You_For");
                    msg += alertControl.getTimeString() + "," + Inter.getLocText("RP_Deal_With_It_As_Soon_As_Possible");
                    final String message = msg;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                               ConfigManager.getInstance().getEmailManager().send(to, title, message);
                            } catch (Exception e) {
                                FRContext.getLogger().error("error on create alert email");
                            }
                        }
                    }.start();
                }

                if (alertControl.isToast() || alertControl.isAll()) {
                    AlertToast t = new AlertToast(id, userId, getName(), getUserReportPath(userId));
                    AlertToastDAO.getInstance().save(t);
                    ProcessManager.checkAlert(userId);
                }
            }
            updateAlerted(true);
        } catch (Exception e) {
            FRContext.getLogger().error("error on create alert");
        }
    }


    /**
     * Cancels any pending alert first, so at most one is pending. The alert time is sendTime plus
     * the node's delay: for example, sent at 10:00 with a 2-hour delay gives 12:00. If that time
     * has passed, the alert fires now unless it already fired for this node. Otherwise it is
     * scheduled.
     */
    public void startAlertSchedule() {
        try {
            initReportProcess();
            // The current node is looked up by id from the process's node array, as in
            // getDefaultState, instead of through getNode.
            long nodeId = Long.parseLong(process.getNodesArr()[currentNodeIdx]);
            ProcessNode node = ProcessNodeDAO.getInstance().findByID(nodeId);
            String con = node.getAlertControl();
            if (alertTimer != null) {
                alertTimer.cancel();
            }
            if (con == null) {
                return;
            }
            final AlertControl alertControl = new AlertControl(con);
            if (!alertControl.isValid()) {
                return;
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(sendTime.getTime() + alertControl.getTimeMil());
            Date alertTime = c.getTime();
            if (!alertTime.after(new Date())) {
                if (alerted) {
                    return;
                }
                dealTaskAlert(alertControl);
                return;
            }
            alertTimer = new Timer();
            alertTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    dealTaskAlert(alertControl);
                }
            }, alertTime);
        } catch (Exception e) {
            FRContext.getLogger().error("error on alertSchedule");
        }
    }

    /**
     * Reads task directly without initProcessTask, so task must already be set, as the main
     * constructor does. Any failure is logged and stops the remaining reminders.
     */
    private void makeRemind() {
        String remind = task.getRemindControl();
        if (remind == null) {
            return;
        }
        try {
            RemindControl rc = new RemindControl(remind);
            long[] users = this.getAllRelatedUsers();
            if (rc.isUseEmail()) {
                makeEmailRemind(rc, users);
            }
            if (rc.isUseToast()) {
                makeToastRemind(rc, users);
            }

        } catch (Exception e) {
            FRContext.getLogger().error("error on make remind");
        }
    }

    /**
     * An entry made only of digits and underscores is read as an operator, and only those of its
     * users related to this task are mailed. An entry containing "@" is mailed as a raw address.
     * Any other entry is ignored.
     */
    private void makeEmailRemind(RemindControl rc, long[] users) throws Exception {
        EmailManager em = ConfigManager.getInstance().getEmailManager();
        JSONArray ja = new JSONArray(rc.getEmail_to());
        String title = rc.getEmail_title();
        String context = rc.getEmail_context();
        for (int i = 0; i < ja.length(); i++) {
            String str = ja.getString(i);
            String reg = "[\\d_]+";
            if (str.matches(reg)) {
                //察看是不是受指定人
                long[] userIds = ProcessOperator.getAllUserId(str);
                for (int j = 0; j < userIds.length; j++) {
                    if (!ArrayUtils.contains(users, userIds[j])) {
                        continue;
                    }
                    String add = ProcessUtils.getUserEmail(userIds[j]);
                    em.send(add, title, context);
                }
            } else if ((str.contains("@"))) {
                em.send(str, title, context);
            }
        }
    }

    /**
     * Each entry must be a numeric user id. A non-numeric entry throws and stops the remaining
     * toasts. Users not related to this task are skipped.
     */
    private void makeToastRemind(RemindControl rc, long[] users) throws Exception {
        JSONArray ja = new JSONArray(rc.getToast_to());
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            long userId = Long.parseLong(ja.getString(i));
            if (!ArrayUtils.contains(users, userId)) {
                continue;
            }
            RemindToast rt = new RemindToast(id, userId, rc.getToast_context(), getUserReportPath(userId));
            RemindToastDAO.getInstance().save(rt);
            ProcessManager.checkRemind(userId);
        }
    }



    /**
     * Runs once when the task is issued: reminders, offline mails, the alert timer for node 0,
     * then the deadline timer. onResume below restarts only the two timers, for example after the
     * copy has been reloaded.
     */
    public void onIssue() {
        //下发提醒
        makeRemind();
        //如果需要离线则发送邮件给特定用户
        checkAndSendOfflineEmail(ReportProcessAddTaskAction.cacheReq, ReportProcessAddTaskAction.cacheRes);
        //如果需要警告则开启警告定时器
        startAlertSchedule();
        //如果有截至日期则开启超时定时器
        startOverTimeSchedule();
    }


    //定时器启动
    public void onResume() {
        //如果有截至日期则开启超时定时器
        startOverTimeSchedule();
        //如果需要警告则开启警告定时器
        startAlertSchedule();
    }


    public boolean isClosed() {
        return state == ProcessConstant.TASK_STATE_CLOSED;
    }


    /**
     * @return 是否已经达到最后节点
     */
    private boolean isLastNode() {
        // With 3 nodes, index 2 or higher counts as last.
        initReportProcess();
        return currentNodeIdx >= process.getNodeCount() - 1;
    }

    // 关联的对象被反射创建之后，没有被实例化。
    private void initProcessTask() {
        // A failed lookup is only logged, and task stays null for the caller.
        try {
            if (task == null) {
                task = ProcessTaskDAO.getInstance().findByID(taskId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init task");
        }
    }


    // 关联的对象被反射创建之后，没有被实例化。
    private void initReportProcess() {
        // Loads the process once by processId. A failure leaves it null, and callers that use
        // process directly then throw.
        try {
            if (process == null) {
                process =ReportProcessDAO.getInstance().findByID(processId);
            }
        } catch (Exception e) {
            FRContext.getLogger().error("error on init process");
        }
    }


    /**
     * multiOperatorIdx holds one "-"-separated entry per node, and node i is multi-operator when
     * its entry equals i+1. For example, with "1-0-3", nodes 0 and 2 are multi-operator and node 1
     * is not.
     */
    private boolean isOnMultiNode(int nodeIdx) {
        String[] multiIdx = multiOperatorIdx.split("-");
        return nodeIdx + 1 == Integer.parseInt(multiIdx[nodeIdx]);
    }

    /**
     * Keeps the flag in memory and in its column. A failed update is logged, and the in-memory
     * value stays changed.
     */
    private void updateAlerted(boolean alerted) {
        this.alerted = alerted;
        try {
            ProcessTaskImplDAO.getInstance().updateAlerted(this.id, alerted);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 获取所有发送任务产生的任务
     * @return 子任务列表
     */
    public List<ProcessTask> getAllSonTask() {
        // Looks up every child task recorded in sonTaskId, whatever the node or user. A parse
        // error stops the loop and returns the tasks found so far.
        List<ProcessTask> list = new ArrayList<ProcessTask>();
        if (sonTaskId == null) {
            return list;
        }
        try {
            JSONArray ja = new JSONArray(sonTaskId);
            for (int i = 0; i < ja.length(); i ++) {
                JSONObject jo = ja.getJSONObject(i);
                long taskId = jo.getLong(SON_TAG_ID);
                list.add(ProcessTaskDAO.getInstance().findByID(taskId));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        return list;
    }

    /**
     * Removes this copy from ProcessManager and deletes its row, then clears each child task
     * recorded in sonTaskId. The child list comes from the in-memory field, so the row's deletion
     * does not affect it.
     */
    public void clear() {
        ProcessManager.removeTask(id);
        try {
            ProcessTaskImplDAO.getInstance().deleteByID(id);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
        if (sonTaskId == null) {
            return;
        }
        List<ProcessTask> list = getAllSonTask();
        for(ProcessTask pt : list) {
            pt.clear();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return null;
    }

    //根据截至日期 得到截至日期期限
    private Date getDeadLineDate(int deadLineDate, String deadLineType) {
        // -1 means no deadline. The amount is added to the current time in days, weeks (7 days
        // each) or months, for example 2 with "w" gives 14 days from now. Any other type returns
        // the current time unchanged.
        if (deadLineDate == -1) {
            return null;
        }
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (ComparatorUtils.equals(deadLineType, "d")) { //按天
            calendar.add(Calendar.DATE, deadLineDate);
        } else if (ComparatorUtils.equals(deadLineType, "w")) {//按周
            calendar.add(Calendar.DATE, 7 * deadLineDate);
        } else if (ComparatorUtils.equals(deadLineType, "m")) {//按月
            calendar.add(Calendar.MONTH, deadLineDate);
        }
        date = calendar.getTime();
        return date;
    }


}
