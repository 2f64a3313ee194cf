/*
 * Holds one task record built from process information: a name, start and end times, the process
 * executor and starter ids, the process name and a set of transmitted parameters. Persistence goes
 * through a lazily created DaoAccess bound to TaskInfo.class. save stores the returned id on the
 * object, while update and remove refuse objects whose id is still negative. TaskInfoTableMapper,
 * also created on first request, maps these fields to table columns, and createJSON renders the
 * record with dates formatted by DateUtils.DATETIMEFORMAT2.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.general.DateUtils;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.json.JSONTransform;
import com.fr.web.platform.TransmitParameters;

import java.util.Date;
import java.util.logging.Level;

/**
 * 根据流程里的相关信息创建 TaskInfo对象。
 *
 */
public class TaskInfo extends DaoObject implements JSONTransform {
    /**
     * These strings are the same field names given to the column mappers in TaskInfoTableMapper.
     */
    public static final String PROCESSEXECUTORID = "processexecutorid";
    public static final String PROCESSNAME = "processName";
    public static final String PARAMETERS = "parameters";
    public static final String STARTTIME = "startTime";
    public static final String ENDTIME = "endTime";
    public static final String PROCESSSTARTER = "processStarter";
    /**
     * Both statics start null, are built on the first call to their getters, and are then shared
     * by every TaskInfo.
     */
    private static DaoAccess daoAccess = null;
    private static ObjectTableMapper tableMapper = null;

    private String name;

    private Date startTime;
    private Date endTime;


    /**
     * -1 marks an unset executor or starter, and createJSON omits processexecutorid unless it is
     * above -1.
     */
    private long processexecutorid = -1;
    private String processName;
    /**
     * The default is an empty parameter set, so addParameter works on objects made with the
     * no-argument constructor. The seven-argument constructor replaces it with whatever it is
     * given, including null.
     */
    private TransmitParameters parameters = new TransmitParameters();
    private long processStarter = -1;

    public TaskInfo() {

    }

    /**
     * Leaves the starter at -1 and supplies an empty parameter set.
     */
    public TaskInfo(String name, Date st, Date et, long processexecutorid, String processName) {
        this(name, st, et, processexecutorid, processName, new TransmitParameters(),-1);
    }

    /**
     * Builds a task with no end time yet, so createJSON leaves out the endtime key.
     */
    public TaskInfo(String name, Date st, long processexecutorid, String processName, TransmitParameters tp,long processStarter) {
        this(name, st, null, processexecutorid, processName, tp,processStarter);
    }

    public TaskInfo(String name, Date st, Date et, long processexecutorid, String processName, TransmitParameters tp,long processStarter) {
        this.name = name;
        this.startTime = st;
        this.endTime = et;
        this.processexecutorid = processexecutorid;
        this.processName = processName;
        this.parameters = tp;
        this.processStarter = processStarter;
    }


    public long getProcessStarter() {
        return processStarter;
    }

    public void setProcessStarter(long processStarter) {
        this.processStarter = processStarter;
    }

    public String getProcessName() {
        return processName;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    /**
     * 需要的DaoAccess类
     *
     * @return DaoAccess
     */
    public static DaoAccess getDaoAccess() {
        if (daoAccess == null) {
            daoAccess = new DaoAccess(TaskInfo.class);
        }
        return daoAccess;
    }

    /**
     * 映射关系。Object,DaoAccess则需要。
     */
    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new TaskInfoTableMapper();
        }
        return tableMapper;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public long getProcessexecutorid() {
        return processexecutorid;
    }

    public void setProcessexecutorid(long processexecutorid) {
        this.processexecutorid = processexecutorid;
    }

    protected int hashCode4Properties() {
        return 0;
    }

    public boolean equals4Properties(Object obj) {
        return false;
    }

    /**
     * The id returned by DaoAccess.save is written back, so later update and remove calls can find
     * the row.
     */
    public void save() {
        setId(getDaoAccess().save(this));
    }

    public void update() {
        // A negative id means the task was never saved, so the call is logged at INFO and ignored.
        if (getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        getDaoAccess().update(this);
    }

    public void remove() {
        if (getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to remove!");
            return;
        }
        getDaoAccess().removeByID(getId());
    }

    public void parseJSON(JSONObject jo) {

    }

    /**
     * A JSON error is logged and the partly filled object is still returned. Keys are lower case,
     * for example starttime, and tags holds the parameters' own JSON.
     */
    public JSONObject createJSON() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("id", this.getId());
            jo.put("name", name);
            if (processexecutorid > -1) {
                jo.put("processexecutorid", processexecutorid);
            }
            jo.put("processname", processName);
            jo.put("starttime", DateUtils.DATETIMEFORMAT2.format(startTime));
            if (endTime != null) {
                jo.put("endtime", DateUtils.DATETIMEFORMAT2.format(endTime));
            }
            jo.put("tags", parameters.createJSON());
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
        return jo;
    }

    public void addParameter(Parameter para) {
        parameters.add(para);
    }
}
