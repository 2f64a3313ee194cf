/*
 * Represents one running instance of a process definition: its process name, parameter values, the
 * ids of its tasks, a stack of parent definition ids used by sub-processes, and the set of
 * currently active tasks. userStart fills the variables from the definition, saves the instance,
 * and hands a cloned start task to performTask. From there, the task methods add, find, perform
 * and remove tasks as the instance advances. save, update and remove all go through
 * ProcessExecutorCache, which persists the instance via ProcessAccess. execute rebuilds the active
 * tasks from stored task records after a reload. end tears the instance down, or hands control
 * back to the parent's sub-process task.
 */
package com.fr.process.engine.processexecutor;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.dao.TaskInfoUser;
import com.fr.process.dao.ProcessAccess;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.SubProTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.web.platform.TransmitParameters;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * 流程执行实例类. 封装需要执行流程的信息。
 */
public class ProcessExecutor extends DaoObject {
    //流程名称的属性
    public static final String PROCESSNAME = "processname";

    /**
     * These name constants are also used as column mappings in ProcessExecutorTableMapper.
     */
    public static final String TASKIDS = "taskids";

    //参数的属性
    public static final String PARAMETERS = "parameters";
    //父流程id
    public static final String PARENTID = "parentid";
    /**
     * Created lazily by getDaoAccess and shared by all instances.
     */
    private static DaoAccess daoAccess = null;

    /**
     * Built lazily by getObjectTableMapper; it describes how the fields map to table columns.
     */
    private static ObjectTableMapper tableMapper = null;


    //流程参数
    private TransmitParameters parameters = new TransmitParameters();
    //流程名称
    private String processname;


    // 父流程的id列表
    private LinkedList parentid = new LinkedList();

    /**
     * Holds the ids added through addChildren. userStart and execute add this instance's own id
     * when it has parents, and end removes every executor still cached under these ids.
     */
    private Set childrenids = new HashSet();
    /**
     * Holds the ids of this instance's tasks, including tasks that have not run yet. execute and
     * getCurrentTaskName read each one as a numeric string.
     */
    private Set taskids = new HashSet();


    /**
     * Keeps insertion order, so execute performs restored tasks, and end removes them, in the
     * order they were added.
     */
    private LinkedHashSet activetasks = new LinkedHashSet();


    public ProcessExecutor() {
    }

    public ProcessExecutor(String processname) {
        this.processname = processname;
    }

    /**
     * 获取数据访问对象
     *
     * @return 数据访问对象
     */
    public static DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new ProcessAccess();
        }
        return daoAccess;
    }

    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ProcessExecutorTableMapper();
        }

        return tableMapper;
    }


    /**
     * 增加父流程的id。
     *
     * @param parentid 父流程实例id
     */


    public void addParentTaskId(long parentid) {
        // Pushes onto the end of the list. end pops with removeLast and getTask searches from the
        // end, so the most recent parent comes first.
        this.parentid.add(new Long(parentid));
    }


    /**
     * 获取父流程id列表的长度。
     *
     * @return id列表长度
     */
    public int getParentTaskLength() {
        return parentid.size();
    }

    /**
     * Looks up the definition by the current name, which activeSubProTask may switch to the
     * parent's name. Returns null when the lookup throws.
     */
    public ProcessOB getProcessDefine() {
        try {
            return ProcessDefineCache.getInstance().getProcess(processname);
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
            return null;
        }
    }

    /**
     * 获取流程名称。
     *
     * @return 流程名称。
     */
    public String getProcessname() {
        return processname;
    }

    /**
     * 设置流程名称。
     */
    public void setProcessname(String name) {
        processname = name;
    }

    /**
     * 获得没有用户参数的参数表
     *
     * @return 没有用户参数的参数表
     */

    public Parameter[] getNoUserParameters() {
        // Keeps the parameters that the definition does not list as user parameters and always
        // drops processStarter. For example, parameters a, b and processStarter, with user
        // parameter a, yield only b.
        Set userpara = getProcessDefine().getUserParameterNames();
        Set nouser = new HashSet();
        int len = parameters.size();
        for (int i = 0; i < len; i++) {
            String name = parameters.get(i).getName();
            if (!userpara.contains(name) && !name.equals("processStarter")) {
                nouser.add(parameters.get(i));
            }
        }
        // The order follows a HashSet, so it is not the parameter order.
        return (Parameter[]) nouser.toArray(new Parameter[nouser.size()]);
    }

    /**
     * 启动流程执行.
     *
     * @throws Exception 异常
     */
    public void start() throws Exception {
        // With userid -1, initScope returns early unless -1 equals the super manager's id.
        userStart(-1);
    }

    /**
     * 用户可以手动启动流程执行.
     *
     * @param userid 用户id。
     * @throws Exception 异常。
     */
    public void userStart(long userid) throws Exception {
        initScope(userid);
        // The definition's start task is cloned for execution before the instance is saved.
        Task start = (Task) getProcessDefine().getStart().clone4Exe();
        // With parents present, this instance's own id is recorded as a child; addChildren ignores
        // it if the id is still negative at this point.
        if (getParentTaskLength() > 0) {
            addChildren(getId());
        }
        // Saving first gives the instance its id through ProcessExecutorCache before any task
        // runs.
        save();
        performTask(start, null);
    }

    /**
     * 初始化流程变量的值。
     *
     * @param userid 用户ID
     */

    private void initScope(long userid) {
        // Variables are set only for a non-negative user id or the super manager's id. For
        // example, userid 5 records processStarter 5 and fills in any missing defaults.
        if (!(userid > -1) && !(userid == UserControl.getInstance().getSuperManagerID())) {
            return;
        }
        // Existing values win: processStarter and each definition parameter are added only when no
        // value is present. A variable whose value is null counts as missing.
        if (getVariableValue("processStarter") == null) {
            addVariable("processStarter", new Long(userid));
        }
        int len = getProcessDefine().getParametersLength();
        for (int i = 0; i < len; i++) {
            Parameter para = getProcessDefine().getParameter(i);
            if (getVariableValue(para.getName()) == null) {
                addVariable(para.getName(), para.getValue());
            }
        }

    }

    /**
     * 添加变量。
     *
     * @param name  名字
     * @param value 值
     */

    public void addVariable(String name, Object value) {
        // Every parameter with a matching name gets the new value, so duplicate names stay in
        // step; a new parameter is appended only when none match.
        boolean isrepeat = false;
        int len = parameters.size();
        for (int i = 0; i < len; i++) {
            Parameter para = parameters.get(i);
            if (para.getName().equals(name)) {
                isrepeat = true;
                para.setValue(value);
            }
        }
        if (!isrepeat) {
            parameters.add(new Parameter(name, value));
        }
    }

    /**
     * 获取变量的值。
     *
     * @param name 变量名
     * @return 值
     */

    public Object getVariableValue(String name) {
        int len = parameters.size();
        for (int i = 0; i < len; i++) {
            // The first match wins. null is returned both for an absent name and for a stored null
            // value.
            if (parameters.get(i).getName().equals(name)) {
                return parameters.get(i).getValue();
            }
        }
        return null;
    }

    /**
     * 变量的名字迭代器。
     *
     * @return 迭代器
     */

    public Iterator getVariableNames() {
        // Names are collected into a set, so each duplicate name appears once and the order is not
        // kept.
        Set set = new HashSet();
        int len = parameters.size();
        for (int i = 0; i < len; i++) {
            set.add(parameters.get(i).getName());
        }
        return set.iterator();
    }

    /**
     * 变量参数列表。
     *
     * @return 参数列表
     */

    public Parameter[] getParameters() {
        return parameters.toArray();
    }


    /**
     * 流程结束。
     */
    public void end() {
        // Active tasks are removed first, then the task records tied to this executor's id are
        // cleaned up.
        Iterator it = activetasks.iterator();
        while (it.hasNext()) {
            AbstractTask task = (AbstractTask) it.next();
            task.remove();
        }
        List taskInfoList = TaskInfo.getDaoAccess().findByKey("processexecutorid", new Long(getId()));
        int len = taskInfoList.size();
        for (int i = 0; i < len; i++) {
            TaskInfo ti = (TaskInfo) taskInfoList.get(i);
            // Finished task records are kept but detached by setting their executor id to -1.
            // Unfinished ones lose their user assignments and are then deleted.
            if (ti.getEndTime() != null) {
                //保留已经结束的任务信息
                ti.setProcessexecutorid(-1);
                ti.update();
            } else {
                List users = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByTaskId(new Long(ti.getId()));
                int jen = users.size();
                for (int j = 0; j < jen; j++) {
                    ((TaskInfoUser) users.get(j)).remove();
                }
                ti.remove();
            }
        }
        // A sub-process instance does not delete itself. Only SubProTask entries stay active, the
        // latest parent id is popped, and control returns to the parent's matching sub-process
        // task with this instance's parameters.
        if (getParentTaskLength() > 0) {
            LinkedHashSet tempActivetasks = new LinkedHashSet();
            Iterator iter = activetasks.iterator();
            while (iter.hasNext()) {
                Object o = iter.next();
                if (o instanceof SubProTask) {
                    tempActivetasks.add(o);
                }
            }
            activetasks = tempActivetasks;
            parentid.removeLast();
            activeSubProTask(processname, parameters.toArray());
            removeChildren(getId());
        } else {
            // A top-level instance clears its active tasks and removes itself from the cache and
            // the database.
            activetasks.clear();
            this.remove();
        }
        // Each child id that is still in the cache is removed; ids that are no longer cached are
        // skipped.
        if (childrenids.size() > 0) {
            Iterator ct = childrenids.iterator();
            while (ct.hasNext()) {
                Long id = (Long) ct.next();
                ProcessExecutor cp = ProcessExecutorCache.getInstance().getProcessExecutorByID(id.longValue());
                if (cp != null) {
                    cp.remove();
                }
            }
        }
    }


    /**
     * 激活子流程节点。
     *
     * @param subProName 子流程名称。
     * @param parameters 参数
     */

    public void activeSubProTask(String subProName, Parameter[] parameters) {
        // Only the first SubProTask whose sub-process name matches is continued. The instance is
        // first renamed to that task's parent process, so later definition lookups use the parent.
        Iterator it = activetasks.iterator();
        while (it.hasNext()) {
            Object ob = it.next();
            if (ob instanceof SubProTask) {
                if (((SubProTask) ob).getSubname().equals(subProName)) {
                    setProcessname(((SubProTask) ob).getParentname());
                    ((SubProTask) ob).continueTask(this, parameters);
                    break;
                }
            }
        }
    }

    /**
     * 此流程实例所拥有的所有节点的id的Iterator（包括没有执行的）。
     *
     * @return id的Iterator
     */
    public Iterator getTaskIterator() {
        return taskids.iterator();
    }


    /**
     * 执行节点。
     *
     * @param task       节点
     * @param transition 转化
     */
    public void performTask(Task task, TransitionImpl transition) {
        // Hands this instance and the transition to the task. The transition is null for the start
        // task and for restored tasks.
        task.behavior(this, transition);
    }

    /**
     * 执行转化
     *
     * @param transition 转化
     */

    public void executeTransition(TransitionImpl transition) {
        // The target is resolved by name through getTask, so an already active task is reused
        // before a fresh clone is made.
        String tn = transition.getToTaskName();
        Task task = getTask(tn);


        performTask(task, transition);
    }

    /**
     * 添加儿子
     *
     * @param childrenid 儿子id
     */

    public void addChildren(long childrenid) {
        // Negative ids are ignored.
        if (childrenid < 0) {
            return;
        }
        childrenids.add(new Long(childrenid));
    }

    /**
     * 去除儿子
     *
     * @param children 儿子id
     */

    public void removeChildren(long children) {
        if (children < 0) {
            return;
        }
        childrenids.remove(new Long(children));
    }

    /**
     * 检查节点权限
     *
     * @param transition 转化
     * @return 是否有权限
     */

    public boolean checkTaskUser(TransitionImpl transition) {
        // Finds the target task the same way executeTransition does and asks it to check the user
        // against this instance.
        String tn = transition.getToTaskName();
        Task task = getTask(tn);
        return task.checkUser(this);

    }


    /**
     * 增加临时id的Task。
     *
     * @param task Task
     */
    public void addTask(Task task) {
        try {
            // The clone is what goes into the active set. The task id is recorded and the instance
            // is persisted through update whether or not cloning succeeded.
            if (!activetasks.contains(task)) {
                activetasks.add(task.clone4Exe());
            }
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage());
        }
        taskids.add(((AbstractTask) task).getID());
        update();
    }


    /**
     * 检查出在一个流程之中的节点（激活节点）。
     *
     * @param name 节点名称.
     * @return 激活节点
     */
    public Task getTask(String name) {

        // Lookup order is an active task with this name, then the current definition, then the
        // definitions of the parent ids from last to first. A task taken from a definition is
        // marked unexecuted and cloned, and any exception yields null.
        Task task = getActiveTask(name);

        try {
            if (task != null) {
                return task;
            } else {
                Task tempTask = getProcessDefine().getTask(name);
                if (tempTask != null) {
                    ((AbstractTask) tempTask).setExecuted(false);
                    return (Task) tempTask.clone4Exe();
                } else {
                    int i;
                    // For example, with parentid [3, 7], definition 7 is checked before definition
                    // 3.
                    for (i = parentid.size() - 1; i >= 0; i--) {
                        String processid = parentid.get(i).toString();
                        tempTask = ProcessDefineCache.getInstance().getProcessByID(Long.parseLong(processid)).getTask(name);
                        if (tempTask != null) {
                            break;
                        }
                    }
                    ((AbstractTask) tempTask).setExecuted(false);
                    return (Task) tempTask.clone4Exe();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 本流程实例中是否有当前指定名字的激活task节点。
     *
     * @param taskname 激活节点名称
     * @return 本流程实例中是否有当前指定名字的激活task节点
     */
    public boolean isActive(String taskname) {
        return getActiveTask(taskname) != null;
    }

    /**
     * 从活动节点中获取Task。
     *
     * @param name 任务名字。
     * @return task
     */

    public Task getActiveTask(String name) {
        Iterator it = activetasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            // Returns the first active task with that name, in insertion order.
            if (task.getName().equals(name)) {
                return task;
            }
        }
        return null;
    }


    /**
     * 返回活动节点的数目。
     *
     * @return 活动节点数
     */
    public int getActiveTaskNum() {
        return activetasks.size();
    }


    /**
     * 去除任务。
     *
     * @param task 任务
     */
    public void removeTask(Task task) {
        // Removal from the active set depends on the task's equals; the task id is dropped and the
        // instance is persisted either way.
        activetasks.remove(task);
        taskids.remove(((AbstractTask) task).getID());
        update();
    }


    /**
     * 真正执行一个流程的方法。
     */
    public void execute() {

        // There is nothing to restore without task ids. An instance that already has active tasks
        // returns here, so calling execute again does not perform its tasks a second time.
        if (taskids.size() < 1) {
            return;
        }
        if (activetasks.size() > 0) {
            return;
        }
        // Here more than one parent is required before the instance's own id is added as a child,
        // whereas userStart requires more than zero.
        if (getParentTaskLength() > 1) {
            addChildren(getId());
        }

        Iterator it = taskids.iterator();
        while (it.hasNext()) {
            // Each stored id string is parsed and its task record is looked up; ids with no record
            // are skipped.
            Long id = new Long((String) it.next());
            List list = Task4Database.getDaoAccess().findByKey("id", id);
            if (list.size() > 0) {
                Task4Database td = (Task4Database) list.get(0);
                // toRealTask rebuilds the task from its definition and copies the stored executed
                // state onto it.
                activetasks.add(toRealTask(td));
            }
        }
        // Tasks are performed only after all of them are loaded, each with no incoming transition.
        it = activetasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            performTask(task, null);
        }


    }

    /**
     * 将一个对象存入数据库.。
     */
    public void save() {
        // save and update both call addProcessExecutor, which inserts when the id is negative and
        // updates otherwise.
        ProcessExecutorCache.getInstance().addProcessExecutor(this);
    }


    /**
     * 将一个对象存入数据库.。
     */
    public void update() {
        ProcessExecutorCache.getInstance().addProcessExecutor(this);
    }

    /**
     * 移除一个对象
     */
    public void remove() {
        // Deletes the database row and, if that succeeds, the cache entry.
        ProcessExecutorCache.getInstance().removeProcessExecutor(this);
    }


    /**
     * hash取值
     *
     * @return 固定为0
     */
    protected int hashCode4Properties() {
        // equals4Properties always returns false, so no two instances are equal by their
        // properties.
        return 0;
    }


    /**
     * equals判断
     *
     * @param obj 比较对象
     * @return 固定为false
     */
    public boolean equals4Properties(Object obj) {
        return false;
    }


    /**
     * 获取当前节点名称（id最大的节点）
     *
     * @return 节点名称
     */
    public String getCurrentTaskName() {
        // Picks the largest numeric task id, starting from 0, and looks up its record. For
        // example, ids 4, 12 and 9 look up 12; with no ids the query uses 0.
        Iterator it = taskids.iterator();
        long currentTaskId = 0;

        while (it.hasNext()) {
            long currentId = Long.parseLong((String) it.next());
            if (currentId > currentTaskId) {
                currentTaskId = currentId;
            }
        }
        List list = Task4Database.getDaoAccess().findByKey("id", currentTaskId + "");
        if (list.size() > 0) {
            return ((Task4Database) list.get(0)).getName();
        } else {
            return null;
        }
    }


    /**
     * Finds the task by name through getTask, then copies the stored record, the executed flag and
     * the executed in and out transition names onto it. If getTask returns null, the next line
     * throws NullPointerException.
     */
    public Task toRealTask(Task4Database td) {
        AbstractTask task = (AbstractTask) getTask(td.getName());
        task.setTask4Database(td);
        task.setExecuted(td.isExecuted());
	    Iterator it=td.getExecutedInTransitions().iterator();
	    while(it.hasNext()){
		    task.addExecutedInTransition((String)it.next());
	    }
	    it=td.getExecutedOutTransitions().iterator();
	    while(it.hasNext()){
			task.addExecutedOutTransition((String)it.next());
	    }
        return task;
    }

}
