/*
 * Holds one workflow process definition: its tasks as an ordered set, canvas size, an optional
 * schedule trigger, and start parameters kept on a SystemOfProcesses that getSystem resolves
 * lazily through SystemCache. Deployment walks the task graph from the start task to mark back
 * transitions, caches the definition in ProcessDefineCache, saves or updates it through a shared
 * DaoAccess, then registers a Quartz job whose name and group are both the process name. The
 * definition round-trips through XML and JSON; in XML the trigger appears only as a triggerId
 * string, which createJSON later turns back into a loaded trigger. updateProperties compares an
 * edited copy with this one and moves the cache entry, the schedule, running executors and stored
 * TaskInfo rows when the name, trigger or task names change. getSystem reads name or
 * shareProcessName, so those must be set before anything touches parameters.
 */
package com.fr.process.pdl.processdefine;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.fs.dao.TaskInfo;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.trigger.ITrigger;
import com.fr.fs.schedule.trigger.TriggerFactory;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.process.dao.ProcessExecutorCache;
import com.fr.process.engine.exception.NoStartTaskException;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.pdl.XmlJSONTransform;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.task.AbstractTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.StartTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.task.Task4Database;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.ParameterUsers;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.third.org.quartz.JobDetail;
import com.fr.third.org.quartz.Scheduler;
import com.fr.third.org.quartz.SchedulerException;
import com.fr.third.org.quartz.Trigger;
import com.fr.web.platform.TransmitParameters;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * This class Represents a process.
 */
public class ProcessOB extends DaoObject implements XmlJSONTransform {
    
    /**
     * Element name opened and closed by writeXML.
     */
    public final static String XML_TAG = "ProcessOB";
    
    /**
     * Created on the first getDaoAccess call and then shared by every instance.
     */
    private static DaoAccess daoAccess = null;

    /**
     * Created on the first getObjectTableMapper call and then shared by every instance.
     */
    private static ObjectTableMapper tableMapper = null;
    
    /**
     * 流程图的宽和高
     */
    private int width = 1600;
    
    /**
     * Fields start at 1600 by 1600, but readXML falls back to width 800 and height 600 when the
     * attributes are absent.
     */
    private int height = 1600;
    
    /**
     * An id below zero means the trigger has not yet been stored; generateScheduleTask saves it
     * first and assigns the returned id.
     */
    private ITrigger trigger; // 定时
    
    /**
     * The first character parses as the trigger type for TriggerFactory and the rest as the stored
     * trigger id; for example "2" followed by "57" gives type 2 and id 57. writeXML rebuilds it
     * from the trigger, and readXML fills it without loading the trigger.
     */
    private String triggerId; // 配置文件中的定时ID
    
    /**
     * Also the ProcessDefineCache key and the Quartz job name and group, so a rename has to move
     * both.
     */
    private String name; // 流程名称,必须赋值
    
    private String descript; // 流程描述,可以为Null
    
    /**
     * Written to XML and JSON only when not empty.
     */
    private String imageData;
    
    /** 包含的任务 */
    private Set tasks = new LinkedHashSet();
    
    /** 共享系统所属的流程名称 */
    private String shareProcessName;
    
    /**
     * Assigned by getSystem and readXML, and compared by equals.
     */
    private String systemName;
    
    /** 运行时，用来运行流程的属性 */
    private SystemOfProcesses system;
    
    /**
     * 构造函数
     */
    public ProcessOB() {
    }

    /**
     * 构造函数
     */
    public ProcessOB(long id) {
        // The id comes from the inherited DaoObject; save and update use its sign to decide
        // between insert and update.
        setId(id);
    }

    /**
     * 构造函数
     * @param name
     */
    public ProcessOB(String name) {
        // getSystem derives the system from this name when there is no shareProcessName, so set it
        // before reading parameters.
        setName(name);
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取定时任务
     * @return
     */
    public ITrigger getTrigger() {
        return trigger;
    }

    /**
     * 设置定时器
     * @param trigger
     */
    public void setTrigger(ITrigger trigger) {
        this.trigger = trigger;
    }

    /**
     * The set uses Task equality, so adding a task equal to one already held changes nothing.
     */
    public void addTask(Task task) {
        tasks.add(task);
    }
    
    /**
     * Return the Parameters count.
     * @return the count of the start Parameters of this PDL
     */
    public int getParametersLength() {
        // Delegates to the system, so the first call may create and register a SystemOfProcesses.
        return getSystem().getParametersLength();
    }

    /**
     * Return the parameter of the start Parameters of this PDL
     * 
     * @param index
     *            the index of the start Parameters of this PDL
     * @return the parameter of the start Parameters of this PDL
     */
    public Parameter getParameter(int index) {
        // Indexes outside 0..count-1 return null; with 3 parameters, index 3 fails the check
        // because 3 > 2.
        if(index < 0 || index > getParametersLength() - 1)
            return null;
        
        // Walks the system's parameter collection counting positions, so the index follows that
        // collection's iteration order.
        Iterator it = getSystem().getParameters().iterator();
        int i = 0;
        while (it.hasNext()) {
            Parameter para = (Parameter) it.next();
            if(index == i) {
               return para;
            }
            i++;
        }
        return null;
    }

    /**
     * Return the parameter of the start Parameters of this PDL by name
     * 
     * @param name
     *            the name of the start Parameters of this PDL
     * @return the parameter of the start Parameters of this PDL
     */
    public Parameter getParameterByName(String name) {
        // Returns the first parameter whose name matches by ComparatorUtils.equals, or null when
        // none does.
        Iterator it = getSystem().getParameters().iterator();
        while (it.hasNext()) {
            Parameter para = (Parameter) it.next();
            if (ComparatorUtils.equals(para.getName(), name)) {
                return para;
            }
        }
        return null;
    }

    /**
     * Add parameter to this Process
     * 
     * @param parameter
     *            the parameter of the start Parameters of this PDL
     */
    public void addParameter(Parameter parameter) {
        getSystem().addParameter(parameter);
    }

    /**
     * Besides collecting the multi-field parameters, this stamps each one with systemName;
     * getSystem is called before the loop, so on first use systemName is already filled when it is
     * copied.
     */
    public Set getAllMultiFieldPara() {
        HashSet result = new HashSet();

        Iterator it = getSystem().getParameters().iterator();
        while (it.hasNext()) {
            Parameter parameter = (Parameter) it.next();
            if (parameter instanceof MultiFieldParameter) {
                result.add(parameter);
                ((MultiFieldParameter) parameter).setProcessName(systemName);
            }
        }

        return result;
    }

    /**
     * Same filter as getAllMultiFieldPara but returns names and leaves the parameters unchanged.
     */
    public Set getAllMultiFieldParaName() {
        HashSet result = new HashSet();

        Iterator it = getSystem().getParameters().iterator();
        while (it.hasNext()) {
            Parameter parameter = (Parameter) it.next();
            if (parameter instanceof MultiFieldParameter) {
                result.add(((MultiFieldParameter) parameter).getName());
            }
        }
        return result;
    }

    public void removeTask(Task task) {
        tasks.remove(task);
    }

    /**
     * Find out the table mapper of the process system.
     * @return
     */
    public ObjectTableMapper getTableMapperFromParas(HashMap paraMap) {
        // Maps Parameter objects onto the system's own table, with one column per entry of paraMap
        // plus a key column and a nextTask column.
        ObjectTableMapper otm = new ObjectTableMapper();
        otm.setObjectClass(Parameter.class);
        otm.setTable(createTable());
        otm.setFieldColumnMappers(generateFieldColumnMapper(paraMap));
        return otm;
    }

    private Table createTable() {
        // Table name is "FR_T_" plus the system name, so processes sharing a system share one
        // table.
        return new Table("FR_T_" + getSystem().getSystemName());
    }

    private FieldColumnMapper[] generateFieldColumnMapper(HashMap paraMap) {
        // Sized for the map entries plus two fixed columns: slot 0 is the FR_SYSTEM_ID key and the
        // last slot is nextTask. For a map {a:12, b:4} this gives four mappers, FR_SYSTEM_ID, a, b
        // and nextTask, with a and b in the HashMap key order.
        FieldColumnMapper[] fieldColumnMapper = new FieldColumnMapper[paraMap.size() + 2];
        fieldColumnMapper[0] = new PrimaryKeyFCMapper("FR_SYSTEM_ID", Types.INTEGER, new ColumnSize(20), false, false);
        int idx = 1;
        Iterator keyIterator = paraMap.keySet().iterator();
        while (keyIterator.hasNext()) {
            String name = keyIterator.next().toString();
            // Each map value is read through toString as an int java.sql.Types code; a value that
            // is not a number makes Integer.parseInt throw NumberFormatException.
            fieldColumnMapper[idx] = new CommonFieldColumnMapper(name,
                Integer.parseInt(paraMap.get(name).toString()), new ColumnSize(10000), true);
            idx++;
        }
        fieldColumnMapper[idx] = new CommonFieldColumnMapper("nextTask", Types.VARCHAR, new ColumnSize(255), true);
        return fieldColumnMapper;
    }

    /**
     * 产生一个定时任务
     */
    public void generateScheduleTask() {
        // With no trigger, no job is scheduled.
        if(trigger == null) {
            return;
        }
        // 如果以前没保存过，先保存trigger
        if(trigger.getId() < 0) {
            // The returned primary key becomes the trigger's id, which later forms triggerId and
            // lets removeTrigger delete the row.
            trigger.setId(ScheduleContext.createDAOSession().save(getTrigger()));
        }
        
        // The job name and group are both the process name, which removeScheduleTask relies on to
        // find the job again.
        JobDetail jobDetail = new JobDetail(getName(), getName(), ProcessJob.class);
        
        // 保存流程名称
        jobDetail.getJobDataMap().put("ProcessName", getName());

        // This local Quartz trigger shadows the ITrigger field; this.trigger builds it.
        Trigger trigger = this.trigger.createTrigger();
        
        trigger.setJobName(jobDetail.getName());
        trigger.setJobGroup(jobDetail.getGroup());
        
        try {
            Scheduler scheduler = ScheduleContext.getScheduler();
            
            // If the job already has triggers, only the trigger is replaced and the stored job
            // detail stays as it is; otherwise the job and trigger are registered together.
            Trigger[] triggers = scheduler.getTriggersOfJob(jobDetail.getName(), jobDetail.getGroup());
            if (triggers.length > 0) {
                scheduler.rescheduleJob(jobDetail.getName(), jobDetail.getGroup(), trigger);
            } else {
                scheduler.scheduleJob(jobDetail, trigger);
            }
        } catch (SchedulerException e) {
            // Scheduler failures are logged and not rethrown, so deployment still returns the id.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 删除定时任务
     */
    public void removeScheduleTask() {
        Scheduler scheduler = ScheduleContext.getScheduler();
        try {
            // Uses the process name as both job name and group, matching generateScheduleTask.
            scheduler.deleteJob(getName(), getName());
        } catch (SchedulerException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 删除系统中的流程及触发器
     */
    public void remove() {
        // The schedule and cache entry are cleared before the database row is removed by id.
        removeTriggerAndFile();
        getDaoAccess().removeByID(getId());
    }

    /**
     * 删除触发器，并从缓存中移除该流程
     */
    public void removeTriggerAndFile() {
        // Both the job and the stored trigger are removed only when a trigger object or a
        // triggerId exists.
        if (trigger != null || StringUtils.isNotEmpty(triggerId)) {
            removeScheduleTask();
            removeTrigger();
        }
        try {
            // A cache failure is logged so that remove still goes on to delete the row.
            ProcessDefineCache.getInstance().removeProcess(getName());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Deletes the stored trigger row, identified by class and primary key.
     */
    private void removeTrigger() {
        Class cl = null;
        ITrigger trigger = null;
        long id = -1;
        // A non-empty triggerId takes precedence; for "2" followed by "57" this loads the class
        // for type 2 and deletes id 57.
        if (StringUtils.isNotEmpty(triggerId)) {
            int type = new Integer(triggerId.substring(0, 1)).intValue();
            trigger = TriggerFactory.createTrigger(type);
            id = new Long(triggerId.substring(1)).longValue();
            cl = trigger.getClass();
        } else {
            // Reached only when triggerId is empty; callers check that the field is then non-null.
            cl = this.trigger.getClass();
            id = this.trigger.getId();
        }
        ScheduleContext.createDAOSession().deleteByPrimaryKey(cl, id);
    }

    public void save() {
        // The DAO's generated id replaces the current one, turning later deployments into updates.
        setId(getDaoAccess().save(this));
    }

    public void update() {
        // A negative id means the object was never saved, so the update is logged and skipped.
        if(getId() < 0){
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        getDaoAccess().update(this);
    }

    /**
     * Lazily created and shared by every instance.
     */
    public static DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess  = new DaoAccess(ProcessOB.class);
        }
        return daoAccess;
    }
    
    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new ProcessOBTableMapper();
        }
        return tableMapper;
    }

    /**
     * Return the task by the name
     * 
     * @param name
     *            the task name.
     * @return the task
     */
    public Task getTask(String name) {
        // Returns the first task in set order with a matching name, or null.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (ComparatorUtils.equals(task.getName(), name)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Return the transitions into the specified task
     * 
     * @param ta
     *            the task which has the transitions
     * @return the transitions
     */
    public Set getInTransitions(Task ta) {
        // Scans the outgoing transitions of every task and keeps those whose target name equals
        // ta's name.
        String taskName = ta.getName();
        Set set = new HashSet();
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            Set outset = task.getOutTransitions();
            Iterator itt = outset.iterator();
            while (itt.hasNext()) {
                TransitionImpl transition = (TransitionImpl) itt.next();
                if (ComparatorUtils.equals(taskName, transition.getToTaskName())) {
                    set.add(transition);
                }
            }
        }
        return set;
    }
    
    /**
     * 走这条路径执行到哪个Task
     * @param transitionName
     * @return
     */
    public String getToTaskName(String transitionName) {
        // Returns the target of the first transition, in task order, whose name matches; null when
        // none does.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            Set outTransitions = task.getOutTransitions();
            Iterator it2 = outTransitions.iterator();
            while(it2.hasNext()) {
                TransitionImpl tran = (TransitionImpl)it2.next();
                if(ComparatorUtils.equals(transitionName, tran.getName())) {
                    return tran.getToTaskName();
                }
            }
        }
        return null;
    }

    /**
     * 标记一些回退边
     */
    private void calBack() {
        // Starts the walk at the start task; with no StartTask, getStart throws
        // NoStartTaskException.
        calculatorBackTransition(getStart());        
    }

    /**
     * Depth-first walk that records each task's discovering parent and flags a transition as back
     * when its target already lies on the current parent chain. For Start→A, A→B, B→A: A gets
     * parent Start, B gets parent A, and B→A is marked back because A is B's parent.
     */
    private void calculatorBackTransition(Task task) {
        Set set = task.getOutTransitions();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            TransitionImpl transition = (TransitionImpl) it.next();
            Task toTask = getTask(transition.getToTaskName());

            if (isAncestor(task, toTask)) {
                transition.setBack(true);
            } else {
                toTask.setParent(task);
                calculatorBackTransition(toTask);
            }
        }
    }

    /**
     * 获得隶属于的rom的system.
     * @return system
     */
    public SystemOfProcesses getSystem() {
        // Once resolved, the same system is returned until resetSystem clears it.
        if (system != null) {
            return system;
        }
        
        // A non-empty shareProcessName resolves the system of that other process, so both
        // processes share parameters and the FR_T_ table.
        if(StringUtils.isNotEmpty(shareProcessName)){
            systemName =  SystemCache.getOrCreateSystemName(shareProcessName);
            system = SystemCache.getSystem(systemName); 
        }else{
            systemName =  SystemCache.getOrCreateSystemName(getName());
            system = SystemCache.getSystem(systemName); 
        }
        // When no cached system exists, a new one is created with this process registered in it. A
        // failure to add it to SystemCache is logged, and the new system is still kept and
        // returned.
        if (system == null) {
            system = new SystemOfProcesses(systemName);
            system.addProcess(name);

            try {
                SystemCache.addSystemOfProcesses(system);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return system;
    }
    
    /**
     * Forces the next getSystem call to look the system up again.
     */
    public void resetSystem() {
        system = null;
    }
    
    /**
     * 计算回退边
     * @param ct
     * @param ot
     * @return
     */
    private boolean isAncestor(Task ct, Task ot) {
        // Compares by identity and starts at ct's parent, so ct itself never counts as its own
        // ancestor.
        Task parentTask = ct.getParent();
        while (parentTask != null) {
            if (ot == parentTask) {
                return true;
            }
            parentTask = parentTask.getParent();
        }
        return false;
    }

    /**
     * Return the start task of this PDL
     * @return the start task of this PDL
     */
    public Task getStart() {
        // Returns the first StartTask in set order; if there is none, NoStartTaskException is
        // thrown instead of returning null.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (task instanceof StartTask) {
                return task;
            }
        }
        throw new NoStartTaskException();
    }

    /**
     * Return the first task of this PDL
     * 
     * @return the first task of this PDL
     */
    public Task getFirstTaskWithoutStart() {
        // Returns the target of the first outgoing transition of the first StartTask that has one;
        // null when no such transition exists.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (task instanceof StartTask) {
                Set set = task.getOutTransitions();
                Iterator ite = set.iterator();
                if (ite.hasNext()) {
                    TransitionImpl transition = (TransitionImpl) ite.next();
                    return getTask(transition.getToTaskName());
                }
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取报表中定义的参数名称
     * @return
     */
    public Set getUserParameterNames() {
        // Collects the parameter names that assign users to form tasks whose users come from a
        // parameter.
        Set ns = new HashSet(); 
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (task instanceof FormTask && ((FormTask)task).getTaskUsers() instanceof ParameterUsers) {
                ns.add(((ParameterUsers)((FormTask)task).getTaskUsers()).getParaname());
            }
        }
        return ns;
    }

    /**
     * 获取某个报表的出口边名称
     * @param book
     * @return
     */
    public Set getTransitionNames(String book) {
        // Gathers outgoing transition names from every form task showing the given report, merged
        // into one set.
        Set ns = new HashSet();
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (task instanceof FormTask && ComparatorUtils.equals(((FormTask)task).getReportName(), book)) {
                Set set = task.getOutTransitions();
                Iterator its = set.iterator();
                while (its.hasNext()) {
                    ns.add(((TransitionImpl) its.next()).getName());
                }
                
            }
        }
        return ns;
    }
    
    /**
     * 是否存在指定报表
     */
    public boolean hasBook(String book) {
        // True as soon as any form task shows the report.
        Iterator it = tasks.iterator();
        while (it.hasNext()) {
            Task task = (Task) it.next();
            if (task instanceof FormTask && ComparatorUtils.equals(((FormTask)task).getReportName(), book)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取系统字段名
     */
    public Set getParaNames() {
        // FR_SYSTEM_ID is left out because generateFieldColumnMapper creates it as the key column.
        Set ns = new HashSet();

        Iterator it = getSystem().getParameters().iterator();
        while (it.hasNext()) {
            Parameter parameter = (Parameter) it.next();
            String paraName = parameter.getName();
            if (!ComparatorUtils.equals("FR_SYSTEM_ID", paraName)) {
                ns.add(paraName);
            }
        }

        return ns;
    }

    /**
     * Sub-field names of multi-field parameters are added without the FR_SYSTEM_ID filter, which
     * applies only to each parameter's own name.
     */
    public Set getAllParaNames() {
        Set ns = new HashSet();

        Iterator it = getSystem().getParameters().iterator();
        while (it.hasNext()) {
            Parameter parameter = (Parameter) it.next();
            if (parameter instanceof MultiFieldParameter) {
                ns.addAll(((MultiFieldParameter) parameter).getAllFiledName());
            }
            String paraName = parameter.getName();
            if (!ComparatorUtils.equals("FR_SYSTEM_ID", paraName)) {
                ns.add(paraName);
            }
        }

        return ns;
    }

    /**
     * The iterator runs over the live task set, so removing through it changes this process.
     */
    public Iterator getTaskIterator() {
        return tasks.iterator();
    }

    /**
     * 发布流程
     * @throws Exception
     */
    public long deployment() throws Exception {
        
        // Back transitions are marked before caching so the cached object carries the flags. Any
        // id above -1, including 0, then counts as saved and is updated, and scheduling comes
        // after the save.
        calBack();
        ProcessDefineCache.getInstance().addProcessOB(this);

        if(this.getId() > -1)
            this.update();
        else 
            this.save();
        // 产生定时任务
        generateScheduleTask();  
        // The id is the one assigned by save, or the existing one after an update.
        return this.getId();
    }

    /**
     * 启动一个流程实例
     * @throws Exception
     */
    public ProcessExecutor startInstance(long id) throws Exception {
        // The executor is built from the process name, not from this object, and is started with
        // the given id.
        ProcessExecutor pe = new ProcessExecutor(getName());
        pe.userStart(id);
        return pe;
    }

    /**
     * 写出xml信息
     */
    public void writeXML(XMLPrintWriter writer) {
        // Width and height are written as attributes next to the name and description.
        writer.startTAG(XML_TAG)
            .attr("name", getName())
            .attr("descript", getDescript())
            .attr("width", width)
            .attr("height", height);
        
        if(trigger != null){
            // Rebuilt from the trigger's prefix and id on every write, so triggerId follows the
            // current trigger.
            triggerId = new StringBuffer().append(trigger.getITriggerIdPrefix()).append(trigger.getId()).toString();
            writer.startTAG("TriggerID").textNode(triggerId).end();
        }
        
        if (StringUtils.isNotEmpty(imageData)) {
            writer.startTAG("ImageData").textNode(imageData).end();
        }
        
        // A shared process writes both the shared process name and that process's system name;
        // otherwise only its own system name. getOrCreateSystemName may create a system name as a
        // side effect.
        if(StringUtils.isNotEmpty(getShareProcessName())){
            writer.startTAG("processName").textNode(getShareProcessName()).end();
            writer.startTAG("systemName").textNode(SystemCache.getOrCreateSystemName(getShareProcessName())).end();
        }else{
            writer.startTAG("systemName").textNode(SystemCache.getOrCreateSystemName(getName())).end();
        }
        ProcessIOUtils.writeSetTasks(tasks, writer);
        writer.end();
    }
    
    /**
     * 读取xml信息
     */
    public void readXML(XMLableReader reader) {
        // Called once for the element's attributes and again for each child node; missing
        // attributes fall back to "Process", no description, height 600 and width 800.
        if (reader.isAttr()) {
            this.setName(reader.getAttrAsString("name", "Process"));
            this.setDescript(reader.getAttrAsString("descript", null));
            this.setHeight(reader.getAttrAsInt("height", 600));
            this.setWidth(reader.getAttrAsInt("width", 800));
        }
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // Only the id string is kept; createJSON later loads the trigger it names.
            if (ComparatorUtils.equals(tagName, "TriggerID")) {
                this.triggerId = reader.getElementValue();
            }
            // 所有的Tasks
            else if (ComparatorUtils.equals(tagName, "Tasks")) {
                // Replaces the whole task set with the tasks read from XML.
                this.tasks = ProcessIOUtils.readSetTasks(reader);
            } else if (ComparatorUtils.equals(tagName, "processName")) {
                this.setShareProcessName(reader.getElementValue());
            } else if (ComparatorUtils.equals(tagName, "systemName")) {
                this.setSystemName(reader.getElementValue());
            } else if (ComparatorUtils.equals(tagName, "ImageData")) {
                this.setImageData(reader.getElementValue());
            }

        }
    }
    
    /**
     * 解析json
     */
    public void parseJSON(JSONObject jo) {
        try {
            // Every key is optional and absent keys keep their current values. The first exception
            // is logged and the keys after it are skipped.
            if(jo.has("id")){
                setId(jo.getLong("id"));
            }
            if(jo.has("name")){
                setName(jo.getString("name"));
            }
            if(jo.has("descript")){
                setDescript(jo.getString("descript"));
            }
            if (jo.has("width")) {
                setWidth(jo.getInt("width"));
            }
            if(jo.has("height")){
                setHeight(jo.getInt("height"));
            }
            if(jo.has("trigger")){
                // A trigger that fails to parse yields null and clears any trigger held before.
                trigger = parseITrigger(jo.getJSONObject("trigger"));
            }
            if(jo.has("tasks")){
                JSONArray ja = jo.getJSONArray("tasks");
                int len = ja.length();
                for(int i = 0; i < len; i++){
                    // Parsed tasks are added to the existing set rather than replacing it, unlike
                    // readXML.
                    Task task = JSONUtils.parseTask(ja.getJSONObject(i));
                    tasks.add(task);
                }
            }
            // Set before parameters because the parameters go through getSystem, which reads
            // shareProcessName, but only if the system was not already resolved.
            if (jo.has("shareProcessName")) {
                this.setShareProcessName(jo.getString("shareProcessName"));
            }
            if (jo.has("parameters")) {
                TransmitParameters tp = TransmitParameters.parseJSON(jo.getJSONArray("parameters"));
                // The parsed parameters replace the system's whole parameter set, and any process
                // sharing that system sees the change.
                getSystem().setParameters(new HashSet(Arrays.asList(tp.toArray())));
            }
            if(jo.has("imageData")){
                setImageData(jo.getString("imageData"));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 根据recurrenceType解析定时器配置
     */
    private ITrigger parseITrigger(JSONObject jo) {
        // recurrenceType chooses the trigger kind by name. A JSON error is logged and null is
        // returned.
        ITrigger iTrigger = null;
        try {
            String recurrenceType = jo.getString("recurrenceType");
            iTrigger = TriggerFactory.createTriggerByName(recurrenceType).analyzeJSON(jo);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return iTrigger;
    }
    
    /**
     * 删除所有的触发器
     */
    private void removeAllTrigger(){
        
        // The Quartz job is deleted even without a trigger. Both fields are then cleared so later
        // removals or writes do not point at the deleted row.
        removeScheduleTask();
        if (trigger != null || StringUtils.isNotEmpty(triggerId)) {
            removeTrigger();
        }
        trigger = null;
        triggerId = null;
    }

    /**
     * 根据配置的定时ID载入定时器
     */
    private void createTrigger(){
        // Nothing to load without a triggerId.
        if(StringUtils.isEmpty(triggerId)) {
            return;
        }
        // Same layout as in removeTrigger: one type character, then the stored id.
        int type = Integer.parseInt(triggerId.substring(0, 1));
        long id = Long.parseLong(triggerId.substring(1));
        ITrigger trigger = TriggerFactory.createTrigger(type);
        // The trigger is loaded from the schedule store and replaces the field, so later calls
        // reuse it.
        this.trigger = (ITrigger)ScheduleContext.createDAOSession().load(trigger.getClass(), id);
    }
    
    /**
     * 生成JSON信息
     */
    public JSONObject createJSON() {
        JSONObject jo = new JSONObject();
        try {
            // The id is written only when positive, so new objects produce JSON without an id.
            if (getId() > 0) {
                jo.put("id", getId());
            }
            jo.put("name", getName());
            jo.put("width", getWidth());
            jo.put("height", getHeight());
            if(StringUtils.isNotEmpty(descript)){
                jo.put("descript", descript);
            }
            
            // After readXML only triggerId is known, so the trigger is loaded here before its
            // configuration is written.
            if(StringUtils.isNotEmpty(triggerId) && trigger == null){
                createTrigger();
            }
            if(trigger != null){
                jo.put("trigger", trigger.createJSONConfig());
            }
            if (StringUtils.isNotEmpty(imageData)) {
                jo.put("imageData", imageData);
            }
            
            // Parameters are written only when the system has some, which may create the system on
            // first call.
            if(getParametersLength() > 0){
                TransmitParameters tp = new TransmitParameters(
                        (Parameter[])getSystem().getParameters().toArray(new Parameter[getParametersLength()]));
                jo.put("parameters", tp.createJSON());
            }
            
            if(tasks.size() > 0){
                JSONArray ja = new JSONArray();
                Iterator it = tasks.iterator();
                while(it.hasNext()){
                    Task task = (Task)it.next();
                    // A task that fails to serialize is logged and left out, while the other tasks
                    // are still written.
                    try {
                        ja.put(task.createJSON());
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
                jo.put("tasks", ja);
            }
            if(StringUtils.isNotEmpty(getShareProcessName())){
                jo.put("shareProcessName", getShareProcessName());
            }
        } catch (JSONException e) {
           FRContext.getLogger().error(e.getMessage(), e);
        }
        return jo;
    }
    
    /**
     * Checks if the obj is equal.
     * @param ob the process compared
     * @return true if equals otherwise false
     */
    public boolean equals(Object ob) {
        // Compares width, height, name, trigger, systemName and tasks; description, image data, id
        // and shareProcessName do not count.
        return  ob != null && 
            ob instanceof ProcessOB &&
            width == ((ProcessOB)ob).width && height == ((ProcessOB)ob).height &&
            ComparatorUtils.equals(name, ((ProcessOB)ob).name) &&
            ComparatorUtils.equals(trigger,((ProcessOB)ob).trigger) &&
            ComparatorUtils.equals(getSystemName(), ((ProcessOB)ob).getSystemName()) &&
            ComparatorUtils.equals(tasks, ((ProcessOB)ob).tasks);
    }
        
   /**
     * 判断和另一个是否相等,除了name、trigger和子task，其它都不判断
     * @param ob the process compared
     * @return true if equals otherwise false
     */
    public boolean equalsMainProper(Object ob) {
        
        // Tasks are compared pairwise in set order up to the shorter set; the size check below
        // catches sets of different length.
        if (tasks.size() > 0) {
            Iterator it1 = tasks.iterator();
            Iterator it2 = ((ProcessOB) ob).tasks.iterator();
            while (it1.hasNext() && it2.hasNext()) {
                if (!((Task) it1.next()).equalsMainProper(it2.next())) {
                    return false;
                }
            }
        }
        return ob != null &&
            ob instanceof ProcessOB &&
            ComparatorUtils.equals(name, ((ProcessOB)ob).name) &&
            ComparatorUtils.equals(trigger, ((ProcessOB)ob).trigger) &&
            tasks.size() == ((ProcessOB)ob).tasks.size();
    }

    /**
     * 每次修改process时都先更新缓存的流程,并对有关流程实例进行处理
     * 
     * @param po
     * @throws Exception
     */
    public void updateProperties(ProcessOB po) throws Exception {
        // When name, trigger and tasks match, only the cached definition is replaced.
        if(equalsMainProper(po)){
            ProcessDefineCache.getInstance().addProcessOB(po);
            return;
        }
        // 先将缓存中的此流程删除,再把新的processob对象放进去
        ProcessDefineCache.getInstance().removeProcess(name);
        ProcessDefineCache.getInstance().addProcessOB(po);
        boolean triggerredo = false;
        // 如果改了对应time, 回馈给quartz
        if(!ComparatorUtils.equals(trigger, po.trigger)){
            removeAllTrigger();
            po.generateScheduleTask();
            triggerredo = true;
        }
        List relatedInstance = null;
        // On rename, every executor of the old name and each TaskInfo row of those executors are
        // moved to the new process name.
        if (!ComparatorUtils.equals(this.name, po.getName())) {
            // 找到所有的关联的实例对象
            relatedInstance = ProcessExecutorCache.getInstance().getProcessExecutorByName(name);
            int len = relatedInstance.size();
            for (int i = 0; i < len; i++) {
                ProcessExecutor pe = (ProcessExecutor) relatedInstance.get(i);
                pe.setProcessname(po.getName());
                pe.update();
                ProcessExecutorCache.getInstance().addProcessExecutor(pe);
                List taskinfoList = TaskInfo.getDaoAccess().findByKey("processexecutorid", new Long(pe.getId()));
                int jen = taskinfoList.size();
                for (int j = 0; j < jen; j++) {
                    TaskInfo ti = (TaskInfo) taskinfoList.get(j);
                    ti.setProcessName(po.getName());
                    ti.update();
                }
            }
            // The Quartz job is keyed by process name, so after a rename it has to be rebuilt
            // under the new name unless the trigger change already did that.
            if (!triggerredo) {
                removeAllTrigger();
                po.generateScheduleTask();
            }
        }
        
        // Task renames are handled only when both versions have tasks.
        if(tasks.size() == 0 || po.tasks.size() == 0)
            ;
        else if (tasks.size() > 0) {
            dealWithTask(po, relatedInstance);
        }
    }

    /**
     * 遍历rom中的所有task, 并根据oldname找到相应的实例中的task和数据库中的task
     * 
     * @param po
     * @param relatedInstance
     */
    private void dealWithTask(ProcessOB po, List relatedInstance) {
        // For each task in the new definition that carries an old name, the stored TaskInfo rows
        // and active executor tasks are renamed.
        Iterator it = po.tasks.iterator();
        while (it.hasNext()) {
            AbstractTask task = (AbstractTask) it.next();
            String oldname = task.getOldName();
            if (StringUtils.isNotEmpty(oldname)) {
                if (relatedInstance == null) {
                    // Without a rename no executors were fetched yet, and the process name is
                    // unchanged, so looking them up by the new name finds the same ones.
                    relatedInstance = ProcessExecutorCache.getInstance().getProcessExecutorByName(po.getName());
                }
                // The map is reused: "name" stays fixed and "processexecutorid" is overwritten for
                // each executor.
                Map map = new HashMap();
                map.put("name", oldname);
                int len = relatedInstance.size();
                for (int i = 0; i < len; i++) {
                    ProcessExecutor pe = (ProcessExecutor) relatedInstance.get(i);
                    map.put("processexecutorid", new Long(pe.getId()));
                    List taskinfolist = TaskInfo.getDaoAccess().findByMap(map);
                    int jen = taskinfolist.size();
                    for (int j = 0; j < jen; j++) {
                        TaskInfo ti = (TaskInfo) taskinfolist.get(j);
                        ti.setName(task.getName());
                        ti.update();
                    }
                    // An active task with the old name is renamed both in memory and in its
                    // database record.
                    if (pe.getActiveTask(oldname) != null) {
                        AbstractTask at = (AbstractTask) pe.getActiveTask(oldname);
                        at.setName(task.getName());
                        Task4Database td = at.getTask4Database();
                        td.setName(task.getName());
                        td.update();
                    }
                }
            }
        }
    }
    
    /**
     * The hash depends only on the name, consistent with equals4Properties.
     */
    protected int hashCode4Properties() {
        return getName().hashCode();
    }

    public boolean equals4Properties(Object obj) {
        // Two processes match on properties when their names are equal; obj is cast without a type
        // check.
        return ComparatorUtils.equals(this.getName(), ((ProcessOB)obj).getName());
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getShareProcessName() {
        return shareProcessName;
    }

    public void setShareProcessName(String shareProcessName) {
        this.shareProcessName = shareProcessName;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

}
