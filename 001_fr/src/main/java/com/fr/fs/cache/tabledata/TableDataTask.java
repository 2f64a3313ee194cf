/*
 * Links a user, by name, to a task info id for table-data storage, converting to and from
 * TaskInfoUser, which holds a user id instead; the record id is copied in both directions.
 */
package com.fr.fs.cache.tabledata;

import com.fr.fs.dao.TaskInfoUser;

public class TableDataTask extends TableDataDAOBean {
    private String userName;

    private long taskInfoId;

    public TableDataTask() {

    }

    /**
     * Takes the task info id and record id from tu; only the user name comes from the caller.
     */
    public TableDataTask(String userName, TaskInfoUser tu) {
        this(userName, tu.getTaskInfoID());
        this.id = tu.getId();
    }

    public TableDataTask(String userName, long taskInfoid) {
        this.userName = userName;
        this.setTaskInfoId(taskInfoid);
    }

    public String getUserName() {
        return userName;
    }

    public TaskInfoUser getTaskInfoUser(long userId) {
        TaskInfoUser tu = new TaskInfoUser(userId, this.getTaskInfoId());
        tu.setId(this.getId());
        return tu;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTaskInfoId() {
        return taskInfoId;
    }

    public void setTaskInfoId(long taskInfoId) {
        this.taskInfoId = taskInfoId;
    }

}
