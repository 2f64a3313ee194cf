/*
 * Persists named custom roles, inheriting privilege handling from RoleDAO, and manages which users
 * belong to each role.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CustomRole;

import java.util.List;
import java.util.Set;

/**
 * 自定义角色的存取
 */
public interface CustomRoleDAO extends RoleDAO {

    public void save(CustomRole role) throws Exception;

    public boolean delete(CustomRole role) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public CustomRole findByID(long id) throws Exception;

    public CustomRole findByRoleName(String roleName) throws Exception;

    public List findAll() throws Exception;

    public boolean updateRoleName(long id, String newName) throws Exception;

    /**
     * 角色下的用户, toObj为true时返回User对象, 否则返回用户id
     */
    public Set getUserSet(long id, boolean toObj) throws Exception;

    /**
     * Membership is added or removed a whole set at a time, for the role given by id.
     */
    public void addUsers(long id, Set userSet) throws Exception;

    public void removeUsers(long id, Set userSet) throws Exception;
}
