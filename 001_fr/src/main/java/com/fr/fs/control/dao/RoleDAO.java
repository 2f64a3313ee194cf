/*
 * Defines the privilege store shared by both kinds of role, keyed by role id. Each privilege kind
 * has a getter that returns a Set and an updater that takes an add list and a remove list. One
 * update call therefore applies a change rather than replacing the whole set. Plate privileges are
 * further scoped by plateName.
 */
package com.fr.fs.control.dao;

import com.fr.data.dao.DAOSession;

import java.util.List;
import java.util.Set;

/**
 * 角色(岗位角色和自定义角色)的各种权限的存取
 */
public interface RoleDAO {

    public Set getEntryPrivileges(long id) throws Exception;

    public Set getDepAndCrolePrivileges(long id) throws Exception;

    public Set getESPrivileges(long id) throws Exception;

    public Set getModulePrivileges(long id) throws Exception;

    public Set getPrivilegesWithPlateName(long id, String plateName) throws Exception;

    public Set getTemplatePrivileges(long id) throws Exception;

    public Set getDataConnectionPrivileges(long id) throws Exception;

    public void updateDepAndCrolePrivilege(long id, List addList, List removeList) throws Exception;

    public void updateEntryPrivileges(long id, List addList, List removeList) throws Exception;

    public void updateESPrivileges(long id, List addList, List removeList) throws Exception;

    public void updateDataConnectionPrivileges(long id, List addList, List removeList) throws Exception;

    public void updateTemplatePrivileges(long id, List addList, List removeList) throws Exception;

    public void updateModulePrivileges(long id, List addList, List removeList) throws Exception;

    public void updatePlatePrivileges(long id, List addList, List removeList, String plateName) throws Exception;

    /**
     * 按ids的顺序重排该类型节点的权限
     */
    public void sortByEntryID(int entryType, long[] ids, DAOSession session) throws Exception;
}
