/*
 * Persists departments, each of which sits under a parent department id, and lists the users and
 * posts inside one.
 */
package com.fr.fs.control.dao;

import com.fr.fs.base.entity.Department;

import java.util.Iterator;
import java.util.List;

/**
 * 部门的存取
 */
public interface DepartmentDAO {

    public void save(Department ment) throws Exception;

    public boolean delete(Department ment) throws Exception;

    public boolean deleteByID(long id) throws Exception;

    public Department findByID(long id) throws Exception;

    /**
     * Matches by name together with the parent id pid.
     */
    public Department findByNameAndPid(String name, long pid) throws Exception;

    public List findAll() throws Exception;

    public boolean updateDepartmentName(long id, String newName) throws Exception;

    /**
     * 部门下的用户和岗位
     */
    public Iterator getUserAndPostIterator(long id, boolean toObj) throws Exception;
}
