/*
 * Links one scheduled task to one user as a persisted record and passes save, update and remove to
 * the task-user DAO from FSConfig's control. getUserTasks reads a user's tasks, and the super
 * manager is handled apart from other users. The table mapper is built lazily and shared.
 */
package com.fr.fs.dao;

import com.fr.base.FRContext;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.systemmanager.SystemManagerFavoriteAndADHOC;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TaskInfoUser extends DaoObject {

    //TaskInfoId的别名.
    public static final String TASKINFOID = "taskInfoID";

    //USERID的别名.
    public static final String USERID = "userID";


    /**
     * Built on the first getObjectTableMapper call and shared by every instance after that.
     */
    private static ObjectTableMapper tableMapper = null;

    /**
     * Both ids start at -1 until they are set by the constructor or the setters.
     */
    private long taskInfoID = -1;                // 定时作业的id.

    private long userID = -1;                //用户的id.

    public TaskInfoUser() {

    }

    public TaskInfoUser(long userID, long taskInfoID) {
        this.userID = userID;
        this.taskInfoID = taskInfoID;
    }

    /**
     * 获取对象与表的映射器
     *
     * @return 返回映射器
     */
    public static ObjectTableMapper getObjectTableMapper() {
        if (tableMapper == null) {
            tableMapper = new TaskInfoUserTableMapper();
        }

        return tableMapper;
    }

    public static List getUserTasks(long user) {
        List list = new ArrayList();

        // The super manager's tasks come from the system task nodes. If that lookup throws
        // CloneNotSupportedException, the trace is printed and the empty list made above is
        // returned.
        if (user == UserControl.getInstance().getSuperManagerID()) {
            try {
                list = (ArrayList) SystemManagerFavoriteAndADHOC.getInstance().findSysTaskNodes();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        } else {
            // Any other user's tasks are looked up in the task-user DAO by the user id.
            list = FSConfig.getInstance().getControl().getTaskInfoUserDAO().findByUserId(new Long(user));
        }

        return list;
    }

    public long getTaskInfoID() {
        return taskInfoID;
    }

    public void setTaskInfoID(long taskInfoID) {
        this.taskInfoID = taskInfoID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public void initObjectTableMapper() {
    }

    protected int hashCode4Properties() {
        return 0;
    }

    public boolean equals4Properties(Object o) {
        return false;
    }

    public void save() {
        FSConfig.getInstance().getControl().getTaskInfoUserDAO().save(this);
    }

    public void update() {
        // A negative id gives no row to update, so the call is logged and skipped.
        if (this.getId() < 0) {
            FRContext.getLogger().log(Level.INFO, "Need ID to update!");
            return;
        }
        FSConfig.getInstance().getControl().getTaskInfoUserDAO().update(this);
    }

    public void remove() {
        // The removal stops only when the id is negative and the user is not the super manager.
        // The super manager's record goes on even without an id.
        if (this.getId() < 0 && this.getUserID() != UserControl.getInstance().getSuperManagerID()) {
            FRContext.getLogger().log(Level.INFO, "Need ID to remove!");
            return;
        }
        // The task node is deleted by this record's id. Only when that throws is the record
        // removed through the task-user DAO.
        try {
            SystemManagerFavoriteAndADHOC.getInstance().deleteTaskNodeById(this.getId());
        } catch (Exception e) {
            e.printStackTrace();
            FSConfig.getInstance().getControl().getTaskInfoUserDAO().remove(this);

        }
    }
}
