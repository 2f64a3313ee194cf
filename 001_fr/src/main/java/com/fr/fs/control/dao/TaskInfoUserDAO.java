/*
 * Stores links between scheduled tasks and users; unlike the other DAOs here, none of its methods
 * declares a checked exception.
 */
package com.fr.fs.control.dao;

import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

/**
 * 用户与定时任务关系的存取
 */
public interface TaskInfoUserDAO {

    public void save(TaskInfoUser tiUser);

    public void update(TaskInfoUser tiUser);

    public void remove(TaskInfoUser tiUser);

    public List findAll();

    public List findByTaskId(Long taskId);

    public List findByUserId(Long userId);
}
