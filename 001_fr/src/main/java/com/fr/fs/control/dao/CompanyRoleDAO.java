/*
 * Persists position roles, each of which ties a department to a post, and inherits the privilege
 * reads and writes of RoleDAO.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;

import java.util.List;

/**
 * 岗位角色(部门+岗位)的存取
 */
public interface CompanyRoleDAO extends RoleDAO {

    public void save(CompanyRole role) throws Exception;

    public boolean delete(CompanyRole role) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public boolean update(long id, Department department, Post post) throws Exception;

    public CompanyRole findByID(long id) throws Exception;

    public List findAll() throws Exception;

    public List findByPost(Post post) throws Exception;

    public List findByDepartMent(Long mentid) throws Exception;

    /**
     * Takes one post id and an array of department ids, so a single call covers several
     * departments at once.
     */
    public List findByPostAndDepartment(Long postId, Long[] mentIds) throws Exception;
}
