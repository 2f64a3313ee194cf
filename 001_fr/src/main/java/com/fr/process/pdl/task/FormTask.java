/*
 * Represents a form-based human task in a process. When the task is reached, createTaskInfo saves
 * a TaskInfo row and one TaskInfoUser link for each assigned user. generateFineBook renders the
 * task's report or form into the HTTP response, with the process variables as parameters. The
 * three-argument continueTask copies submitted parameters into the executor and checks that the
 * chosen transitions exist and that their next tasks have users. It then closes the TaskInfo,
 * keeping only the finishing user's link, and fires the transitions through executeOut. TaskInfo
 * lookups match on task name plus executor id, so creation must happen before finishing.
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.fs.web.FSReportlet;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.engine.exception.NoUserException;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processservice.ProceedInfo;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.FormulaUtils;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.platform.TransmitParameters;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 表单任务
 *
 */
public class FormTask extends HumanTask {
    /**
     * A non-empty value ending in "cpt" is opened as an FSReportlet in write mode, and any other
     * non-empty value as a "ProcessFormlet" weblet. It is stored as the ReportName XML element and
     * the "form" JSON key.
     */
    private String reportName; //任务相关的cpt名称
    /**
     * Only parseJSON sets this, from "oldform". createJSON, writeXML and equals do not use it.
     */
    private String oldBookName; //旧的表单名称

    public FormTask() {
        super();
    }

    public String getOldBookName() {
        return oldBookName;
    }

    public void setOldBookName(String oldName) {
        oldBookName = oldName;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * 创建任务信息
     * @param pe 流程执行器
     * @param isFromStart 是否是开始任务
     */
    public void createTaskInfo(ProcessExecutor pe, boolean isFromStart) {
        // Without a TaskUsers definition, no TaskInfo is created at all.
        if (getTaskUsers() == null) {
            return;
        }

        long[] ids = new long[0];

        // The value stays -1 when the executor has no "processStarter" variable. Otherwise the
        // variable must hold a Long or the cast fails.
        long processstarter = -1L;
        if (pe.getVariableValue("processStarter") != null) {
            processstarter = ((Long) pe.getVariableValue("processStarter")).longValue();
        }
        try {
            // A start task with no parent tasks goes to the process starter only, whatever
            // TaskUsers says. If evaluating TaskUsers throws, ids stays empty, so the TaskInfo is
            // still saved but gets no user links.
            if (isFromStart && (pe.getParentTaskLength() < 1)) { //开始任务处理人是发起人
                ids = new long[]{processstarter};
            } else {
                ids = getTaskUsers().executeUserID(pe); //带出任务的用户
            }
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        Date start = new Date(System.currentTimeMillis());
        TransmitParameters tp = new TransmitParameters(pe.getNoUserParameters());
        // The task name and executor id stored here are the two keys getTaskInfo later searches
        // by.
        TaskInfo info = new TaskInfo(getName(), start, pe.getId(), pe.getProcessname(), tp, processstarter);
        info.save();
        // The id is read after save and becomes the task key of every TaskInfoUser link. Duplicate
        // user ids each get their own link.
        long taskid = info.getId();
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            TaskInfoUser taskInfoUser = new TaskInfoUser(ids[i], taskid);
            // The super manager's link goes through saveTaskNode instead of save. If saveTaskNode
            // throws, the code skips the continue and falls through to the ordinary save.
            if (ids[i] == UserControl.getInstance().getSuperManagerID()) {
                try {
                    SystemManagerFavoriteAndADHOC.getInstance().saveTaskNode(taskInfoUser);
                    continue;
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            }
            taskInfoUser.save();
        }
    }

    /**
     * This no-argument form meets the abstract HumanTask contract and does nothing. The real work
     * is in the three-argument overload.
     */
    public void continueTask() {

    }

    /**
     * 检查用户
     * @param pe 流程执行器
     * @return 是否有用户
     */
    public boolean checkUser(ProcessExecutor pe) {
        // The result is true only when at least one evaluated id resolves to an existing user.
        // Example: ids {5, 9}, where 5 is unknown and 9 exists, gives true. A throwing evaluation,
        // including a null TaskUsers, or a null or empty array gives false. A lookup exception for
        // one id is ignored and the loop moves on.
        long[] ids = new long[0];
        try {
            ids = getTaskUsers().executeUserID(pe); //带出任务的用户
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            return false;
        }

        //是否存在任务用户
        if (ids == null || ids.length < 1) {
            return false;
        }

        //该用户是否存在
        boolean realuser = false;
        int len = ids.length;
        for (int i = 0; i < len; i++) {
            try {
                if (UserControl.getInstance().getUser(ids[i]) != null) {
                    realuser = true;
                    break;
                }
            } catch (Exception e) {
            }
        }
        return realuser;
    }

    /**
     * 动态生成fine book文件
     * @param pe 流程执行器
     * @param req 请求
     * @param res 相应
     * @throws Exception 生成操作报错的异常
     */
    public void generateFineBook(ProcessExecutor pe, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // With no report name, nothing is written to the response.
        if (StringUtils.isEmpty(reportName)) {
            return;
        }
        FormulaUtils.embFormula();
        Map map = new HashMap();
        // The fixed keys are filled first. Every process variable is then copied over them, so a
        // variable named "taskName" replaces the task name.
        map.put("processExecutorID", new Long(pe.getId()));
        map.put("FR_SYSTEM_ID", new Long(pe.getId()));
        map.put("taskName", getName());
        map.put("currentUser", new Long(ServiceUtils.getCurrentUserID(req)));
        Iterator it = pe.getVariableNames();
        while (it.hasNext()) {
            String name = (String) it.next();
            map.put(name, pe.getVariableValue(name));
        }

        Weblet let = null;
        // For example, with File.separator "\" the value "forms\a.cpt" gives the name "a.cpt".
        // Pattern.quote is needed because a bare backslash is not a valid regex.
        if (reportName.endsWith("cpt")) {
            String path = reportName;
            String name = path;
            if (name.indexOf(File.separator) > -1) {
                String[] separatenames = reportName.split(Pattern.quote(File.separator));
                name = separatenames[separatenames.length - 1];
            }
            let = new FSReportlet(path, name, map, ActorFactory.getActor("write"));
        } else {
            let = StableFactory.createWeblet("ProcessFormlet", reportName, map);
        }
        WebletDealWith.dealWithWeblet(req, res, let, false);
    }

    /**
     * 继续任务
     * @param pe 流程执行器
     * @param userid 用户
     * @param proceedInfo 处理信息
     * @throws Exception 异常
     */
    public void continueTask(ProcessExecutor pe, long userid,
                             ProceedInfo proceedInfo) throws Exception {
        // The lock is this task object, so submissions on one instance run one at a time. After
        // the first submission finishes, isActive turns a later one into a silent return.
        synchronized (this) {
            if (!pe.isActive(getName())) { //判断是否执行过
                return;
            }

            // When no transition name matches, the method returns before any parameter is stored.
            if (!checkBranches(proceedInfo)) {
                return;
            }
            // The parameters stay stored in the executor even if the next-task user check below
            // then throws NoUserException.
            int len = proceedInfo.getParaLength();
            for (int i = 0; i < len; i++) {
                Parameter pa = proceedInfo.getPara(i);
                Object value = pa.getValue();
                pe.addVariable(pa.getName(), value);
            }
            if (!checkNextTaskUser(proceedInfo, pe)) {
                throw new NoUserException();
            }
            finishTaskInfo(pe.getId(), userid);
            executeOut(proceedInfo, pe);
        }
    }

    /**
     * 是否存在分支
     * @param info 处理后的信息
     * @return 是否存在分支
     * @throws Exception 异常
     */
    private boolean checkBranches(ProceedInfo info) throws Exception {
        if (info.getTransitionNameLength() < 1) {
            return false;
        }

        boolean hasBranch = false;
        int len = info.getTransitionNameLength();
        for (int i = 0; i < len; i++) {
            String name = info.getTransitionName(i);
            if (getOutTransition(name) != null) {
                hasBranch = true;
                break;
            }
        }
        return hasBranch;
    }

    /**
     * The end time is stamped and processexecutorid is set to -1, so later getTaskInfo calls with
     * the real executor id no longer find this row. Example: links for users 3, 7 and 8 with
     * userid 7 leave only the link for 7.
     */
    private void finishTaskInfo(long processexecutorid, long userid) {
        Date end = new Date(System.currentTimeMillis());
        TaskInfo taskInfo = getTaskInfo(processexecutorid);
        if (taskInfo == null) {
            return;
        }
        taskInfo.setEndTime(end);
        taskInfo.setProcessexecutorid(-1L);
        taskInfo.update();
        List taskInfoUser = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(taskInfo.getId()));
        int len = taskInfoUser.size();
        for (int i = 0; i < len; i++) {
            TaskInfoUser tu = (TaskInfoUser) taskInfoUser.get(i);
            if (tu.getUserID() != userid) {
                tu.remove();
            }
        }
    }

    /**
     * Returns the first row matching both the task name and the executor id, or null when none
     * match.
     */
    private TaskInfo getTaskInfo(long processexecutorid) {
        HashMap map = new HashMap();
        map.put("name", getName());
        map.put("processexecutorid", new Long(processexecutorid));

        List list = TaskInfo.getDaoAccess().findByMap(map);

        return !list.isEmpty() ? (TaskInfo) list.get(0) : null;
    }

    /**
     * 检查下一个任务用户
     * @param info 处理信息
     * @param pe 流程执行器
     * @return 是否有用户
     */
    public boolean checkNextTaskUser(ProceedInfo info, ProcessExecutor pe) {
        // Names already executed, or matching no out transition, are skipped. The method returns
        // false at the first remaining transition with no user. An empty name list gives true.
        int len = info.getTransitionNameLength();
        for (int i = 0; i < len; i++) {
            String name = info.getTransitionName(i);
            if (!getExecutedOutTransitions().contains(name)) {
                TransitionImpl ot = getOutTransition(name);
                if (ot != null) {
                    if (!pe.checkTaskUser(ot)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Names are handled in order. A back transition removes this task and fires at once, and later
     * names are ignored. Each forward transition is recorded as executed and fired. The task is
     * removed only at the last index, and only when that name was already executed or matches a
     * transition. Example: for [a, b], neither executed, a is recorded and fired, then b is
     * recorded, the task is removed, and b is fired.
     */
    protected void executeOut(ProceedInfo info, ProcessExecutor pe) {
        int len = info.getTransitionNameLength();
        for (int i = 0; i < len; i++) {
            String name = info.getTransitionName(i);
            if (!getExecutedOutTransitions().contains(name)) {
                TransitionImpl ot = getOutTransition(name);
                if (ot != null) {
                    if (ot.isBack()) {
                        pe.removeTask(this);
                        remove();

                        pe.executeTransition(ot);
                        return;
                    }

                    // saveOrUpdate runs only when addExecutedOutTransition returns true.
                    if (addExecutedOutTransition(name)) {
                        saveOrUpdate();
                    }
                    if (i == (len - 1)) {
                        pe.removeTask(this);
                        remove();
                    }

                    pe.executeTransition(ot);
                }
            } else if (i == (len - 1)) {
                pe.removeTask(this);
                remove();
            }
        }
    }

    /**
     * This is a linear search by name using ComparatorUtils.equals. The first match wins, and null
     * is returned when there is none.
     */
    private TransitionImpl getOutTransition(String name) {
        Set out = getOutTransitions();
        Iterator it = out.iterator();
        while (it.hasNext()) {
            TransitionImpl transition = (TransitionImpl) it.next();
            if (ComparatorUtils.equals(transition.getName(), name)) {
                return transition;
            }
        }
        return null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("ReportName")) {
                setReportName(reader.getElementValue());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The wrapping Task element records the concrete class name in its class attribute.
        // ReportName is written after the superclass content.
        writer.startTAG("Task").attr("class", getClass().getName());
        super.writeXML(writer);

        writer.startTAG("ReportName").textNode(getReportName()).end();
        writer.end();
    }

    public void parseJSON(JSONObject jo) {
        super.parseJSON(jo);
        try {
            if (jo.has("form")) {
                setReportName(jo.getString("form"));
            }
            if (jo.has("oldform")) {
                setOldBookName(jo.getString("oldform"));
            }
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
    }

    public JSONObject createJSON() {
        JSONObject jo = super.createJSON();
        try {
            // Only "form" is added. oldBookName is not written back.
            jo.put("form", getReportName());
        } catch (JSONException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return jo;
    }

    /**
     * The comparison needs a FormTask, superclass equality and an equal reportName. oldBookName
     * plays no part.
     */
    public boolean equals(Object ob) {
        return ob instanceof FormTask &&
            super.equals(ob) &&
            ComparatorUtils.equals(reportName, ((FormTask) ob).reportName);
    }
}
