package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationObject;
import com.fr.fs.FSConfig;
import com.fr.fs.PlateFactory;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCache;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Controller for CustomRole, provides operations for FS.
 * 
 */
public class CustomRoleControl {

    private static CustomRoleControl instance = null;

    /**
     * getInstance
     * 
     * @return instance
     */
    public static synchronized CustomRoleControl getInstance() {
        if (instance == null) {
            instance = new CustomRoleControl();
        }
        return instance;
    }

    private final IDLockCreator sroleDaoIDLockCreator = new IDLockCreator();


    /**
     * get super CustomRole ID. ID is -999.
     * 
     * @return super CustomRole ID
     */
    public long getSuperCustomRoleID() {
        // Fixed id of the virtual super role. Methods below test for it before touching the DAO or
        // the cache.
        return FSConstants.CUSTOMROLE.SUPER_ROLE_ID;
    }

    /**
     * sRole select name
     * 
     * @return sRole select name
     */
    public String getSupperRoleName() {
        return "SUPERROLE";

    }

    /**
     * get role specified by id,if role is super role,return super,or return
     * from database
     * 
     *@param sroleid
     *            the id of role
     *@return role if super return super else return from database
     * @throws Exception
     *             if operate data exception
     */
    public CustomRole getCustomRole(long sroleid) throws Exception {
        // The super role (-999) is never read from the database. A fresh in-memory CustomRole is
        // built on every call.
        if (sroleid == getSuperCustomRoleID()) {
            // super role is a virtual CustomRole
            CustomRole srole = new CustomRole(sroleid);
            srole.setRolename(getSupperRoleName());
            srole.setDescription(FSConstants.CUSTOMROLE.COMPATIABLE_SUPER_SROLE_NAME);
            return srole;
        } else {
            return FSConfig.getInstance().getControl().getCustomRoleDAO().findByID(sroleid);
        }
    }

    /**
     * Add the plate privileges of the given CustomRole and refresh the cache.
     * 
     * @param srole
     *            the role
     * @param userids
     *            userids
     * @param privilegeSet
     *            privilegeSet
     * @param plateName
     *            plate name
     * @throws Exception
     *             Operate exception
     */
    private void add(CustomRole srole, long[] userids, Set privilegeSet, String plateName)
            throws Exception {
        if (privilegeSet != null) {
            // privilegeSet must hold only Long values; any other element type makes toArray throw
            // ArrayStoreException. A null set skips both the database write and the cache refresh.
            List list = Arrays.asList(privilegeSet.toArray(new Long[privilegeSet.size()]));
            FSConfig.getInstance().getControl().getCustomRoleDAO()
                    .updatePlatePrivileges(srole.getId(), list, null, plateName);
            try {
                // The cache is refreshed from the database copy of this plate's privileges. On
                // failure the full cache is rebuilt rather than left partly updated.
                CustomRoleCache.refreshPrivilegesWithPlateName(srole.getId(),
                        FSConfig.getInstance().getControl().getCustomRoleDAO()
                                .getPrivilegesWithPlateName(srole.getId(), plateName),
                        plateName);
            } catch (Exception ex) {
                CustomRoleCache.reInitCache();
            }
        }
    }
    
    /**
     * add a new plateCustomRole with user array and plate id array
     * @param srole the role to add
     * @param userids user ids
     * @param privilegeSet privilege id array
     * @param plateName plate name
     * @return role id
     * @throws Exception if there occurs exception
     */
    public long addPlateCustomRole(CustomRole srole, long[] userids, Set privilegeSet, String plateName)
            throws Exception {
        // A positive id reuses an existing role and only adds plate privileges. Id 0 or below
        // saves a new role first. The result is -1 when that save fails.
        if (srole.getId() > 0 || addCustomRole(srole)) {
            add(srole, userids, privilegeSet, plateName);
            return srole.getId();
        }
        return -1;
    }


    
    public long addCustomRole(CustomRole srole, long[] userids, Set modules, Set entrys, Set depandcroles)
			throws Exception {
		// Forcing the id to -1 makes this always insert a new role, even if the caller passed one
		// with an id. addCustomRole(srole) resets it again before saving.
		srole.setId(-1);
		if (addCustomRole(srole)) {
			if (userids != null) {
				addUsers(srole.getId(), userids);
				UserCache.refreshAfterAddSRole(userids, srole.getId());
			}
			if (modules != null) {
				// toArray with a RoleModulePrivilege[] throws ArrayStoreException if any element is
				// not a RoleModulePrivilege, so modules must hold only those, as the DAO reads them.
				// The same rule holds for depandcroles with Long ids, and for entrys with
				// EntryTypeAndID.
				List list = Arrays.asList(modules.toArray(new RoleModulePrivilege[modules.size()]));
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateModulePrivileges(srole.getId(), list, null);
				try {
					// The cache is reloaded from the database, not from the input set, so it
					// matches what the DAO actually stored. If the reload fails, the whole role
					// cache is rebuilt.
					CustomRoleCache.refreshModulePrivileges(srole.getId(), FSConfig.getInstance().getControl()
							.getCustomRoleDAO().getModulePrivileges(srole.getId()));
				} catch (Exception ex) {
					CustomRoleCache.reInitCache();
				}
			}
			if (entrys != null) {
				List list = Arrays.asList(entrys.toArray(new EntryTypeAndID[entrys.size()]));
				FSConfig.getInstance().getControl().getCustomRoleDAO().updateEntryPrivileges(srole.getId(), list, null);
				try {
					CustomRoleCache.refreshEntryPrivileges(srole.getId(), FSConfig.getInstance().getControl()
							.getCustomRoleDAO().getEntryPrivileges(srole.getId()));
				} catch (Exception ex) {
					CustomRoleCache.reInitCache();
				}
			}
			if (depandcroles != null) {
				List list = Arrays.asList(depandcroles.toArray(new Long[depandcroles.size()]));
				FSConfig.getInstance().getControl().getCustomRoleDAO()
						.updateDepAndCrolePrivilege(srole.getId(), list, null);
				try {
					CustomRoleCache.refreshDepAndCRolePrivileges(srole.getId(), FSConfig.getInstance().getControl()
							.getCustomRoleDAO().getDepAndCrolePrivileges(srole.getId()));
				} catch (Exception ex) {
					FRContext.getLogger().error(ex.getMessage(), ex);
					CustomRoleCache.reInitCache();
				}
			}
			// Each privilege group is written only when its set is non-null. A null set leaves
			// that group empty for the new role.
			return srole.getId();
		}
		return -1L;
	}

	/**
     * return the CustomRoles the given user belongs to
     */
    public Set getCustomRoleSet(long userid) throws Exception {
        Set resultSet = new HashSet();
        List allCustomRole = getAllCustomRole();
        // This issues one user-set query per role, so the cost grows with the number of roles
        // times their user counts.
        for (int i = 0, len = allCustomRole.size(); i < len; i++) {
            CustomRole customRole = (CustomRole) allCustomRole.get(i);
            // The Long wrapper is needed because getUsersID returns a set of Long; Set.contains
            // compares by equals.
            if (getUsersID(customRole.getId()).contains(new Long(userid))) {
                resultSet.add(customRole);
            }
        }
        return resultSet;
    }

    /**
     * if CustomRole is null,return false if CustomRole is not null,add in
     * database and cache
     * 
     * @param srole
     *            the srole being add
     */
    public boolean addCustomRole(CustomRole srole) throws Exception {
        if (srole == null) {
            return false;
        }
        // The id is set to -1 before saving. The save then counts as successful only if the DAO
        // wrote back an id of 0 or more.
        srole.setId(-1L);
        FSConfig.getInstance().getControl().getCustomRoleDAO().save(srole);
        if (srole.getId() >= 0) {
            // A cache failure does not undo the insert. The method still returns true and rebuilds
            // the cache instead.
            try {
                CustomRoleCache.cacheNew(srole);
            } catch (Exception ex) {
                CustomRoleCache.reInitCache();
            }
            return true;
        }
        return false;
    }

    /**
     * Return all customRole in Database
     * 
     * @return Return all customRole in Database
     * @throws Exception
     *             Operate exception.
     */
    public List getAllCustomRole() throws Exception {
        return FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
    }

    /**
     * Return the info of all CustomRoles the user is privileged on
     * 
     * @param userid
     *            the user id
     * @return the info of all CustomRoles the user is privileged on
     * @throws Exception
     *             Exception
     */
    public JSONArray getCustomRoleInfoPrivilege(long userid) throws Exception {
        // A user id equal to the super role id (-999) gets every custom role without any privilege
        // lookup.
        if (userid == getSuperCustomRoleID()) {
            return getAllCustomRoleInfo();
        }
        JSONArray result = new JSONArray();
        Set customlist = new HashSet();
        // If this lookup fails, the error is logged and the empty set is kept. The user then sees
        // no roles, not an exception.
        try {
            customlist = UserCache.getAllDepAndCRolePrivileges(userid);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        List list = getAllCustomRole();
        if (list == null) {
            return result;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            CustomRole role = (CustomRole) list.get(i);
            Iterator itr = customlist.iterator();
            while (itr.hasNext()) {
                RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) itr.next();
                // A single privilege with id -2 and type 0 returns the full role list at once. The
                // check only runs inside the loop over roles, so an empty role list still gives an
                // empty result.
                if (rdp.getDeporcroleid() == -2 && rdp.getType() == 0) {
                    return getAllCustomRoleInfo();
                }
                // Only type 2 entries are matched against custom role ids. The break means each
                // role is added at most once, however many entries name it.
                if (rdp.getType() == 2 && role.getId() == rdp.getDeporcroleid()) {
                    result.put(role.createJSONConfig());
                    break;
                }
            }
        }
        return result;
    }

    public JSONArray getAllCustomRoleInfo() throws Exception {
        JSONArray ja = new JSONArray();
        List list = getAllCustomRole();
        if (list == null) {
            return ja;
        }
        for (int i = 0, len = list.size(); i < len; i++) {
            CustomRole role = (CustomRole) list.get(i);
            ja.put(role.createJSONConfig());
        }
        return ja;
    }


    /**
     * delete the CustomRole in database and cache by CustomRole id.
     * 
     * @param id the role id
     * @return false if id < 0 or delete failed
     * @throws Exception
     *             Operate exception
     */
    public boolean deleteCustomRole(long id) throws Exception {
        // Negative ids are refused, so the virtual super role (-999) can never be deleted.
        if (id < 0) {
            return false;
        }
        // Only this role's id is locked, and only around the database delete. The lock is released
        // in finally even if the delete throws. The cache updates below run outside the lock.
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        boolean success;
        try {
            synchronized (lock) {
                success = FSConfig.getInstance().getControl().getCustomRoleDAO().deleteByID(id);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        if (success) {
            try {
                CustomRoleCache.removeCache(id);
                UserCache.refreshAfterDelSRole(id);
            } catch (Exception ex1) {
                CustomRoleCache.reInitCache();
            }
            try {
                UserCache.refreshAfterDelSRole(id);
            } catch (Exception ex) {
                UserCache.removeAllCache();
            }
        }
        return success;
    }

    /**
     * return name about targetID
     * 
     * @param id
     *            the srole id
     * @return role name
     */
    public String getCustomRoleName(long id) {
        // The super role name comes from getSupperRoleName, not from the cache.
        if (id == getSuperCustomRoleID()) {
            return getSupperRoleName();
        } else {
            return CustomRoleCache.getSRoleName(id);
        }
    }

    /**
     * updateCustomRoleName
     *
     * @param id id
     * @param newName newName
     * @return boolean
     * @throws Exception operate exception
     */
    public boolean updateCustomRoleName(long id, String newName) throws Exception {
        if (FSConfig.getInstance().getControl().getCustomRoleDAO().updateRoleName(id, newName)) {
            try {
                CustomRoleCache.refreshCustomRoleName(id, newName);
            } catch (Exception ex) {
                CustomRoleCache.reInitCache();
            }
            return true;
        }
        return false;
    }

    /**
     * findByCustomRoleName
     *
     * @param rolename rolename
     * @return CustomRole
     * @throws Exception operate exception
     */
    public CustomRole findByCustomRoleName(String rolename) throws Exception {
        return FSConfig.getInstance().getControl().getCustomRoleDAO().findByRoleName(rolename);
    }


    /**
     * Return all EntryPrivileges return EntryPrivileges of SRole,if it is
     * supper,then return only -1. return privileges if user has privileges
     * 
     * @return if user is supper srole, return EntryPrivileges only -1
     */
    public List getAllEntryPrivileges(long id) {
        if (id == getSuperCustomRoleID()) {
            List list = new ArrayList(1);
            // For the super role the list holds an EntryTypeAndID built with id -1, followed by
            // the string "0-1". The initial capacity of 1 only sizes the list; it still grows to
            // two elements.
            list.add(EntryTypeAndID.getInstance(0, -1, 1, 1, 1));
            list.add("0-1");
            return list;
        } else {
            return CustomRoleCache.getAllEntryPrivileges(id, true);
        }

    }


    /**
     * getAllEntryPrivilegesJO
     * @param id id
     * @return list
     */
    public List getAllEntryPrivilegesJO(long id) {
        List result = new ArrayList();
        List entryPrivileges = getAllEntryPrivileges4Obj(id);
        for (int i = 0, len = entryPrivileges.size(); i < len; i++) {
            try {
                result.add(((EntryTypeAndID)entryPrivileges.get(i)).toJSONObject());
            } catch (JSONException e) {
                FRLogger.getLogger().error(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Return all ESPrivileges of SRole,if it is
     * supper,then return only -1. return privileges if user has privileges
     * 
     * @return if user is supper srole, return ESPrivileges only -1
     */
    public List getAllESPrivileges(long id) {
        if (id == getSuperCustomRoleID()) {
            List list = new ArrayList(1);
            list.add("0-1");
            return list;
        } else {
            return CustomRoleCache.getAllESPrivileges(id, false);
        }

    }


    /**
     * Return all EntryPrivileges as EntryTypeAndID objects.
     *
     * @param id id
     * @return list
     */
    public List getAllEntryPrivileges4Obj(long id) {
        // Unlike getAllEntryPrivileges, the super role here gets only the EntryTypeAndID, with no
        // string element.
        if (id == getSuperCustomRoleID()) {
            List list = new ArrayList(1);
            //权限id为-1表示超级权限
            list.add(EntryTypeAndID.getInstance(0, -1, 1, 1, 1));
            return list;
        } else {
            return CustomRoleCache.getAllEntryPrivileges(id, true);
        }
    }

    /**
     * Get all Dep And CRole Info returnd JSONArray.
     *
     * @param id id
     * @return JSONArray
     * @throws Exception if has is exception
     */
    public JSONArray getAllDepAndCRoleInfo(long id) throws Exception {
        if (id == getSuperCustomRoleID()) {
            //超级管理员返回所有的部门与角色信息。
            JSONArray companyja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
            JSONArray customja = getAllCustomRoleInfo();
            int len = customja.length();
            for (int i = 0; i < len; i++) {
                companyja.put(customja.get(i));
            }
            return companyja;
        } else {
            JSONArray ja = new JSONArray();
            List list = CustomRoleCache.getAllDepAndCRolePrivileges(id, true);
            for (int i = 0, len = list.size(); i < len; i++) {
                RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) list.get(i);
                // Type 1 entries are shown as company roles, and are dropped when the department
                // or post name is null. Type 2 entries are shown as custom roles. Other types are
                // skipped.
                if (rdp.getType() == 1) {
                    CompanyRole companyRole = CompanyRoleControl.getInstance().getJRole(
                            rdp.getRoleid());
                    JSONObject jo = companyRole.createJSONConfig();
                    String dName = DepartmentControl.getInstance().getDepartmentShowName(
                            companyRole.getDepartmentId(), ","
                                                                                             );
                    String pName = PostControl.getInstance()
                            .getPostName(companyRole.getPostId());
                    if (dName != null && pName != null) {
                        jo.put("departmentname", dName);
                        jo.put("postname", pName);
                        ja.put(jo);
                    }
                } else if (rdp.getType() == 2) {
                    // getCustomRole also covers the super role id, returning its in-memory form.
                    CustomRole customRole = getInstance().getCustomRole(
                            rdp.getRoleid());
                    ja.put(customRole.createJSONConfig());
                }
            }
            return ja;
        }
    }


    /**
     * getAllModulePrivilegesJO
     * @param id id
     * @return list
     */
    public List getAllModulePrivilegesJO(long id) {
        List result = new ArrayList();
        List modulePrivileges = getAllModulePrivileges(id);
        for (int i = 0, len = modulePrivileges.size(); i < len; i++) {
            result.add(((RoleModulePrivilege)modulePrivileges.get(i)).toJSONObject());
        }
        return result;
    }

    /**
     * Return all DepAndCRole Privileges
     * 
     *@param id
     *            the role id
     * @param toObj whether is object
     * @return all DepAndCRole Privileges
     * @throws JSONException
     *             Exception
     */
    public List getAllDepAndCRolePrivileges(long id, boolean toObj) throws JSONException {
        return CustomRoleCache.getAllDepAndCRolePrivileges(id, toObj);
    }

    /**
     * Return all DataConnection Privileges
     *
     * @param id id
     * @return list
     */
    public List getAllDataConnectionPrivileges(long id) {
        return CustomRoleCache.getAllDataConnectionPrivileges(id);
    }

    /**
     * Return all Template Privileges
     * 
     *@param id
     *            the role's id
     * @return all Template Privileges
     */
    public List getAllTemplatePrivileges(long id) {
        return CustomRoleCache.getAllTemplatePrivileges(id);
    }


    /**
     * getAllTemplatePrivilegesJO
     * @param id id
     * @return List
     */
    public List getAllTemplatePrivilegesJO(long id) {
        List result = new ArrayList();
        List templatePrivileges = getAllTemplatePrivileges(id);
        for (int i = 0, len = templatePrivileges.size(); i < len; i++) {
            result.add(((RoleTemplatePrivilege)templatePrivileges.get(i)).toJSONObject());
        }
        return result;
    }

    /**
     * Return all Module Privileges
     * 
     * @param id
     *            the role id
     * @return all Module Privileges
     */
    public List getAllModulePrivileges(long id) {
        if (id == getSuperCustomRoleID()) {
            return ModuleControl.getInstance().getAllRoleModulePrivilege();
        } else {
            return CustomRoleCache.getAllModulePrivileges(id);
        }
    }

    /**
     * Return All PlatePrivileges
     * 
     *@param id
     *            role id
     * @param plateName plate name
     * @return Return All PlatePrivileges
     */
    public List getAllPlatePrivileges(long id, String plateName) {
        if (id == getSuperCustomRoleID()) {
            return PlateFactory.getPlateWithPlateName(plateName).getAllPrivilegesID();
        } else {
            return CustomRoleCache.getAllPrivilegesWithPlateName(id, plateName);
        }
    }

    /**
     * Return if customRole has been Privileged with Module. Always true for the super role.
     * 
     * @param roleid
     *            The role
     * @param moduleid
     *            moduleid
     * @return Return true if customRole has been Privileged with Module.
     */
    public boolean containModulePrivilege(long roleid, long moduleid) {
        // The super role check comes first, so it is granted even when moduleid is negative.
        // Negative module ids are refused for all other roles without a cache lookup.
        if (roleid == getSuperCustomRoleID()) {
            return true;
        } else if (moduleid < 0) {
            return false;
        }
        return CustomRoleCache.containModulePrivilege(roleid, moduleid);
    }

    /**
     * Return if customRole has been PlateID Privileged
     * 
     * @param roleid
     *            roleid
     * @param id id
     * @param plateName plate name
     * @return Return if customRole has been PlateID Privileged
     */
    public boolean containPlatePrivilege(long roleid, long id, String plateName) {
        // Same order as containModulePrivilege: the super role always passes, and negative
        // privilege ids fail before the cache is asked.
        if (roleid == getSuperCustomRoleID()) {
            return true;
        } else if (id < 0) {
            return false;
        }
        return CustomRoleCache.containPlatePrivilege(roleid, id, plateName);
    }

    /**
     * contains Entry privilege
     *
     * @param roleid roleid
     * @param type type
     * @param entryid entryid
     * @return boolean
     */
    public boolean containEntryPrivilege(long roleid, int type, long entryid) {
        // The super role is granted every entry, even with a negative entry id. Only ids below -1
        // are rejected here; id -1 is still passed to the cache.
        if (roleid == getSuperCustomRoleID()) {
            return true;
        } else if (entryid < -1) {
            return false;
        }
        return CustomRoleCache.containEntryPrivilege(roleid, type, entryid);
    }


    /**
     * Update Module privilege.
     * 
     *@param id
     *            the role id
     * @param addModuleSet
     *            add Module Set
     * @param removeModuleSet
     *            remove Module Set
     * @throws Exception
     */
    public void updateModulePrivileges(long id, Set addModuleSet, Set removeModuleSet) throws Exception {
        // Negative ids, including the super role, are ignored without an error. The same guard
        // opens the other update methods except updatePlatePrivileges.
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                // Null add or remove sets become empty lists, so the DAO always receives two
                // non-null lists.
                List addList = new ArrayList();
                if (addModuleSet != null) {
                    addList.addAll(addModuleSet);
                }
                List removeList = new ArrayList();
                if (removeModuleSet != null) {
                    removeList.addAll(removeModuleSet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO().updateModulePrivileges(id,
                        addList,
                        removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        // The refresh runs after the lock is released. It reads back the stored privileges, so it
        // reflects the database rather than the sets passed in.
        try {
            CustomRoleCache.refreshModulePrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getModulePrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Update department and customRole privileges.
     * 
     *@param id the role id
     * @param addDepAndCRoleSet
     *            add DepAndCRole Set
     * @param removeDepAndCRoleSet
     *            remove DepAndCRole Set
     * @throws Exception
     */
    public void updateDepAndCRolePrivileges(long id, Set addDepAndCRoleSet,
            Set removeDepAndCRoleSet) throws Exception {
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addDepAndCRoleSet != null) {
                    addList.addAll(addDepAndCRoleSet);
                }
                List removeList = new ArrayList();
                if (removeDepAndCRoleSet != null) {
                    removeList.addAll(removeDepAndCRoleSet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updateDepAndCrolePrivilege(id, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CustomRoleCache.refreshDepAndCRolePrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getDepAndCrolePrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }





    /**
     * Update DataConnectionPrivileges.
     *
     * @param id the role id
     * @param addSet add Set
     * @param removeSet remove Set
     * @throws Exception
     */
    public void updateDataConnectionPrivileges(long id, Set addSet, Set removeSet)
            throws Exception {
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List removeList = new ArrayList();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updateDataConnectionPrivileges(id, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CustomRoleCache.refreshDataConnectionPrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getDataConnectionPrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Update PlatePrivileges.
     * 
     *@param id the role id
     * @param addSet
     *            add Set
     * @param removeSet
     *            remove Set
     * @param plateName plate name
     * @throws Exception
     *             Operate exception
     */
    public void updatePlatePrivileges(long id, Set addSet, Set removeSet, String plateName)
            throws Exception {
        // This method uses RoleCheckUtils.isNotNormalID as its guard, not the id < 0 test used by
        // the other update methods.
        if (RoleCheckUtils.isNotNormalID(id)) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addSet != null) {
                    addList.addAll(addSet);
                }
                List removeList = new ArrayList();
                if (removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updatePlatePrivileges(id, addList, removeList, plateName);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        // The refresh covers only the given plate's privileges for this role.
        try {
            CustomRoleCache.refreshPrivilegesWithPlateName(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getPrivilegesWithPlateName(id, plateName),
                    plateName);
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Update EntryPrivileges.
     * 
     * @param id
     *            the role id
     * @param addEntrySet
     *            add entry Set
     * @param removeEntrySet
     *            remove entry Set
     * @throws Exception
     *             Operate exception
     */
    public void updateEntryPrivileges(long id, Set addEntrySet, Set removeEntrySet)
            throws Exception {
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addEntrySet != null) {
                    addList.addAll(addEntrySet);
                }
                List removeList = new ArrayList();
                if (removeEntrySet != null) {
                    removeList.addAll(removeEntrySet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updateEntryPrivileges(id, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CustomRoleCache.refreshEntryPrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getEntryPrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }


    /**
     * Update TemplatePrivileges.
     * 
     * @param id
     *            the role id
     * @param addTemplateSet
     *            add template Set
     * @param removeTemplateSet
     *            remove template Set
     * @throws Exception
     *             Operate exception
     */
    public void updateTemplatePrivileges(long id, Set addTemplateSet, Set removeTemplateSet)
            throws Exception {
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addTemplateSet != null) {
                    addList.addAll(addTemplateSet);
                }
                List removeList = new ArrayList();
                if (removeTemplateSet != null) {
                    removeList.addAll(removeTemplateSet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updateTemplatePrivileges(id, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CustomRoleCache.refreshTemplatePrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getTemplatePrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }


    /**
     * Update ESPrivileges.
     * 
     * @param id
     *            the role id
     * @param addEntrySet
     *            add entry Set
     * @param removeEntrySet
     *            remove entry Set
     * @throws Exception
     *             Operate exception
     */
    public void updateESPrivileges(long id, Set addEntrySet, Set removeEntrySet)
            throws Exception {
        if (id < 0) {
            return;
        }
        Object lock = sroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized (lock) {
                List addList = new ArrayList();
                if (addEntrySet != null) {
                    addList.addAll(addEntrySet);
                }
                List removeList = new ArrayList();
                if (removeEntrySet != null) {
                    removeList.addAll(removeEntrySet);
                }
                FSConfig.getInstance().getControl().getCustomRoleDAO()
                        .updateESPrivileges(id, addList, removeList);
            }
        } finally {
            sroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CustomRoleCache.refreshESPrivileges(id,
                    FSConfig.getInstance().getControl().getCustomRoleDAO()
                            .getESPrivileges(id));
        } catch (Exception ex) {
            CustomRoleCache.reInitCache();
        }
    }

    /**
     * Return userID to this Custom Role
     * 
     * @param sroleid
     *            sroleid
     * @return Return userID to this Custom Role
     * @throws Exception in dao
     */
    public Set getUsersID(long sroleid) throws Exception {
        Set ids = new HashSet();
        // The DAO returns RelationObject entries, and each entry's User value supplies the id. A
        // null set gives an empty result.
        Set set = getUsers(sroleid, true);
        if (set == null) {
            return ids;
        }
        Iterator it = set.iterator();
        while (it.hasNext()) {
            RelationObject ro = (RelationObject)it.next();
            User user = ((User)ro.getValue(User.class));
            ids.add(new Long(user.getId()));
        }
        return ids;
    }

    /**
     * get users
     *
     * @param sroleid sroleid
     * @param toObj to obj or not
     * @return Set
     * @throws Exception exception
     */
    private Set getUsers(long sroleid, boolean toObj) throws Exception {
        return FSConfig.getInstance().getControl().getCustomRoleDAO().getUserSet(sroleid, toObj);
    }

/**
	 * get users Info return as
	 * [{id:XX,text:XX}]
	 * 
	 * @param sroleid
	 *            sroleid
	 * @return users Info of this Custom Role
	 * @throws Exception
	 *             if has exception
	 */
	public JSONArray getUsersInfo(long sroleid) throws Exception {
		JSONArray ja = new JSONArray();
		// Output has the form [{id, text}], with text taken from the username.
		Set set = getUsers(sroleid, true);
		if (set == null) {
			return ja;
		}
		Iterator it = set.iterator();
		while (it.hasNext()) {
			RelationObject ro = (RelationObject) it.next();
			User user = ((User) ro.getValue(User.class));
			JSONObject jo = new JSONObject();
			jo.put("id", user.getId());
			jo.put("text", user.getUsername());
			ja.put(jo);
		}
		return ja;
	}

    /**
     * Add Users to CustomRole.
     * 
     * @param sroleid
     *            sroleid
     * @param userids
     *            The Users will be added
     * @throws Exception Exception when add failed
     */
    public void addUsers(long sroleid, long[] userids) throws Exception {
        // A negative role id or a null array does nothing. An empty array still calls the DAO,
        // with an empty set.
        if (sroleid < 0 || userids == null) {
            return;
        }
        Set set = new HashSet();
        for (int i = 0; i < userids.length; i++) {
            // Users are built from their ids only, and only the id is passed to the DAO.
            set.add(new User(userids[i]));
        }
        FSConfig.getInstance().getControl().getCustomRoleDAO().addUsers(sroleid, set);
        // The user cache is refreshed only after the database write returns. If the write throws,
        // the cache is left as it was.
        UserCache.refreshAfterAddSRole(userids, sroleid);
    }

    /**
     * Remove Users from CustomRole.
     * 
     * @param sroleid
     *            sroleid
     * @param userids
     *            The Users will be remove
     * @throws Exception
     *             Exception when remove failed
     */
    public void removeUsers(long sroleid, long[] userids) throws Exception {
        if (sroleid < 0 || userids == null) {
            return;
        }
        Set set = new HashSet();
        for (int i = 0; i < userids.length; i++) {
            set.add(new User(userids[i]));
        }
        FSConfig.getInstance().getControl().getCustomRoleDAO().removeUsers(sroleid, set);
        // As in addUsers, the cache is updated only after the database removal has succeeded.
        UserCache.refreshAfterDelSRoleUser(userids, sroleid);
    }


    /**
     * reset
     */
    public void reset() {
        // After a reset, the next getInstance call builds a new controller with its own
        // IDLockCreator.
        instance = null;
    }

}
