/*
 * Persists platform users and their links to custom roles and to jobs, where each job is a
 * department and post pair stored as a relation object. Lookups go by id, by user name, or by name
 * together with password.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 用户的存取
 */
public interface UserDAO {

    public void save(User user) throws Exception;

    public boolean delete(User user) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public User findByID(long id) throws Exception;

    public List findAll() throws Exception;

    /**
     * 返回按用户名排序的所有用户
     */
    public List findAllSortByUserName() throws Exception;

    /**
     * 更新用户名、密码和真实姓名，密码为空时不更新密码。
     */
    public boolean update(long id, String username, String password, String realname) throws Exception;

    /**
     * Updates only the personal details; the other overloads change the account fields.
     */
    public boolean update(long id, boolean male, Date birthday, String mobile, String email) throws Exception;

    /**
     * Combines the account fields of the first overload with mobile and email.
     */
    public boolean update(long id, String username, String password, String realname, String mobile, String email) throws Exception;

    public boolean updatePassword(long id, String newPassword) throws Exception;

    public User findByUserName(String username) throws Exception;

    public User findByUserNameAndPassWord(String username, String password) throws Exception;

    /**
     * 用户所属的自定义角色
     */
    public Set getSRoleSet(long id) throws Exception;

    /**
     * 用户的职务(部门+岗位)
     */
    public Set getJobSet(long id) throws Exception;

    /**
     * Returns the users who hold the job made up of this department and post.
     */
    public Set getUserSet(long departid, long postid) throws Exception;

    public boolean addJob(long id, RelationObject ro) throws Exception;

    public boolean removeJob(long id, RelationObject ro) throws Exception;

    /**
     * 删除职务关系, 返回该职务所属用户的id, 失败返回-1
     */
    public long removeJob(long relationid) throws Exception;

    /**
     * Reassigns an existing relation to a user and a post, and returns the resulting relation.
     */
    public RelationObject updateJob(long relationid, long userid, long postid) throws Exception;

    public boolean addSRole(long id, CustomRole role) throws Exception;

    public boolean removeSRole(long id, CustomRole role) throws Exception;
}
