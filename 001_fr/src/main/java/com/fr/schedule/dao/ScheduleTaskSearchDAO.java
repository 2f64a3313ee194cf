package com.fr.schedule.dao;

import com.fr.schedule.task.ScheduleTask;

import java.util.List;

public class ScheduleTaskSearchDAO {

    private static final ScheduleTaskSearchDAO SC = new ScheduleTaskSearchDAO();

    public static ScheduleTaskSearchDAO getInstance() {
        return SC;
    }

    private ScheduleTaskSearchDAO() {

    }

    public ScheduleTask findById(long id) throws Exception {
        return (ScheduleTask) SearchDAOManager.createSession().load(ScheduleTask.class, id);
    }

    public List findByGroupId(long groupId) throws Exception {
        // The group id is boxed as a Long before it is compared against the groupId field.
        return SearchDAOManager.createSession().listByFieldValue(ScheduleTask.class, "groupId", new Long(groupId));
    }

    /**
     * Returns the session's own success flag. Unlike the lookups above, this method declares no
     * checked exception.
     */
    public boolean saveOrUpdate(ScheduleTask scheduleTask) {
        return SearchDAOManager.createSession().saveOrUpdate(scheduleTask);
    }
}
