/*
 * Base class for tasks performed by people. A TaskUsers object decides who the assignees are.
 * behavior passes the executeIn gate and then calls execute, which creates task info once and
 * marks the task executed. Subclasses supply createTaskInfo and continueTask. Users are persisted
 * to XML, with the concrete class named by a "class" attribute, and to JSON under "users".
 */
package com.fr.process.pdl.task;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.process.pdl.user.TaskUsers;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 人工任务
 *
 */
public abstract class HumanTask extends AbstractTask {
    /**
     * A null value means no assignee definition. FormTask.createTaskInfo then creates nothing.
     */
    private TaskUsers users; //任务用户， 可按照用户、角色、条件公式的方法带出

    /**
     * 构造函数
     */
    public HumanTask() {
        super();
    }

    /**
     * 创建任务信息
     *@param pe 流程执行器
     *@param isFromStart 是否为开始任务
     */
    public abstract void createTaskInfo(ProcessExecutor pe, boolean isFromStart);

    /**
     * 继续任务
     *
     */
    public abstract void continueTask();

    public void setTaskUsers(TaskUsers taskusers) {
        users = taskusers;
    }

    /**
     * 得到任务用户
     *
     * @return 任务用户
     *
     */
    public TaskUsers getTaskUsers() {
        return users;
    }

    public void behavior(ProcessExecutor pe, TransitionImpl transition) {
        // The task counts as started from the start task when the incoming transition's from-task
        // name equals the localized "Start" text. A null transition compares null against that
        // text.
        if (!executeIn(pe, transition)) {
            return;
        }
        execute(pe, ComparatorUtils.equals(Inter.getLocText("Start"),
                transition == null ? null : transition.getFromTaskName()));
    }

    /**
     * 执行
     *@param pe 流程执行器
     *@param isFromStart 是否为开始任务
     */
    public void execute(ProcessExecutor pe, boolean isFromStart) {
        // Once the executed flag is set, later calls do nothing, so task info is created only once
        // while the flag stays set. The flag is set before update so that the persisted state
        // includes it.
        if (isExecuted()) {
            return;
        }

        createTaskInfo(pe, isFromStart);
        setExecuted(true);
        update();
    }

    /**
     * 读取xml文件
     * @param reader 读取器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("TaskUsers")) {
                try {
                    // The concrete TaskUsers class is instantiated from the element's class
                    // attribute. On a reflection failure the error is logged and users keeps its
                    // previous value.
                    TaskUsers users = (TaskUsers) GeneralUtils.classForName(reader.getAttrAsString("class", null)).newInstance();
                    reader.readXMLObject(users);
                    this.users = users;
                } catch (InstantiationException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                } catch (IllegalAccessException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                } catch (ClassNotFoundException e) {
                    FRContext.getLogger().error(e.getMessage(),e);
                }
            }
        }
    }

    /**
     * 写为xml文件
     * @param writer 写入器
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // When users is null, nothing is written, so reading that XML back leaves users as it was.
        if (users != null) {
            users.writeXML(writer);
        }
    }


    /**
     * 解析json树
     *<p>
     *	{
     *		users:{}
     *  }
     *	</p>
     *	@param jo json树
     */
    public void parseJSON(JSONObject jo) {
        super.parseJSON(jo);
        try {
            // Parse errors are logged and users keeps its previous value.
            if (jo.has("users")) {
                users = JSONUtils.parseTaskUsers(jo.getJSONObject("users"));
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(),e);
        }
    }

    public JSONObject createJSON() {
        JSONObject jo = super.createJSON();
        try {
            // The "users" key is left out when users is null.
            if (users != null) {
                jo.put("users", users.createJSON());
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(),e);//to json
        }

        return jo;
    }

    /**
     * 判断是否相等
     * @param ob 比较对象
     * @return 相等则返回true
     */
    public boolean equals(Object ob) {
        if (!super.equals(ob)) {
            return false;
        }
        if (!(ob instanceof HumanTask)) {
            return false;
        }
        // Users are compared only after superclass equality and the type check both pass.
        if (!ComparatorUtils.equals(users, ((HumanTask) ob).users)) {
            return false;
        }
        return true;
    }

}
