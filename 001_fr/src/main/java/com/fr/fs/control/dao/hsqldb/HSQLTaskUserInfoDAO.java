/*
 * Saves, updates, removes and lists TaskInfoUser records through one DaoAccess bound to that
 * class, behind a lazily created shared instance. The two finders filter by the userID or
 * taskInfoID field.
 */
package com.fr.fs.control.dao.hsqldb;

import com.fr.fs.control.dao.TaskInfoUserDAO;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.TaskInfoUser;

import java.util.List;

/**
 * 操作任务用户信息的数据操作类
 * 处理:更新,保存,移除
 * 查询:用户操作任务查,操作用户查
 *
 */
public class HSQLTaskUserInfoDAO implements TaskInfoUserDAO {

	private static HSQLTaskUserInfoDAO hsqlTaskUser;

	public static HSQLTaskUserInfoDAO getInstance() {
		if (hsqlTaskUser == null) {
			hsqlTaskUser = new HSQLTaskUserInfoDAO();
		}
		return hsqlTaskUser;
	}

	private DaoAccess daoAccess = new DaoAccess(TaskInfoUser.class);

	/** 保存 */
	public void save(TaskInfoUser tiUser) {
		// The id DaoAccess returns for the new row is written back into the object, which remove
		// later deletes by.
		tiUser.setId(daoAccess.save(tiUser));
	}

	/** 更新 */
	public void update(TaskInfoUser tiUser) {
		daoAccess.update(tiUser);
	}

	/** 移除 */
	public void remove(TaskInfoUser tiUser) {
		daoAccess.removeByID(tiUser.getId());
	}

	/** 根据用户ID 查询 用户涉及的任务 */
	public List findByUserId(Long userId) {
		return daoAccess.findByKey("userID", userId);
	}

	/** 根据任务ID 查询 操作任务的用户 */
	public List findByTaskId(Long taskId) {
		return daoAccess.findByKey("taskInfoID", taskId);
	}

	/** 查询所有 */
	public List findAll() {
		return daoAccess.findAll();
	}

}
