/*
 * Serves custom-role reads and writes by forwarding each call to the shared TableDataSyncDB
 * instance. After a change it writes FSConfig back through the current FRContext environment.
 * Lookups pass straight through with no extra logic. Changes follow two patterns. save, delete,
 * addUsers and removeUsers write the configuration unconditionally once the store call returns.
 * The rename and the privilege updates write only when the store call returns true.
 */
package com.fr.fs.control.dao.tabledata;

import com.fr.base.FRContext;
import com.fr.data.dao.DAOSession;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.tabledata.TableDataSyncDB;
import com.fr.fs.control.dao.CustomRoleDAO;

import java.util.List;
import java.util.Set;

public class TableDataCustomRoleDAO implements CustomRoleDAO {
    /**
     * Lazily created instance handed out by getInstance. It holds no other state, since every
     * method reads and writes through TableDataSyncDB.
     */
    private static TableDataCustomRoleDAO tsd;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static TableDataCustomRoleDAO getInstance(){
        if (tsd == null) {
            tsd = new TableDataCustomRoleDAO();
        }
        return tsd;
    }

    public TableDataCustomRoleDAO() {
    }

    /**
     * Adds the role to the store and then writes FSConfig, without looking at any result from
     * addSRole. An exception from either step propagates to the caller.
     */
    public void save(CustomRole role) throws Exception {
        TableDataSyncDB.getInstance().addSRole(role);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * A null role returns false before the store or configuration is touched. Any non-null role is
     * removed, the configuration is rewritten, and true comes back whatever the store held.
     */
    public boolean delete(CustomRole role) throws Exception {
        if (role == null) {
            return false;
        }
        TableDataSyncDB.getInstance().removeSRole(role);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        return true;
    }

    /**
     * Looks the role up first so delete receives an entity. When findByID yields null for an
     * unknown id, delete returns false and nothing is written.
     */
    public boolean deleteByID(long id) throws Exception {
        return delete(findByID(id));
    }

    public CustomRole findByID(long id) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleID(id);
    }

    /**
     * The configuration is written only when the store reports that the rename took effect, and
     * that same flag is returned, so false means nothing was persisted.
     */
    public boolean updateRoleName(long id, String newName) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleName(id,newName)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
            return true;
        }
        return false;
    }

    public List findAll() throws Exception {
        return TableDataSyncDB.getInstance().findAllSRole();
    }

    public CustomRole findByRoleName(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findSRoleBySRoleName(roleName);
    }

    /**
     * The toObj flag is passed through unchanged to the store lookup.
     */
    public Set getUserSet(long id, boolean toObj) throws Exception {
        return TableDataSyncDB.getInstance().findUserSetBySRoleId(id, toObj);
    }

    /**
     * Resolves the id to a role first. An unknown id raises a RuntimeException before any user is
     * added, so the store and configuration stay untouched.
     */
    public void addUsers(long id, Set userSet) throws Exception {
        CustomRole customRole = findByID(id);
        if (customRole == null) {
            throw new RuntimeException("The role don't exist!");
        }
        TableDataSyncDB.getInstance().addUsersToSRole(customRole, userSet);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * Mirrors addUsers: the role must exist, otherwise a RuntimeException is thrown and no removal
     * or write happens.
     */
    public void removeUsers(long id, Set userSet) throws Exception {
        CustomRole customRole = findByID(id);
        if (customRole == null) {
            throw new RuntimeException("The role don't exist!");
        }
        TableDataSyncDB.getInstance().removeUsersFromSRole(customRole,userSet);
        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
    }

    /**
     * Privilege lookups come in id and name overloads, and each forwards to the matching store
     * query without changing the result.
     */
    public Set getEntryPrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleId(id);
    }

    public Set getEntryPrivileges(String name) throws Exception {
        return TableDataSyncDB.getInstance().findEntryPrivilegesBySRoleName(name);
    }

    public Set getESPrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findESPrivilegesBySRoleId(id);
    }

    public Set getModulePrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegesBySRoleId(id);
    }

    public Set getModulePrivileges(String name) throws Exception {
        return TableDataSyncDB.getInstance().findModulePrivilegeBySRoleName(name);
    }
    
     /**
      * Forwards the role id and plateName together to a single store query.
      */
     public Set getPrivilegesWithPlateName(long id,String plateName) throws Exception{
        return TableDataSyncDB.getInstance().findPrivilegesByCustomRoleIDWithPlateName(id,plateName);
    }

    /**
     * Each privilege update hands the add and remove lists to the store in one call and writes
     * FSConfig only when the store returns true. When the store returns false the method ends
     * silently and the caller gets no signal.
     */
    public void updateEntryPrivileges(long id, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(id, addList, removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * Same conditional-write pattern as the id overload, keyed by role name instead.
     */
    public void updateEntryPrivileges(String name,List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleEntryPrivileges(name, addList, removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateESPrivileges(long id, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleESPrivileges(id,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateModulePrivileges(long id,List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(id,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateModulePrivileges(String roleName,List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleModulePrivileges(roleName,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateTemplatePrivileges(long id,List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(id,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateDataConnectionPrivileges(long id, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(id, addList, removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateDataConnectionPrivileges(String roleName, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleDataConnectionPrivileges(roleName, addList, removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateTemplatePrivileges(String roleName,List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateSRoleTemplatePrivileges(roleName,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    /**
     * plateName goes to the store along with both lists, and the configuration write still depends
     * on the store's boolean result.
     */
    public void updatePlatePrivileges(long id,List addList, List removeList, String plateName) throws Exception{
        if (TableDataSyncDB.getInstance().updateCustomRolePlatePrivileges(id, addList,removeList,plateName)) {
	        FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void sortByEntryID(int entryType, long[] ids, DAOSession session) throws Exception {
    }

    public Set getDepAndCrolePrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleId(id);
    }

    /**
     * Unlike the id overload, this one declares no checked exception.
     */
    public Set getDepAndCrolePrivileges(String roleName) {
        return TableDataSyncDB.getInstance().findDepAndCRolePrivilegeByCustomRoleName(roleName);
    }

    public Set getTemplatePrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleId(id);
    }

    public Set getTemplatePrivileges(String roleName) throws Exception {
        return TableDataSyncDB.getInstance().findTemplatePrivilegeByCustomRoleName(roleName);
    }

    public Set getDataConnectionPrivileges(long id) throws Exception {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleId(id);
    }

    public Set getDataConnectionPrivileges(String roleName) {
        return TableDataSyncDB.getInstance().findDataConnectionPrivilegesByCustomRoleName(roleName);
    }

    /**
     * Follows the same conditional-write pattern as the other privilege updates, in both the id
     * and the name overload.
     */
    public void updateDepAndCrolePrivilege(long id, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(id,addList,removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }

    public void updateDepAndCrolePrivilege(String roleName, List addList, List removeList) throws Exception {
        if (TableDataSyncDB.getInstance().updateCustomRoleDepAndCRolePrivileges(roleName, addList, removeList)) {
            FRContext.getCurrentEnv().writeResource(FSConfig.getInstance());
        }
    }
    
    
}
