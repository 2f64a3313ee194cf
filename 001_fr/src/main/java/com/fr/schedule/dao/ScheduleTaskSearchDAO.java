/*
 * Holds a single shared instance for ScheduleTask records: it loads a task by id, lists tasks by
 * their reportletPath field and saves a task. Each call opens its own session from
 * SearchDAOManager.
 */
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

    public List findByReportletPath(String reportletPath) throws Exception {
        return SearchDAOManager.createSession().listByFieldValue(ScheduleTask.class, "reportletPath", reportletPath);
    }

    /**
     * Returns the session's boolean result directly; unlike the two finders, this method declares
     * no checked exception.
     */
    public boolean saveOrUpdate(ScheduleTask scheduleTask) {
        return SearchDAOManager.createSession().saveOrUpdate(scheduleTask);
    }
}
