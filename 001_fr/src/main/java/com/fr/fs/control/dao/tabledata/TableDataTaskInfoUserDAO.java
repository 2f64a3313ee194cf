/*
 * Keeps task-to-user records in the shared TableDataSyncDB instance and queries them by user id,
 * by task id, or all at once. Unlike the other DAOs in this package, changes here are not followed
 * by an FSConfig write.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

public class TableDataTaskInfoUserDAO implements TaskInfoUserDAO {
    private static TableDataTaskInfoUserDAO tdTaskUserDAO;

    public static TableDataTaskInfoUserDAO getInstance(){
        if (tdTaskUserDAO == null) {
            tdTaskUserDAO = new TableDataTaskInfoUserDAO();
        }
        return tdTaskUserDAO;
    }

    public TableDataTaskInfoUserDAO() {
    }

    public void save(TaskInfoUser tiUser) {
        TableDataSyncDB.getInstance().saveTask(tiUser);
    }

    /**
     * Replaces a record by removing the entry with tiUser's id and then saving tiUser again.
     * tiUser must therefore carry the stored entry's id, and if save fails the old entry is
     * already gone.
     */
    public void update(TaskInfoUser tiUser) {
        remove(tiUser);
        save(tiUser);
    }

    /**
     * Removal is keyed only by getId, so a null tiUser raises NullPointerException.
     */
    public void remove(TaskInfoUser tiUser) {
        TableDataSyncDB.getInstance().removeTask (tiUser.getId());
    }

    public List findByUserId(Long userId) {
        return TableDataSyncDB.getInstance().findTaskByUserId(userId);
    }

    public List findByTaskId(Long taskId) {
        return TableDataSyncDB.getInstance().findTaskByTaskId(taskId);
    }

    public List findAll() {
        return TableDataSyncDB.getInstance().findAllTask();
    }
}
