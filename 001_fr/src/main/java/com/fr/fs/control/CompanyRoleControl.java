/*
 * Manages company roles, each a pairing of a department and a post, together with the privilege
 * lists attached to each role. Reads come from the company role DAO or from CompanyRoleCache, and
 * results are often turned into JSON with department and post display names added. Writes go to
 * the DAO first, under a lock held per role id, and the matching cache entry is then reloaded from
 * the DAO; if that reload fails, the whole cache is rebuilt. The ids of the special "all
 * departments" and "all posts" records are looked up lazily and kept in two fields, and lookups
 * and filters throughout depend on them.
 */
package com.fr.fs.control;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.RoleCheckUtils;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.cache.IDLockCreator;
import com.fr.fs.cache.UserCache;
import com.fr.fs.control.dao.DepartmentDAO;
import com.fr.fs.control.dao.PostDAO;
import com.fr.fs.web.FSConstants;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CompanyRoleControl {
	
	/**
	 * Single shared instance, created on first getInstance call and cleared by reset.
	 */
	private static CompanyRoleControl jc = null;
	
	/**
	 * Hands out one lock object per role id, so writes to the same role run one at a time while
	 * writes to different roles can overlap. Every getIDLock call is paired with releaseIDLock in
	 * a finally block.
	 */
	private final IDLockCreator jroleDaoIDLockCreator = new IDLockCreator();
	
	/**
	 * Cached id of the "all departments" record. A value of 0 or more is the resolved id. -1 means
	 * lookups have failed for good. Values below -1 mean lookups may still be retried; -5 is the
	 * unresolved start value.
	 */
	private long DEPARTMENT_ALL = -5;
	/**
	 * Cached id of the "all posts" record, following the same states as DEPARTMENT_ALL.
	 */
	private long POST_ALL = -5;
	
	/**
	 * Synchronized, so two threads racing on the first call cannot each create an instance.
	 */
	public static synchronized CompanyRoleControl getInstance() {
		if(jc == null) {
			jc = new CompanyRoleControl();
		}
		return jc;
	}

	/**
	 * Resolved ids are returned without taking the lock. An exhausted state throws at once,
	 * without a lookup.
	 */
	public long getDepartmentAllID() {
		if(DEPARTMENT_ALL == -1) {
			throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
		} else if(DEPARTMENT_ALL >= 0) {
			return DEPARTMENT_ALL;
		} else {
			// Locks on the constant name object, so only one thread runs the lookup. The value is
			// re-checked inside the lock because another thread may have resolved it while this
			// one waited.
			synchronized(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME) {
				if(DEPARTMENT_ALL < -1) {
					try {
						DepartmentDAO dDao = FSConfig.getInstance().getControl().getDepartmentDAO();
						// The record is found by its constant name under parent id -2. A missing
						// record and a thrown exception both leave the field negative.
						Department d = dDao.findByNameAndPid(FSConstants.COMPANYROLE.DEPARTMENT_ALL_NAME, -2);
						long id = -1;
						if(d != null)
							id = d.getId();
						if(id < 0) {
							FRContext.getLogger().error("Can not find no-check-department!");
						} else {
							DEPARTMENT_ALL = id;
						}
					} catch(Exception e ) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
					// Each failure moves the counter one step toward -1 and throws. Starting at
					// -5, the failures go -4, -3, -2, -1, so at most four lookups are tried. After
					// that, every call throws at the first check.
					if(DEPARTMENT_ALL < 0) {
						DEPARTMENT_ALL++;
						throw new RuntimeException("[DEPARTMENT_ALL_ID] inited failed!");
					}
				}
				return DEPARTMENT_ALL;
			}
			
		}
	}
	
	/**
	 * Same lazy, retry-limited resolution as getDepartmentAllID, but the post is found by its
	 * constant name alone, with no parent id.
	 */
	public long getPostAllID() {
		if(POST_ALL == -1) {
			throw new RuntimeException("[POST_ALL] inited failed!");
		} else if(POST_ALL >= 0) {
			return POST_ALL;
		} else {
			synchronized(FSConstants.COMPANYROLE.POST_ALL_NAME) {
				if(POST_ALL < -1) {
					try {
						PostDAO pDao = FSConfig.getInstance().getControl().getPostDAO();
						Post p = pDao.findByPostName(FSConstants.COMPANYROLE.POST_ALL_NAME);
						long id = -1;
						if(p != null)
							id = p.getId();
						if(id < 0) {
							FRContext.getLogger().error("Can not find no-check-post!");
						} else {
							POST_ALL = id;
						}
					} catch(Exception e ) {
						FRContext.getLogger().error(e.getMessage(), e);
					}
					// The failure counter works as it does for departments: from -5, four failed
					// lookups reach -1, and from then on every call throws.
					if(POST_ALL < 0) {
						POST_ALL++;
						throw new RuntimeException("[POST_ALL] inited failed!");
					}
				}
				return POST_ALL;
			}
			
		}
	}
	
	/**
	 * Straight DAO read, with no cache involved. Entries are cast to CompanyRole by the callers
	 * below.
	 */
	public List getAllCompanyRole() throws Exception {
		return FSConfig.getInstance().getControl().getCompanyRoleDAO().findAll();
	}
	
	public List getAllCustomRole() throws Exception {
		return FSConfig.getInstance().getControl().getCustomRoleDAO().findAll();
	}
	
	/**
	 * Builds one display string per role for the designer. Company roles come first, then custom
	 * roles, so index i in the result matches index i in the combined list.
	 */
	public String[] getAllCompanyRole4Desinger() throws Exception {
		List list = getAllCompanyRole();
		// Custom roles are appended to the list returned for company roles, and any element that
		// is not a CompanyRole is cast to CustomRole.
		list.addAll(getAllCustomRole());
		int len = list.size();
		String[] allRoleArray = new String[len];
		for(int i=0; i<len; i++){
			Object o=list.get(i);
			if(o instanceof CompanyRole){
				CompanyRole jrole = (CompanyRole)o;
				String dName = DepartmentControl.getInstance().getDepartmentShowName(jrole.getDepartmentId(), ",");
				String pName = PostControl.getInstance().getPostName(jrole.getPostId());
				// The label is the department display name, joined with ",", followed directly by
				// the post name with no separator. A null part would appear in the string as
				// "null".
				allRoleArray[i] = dName + pName;
			}else {
				CustomRole jrole = (CustomRole)o;
				allRoleArray[i]=jrole.getRolename();
			}
		}
		return allRoleArray;
	}
	
	
	/**
	 * Unlike getAllCompanyRoleInfo, this also lists roles that use the "all departments" or "all
	 * posts" record. A null DAO list gives an empty array.
	 */
	public JSONArray getAllCompanyRoleInfoWithDepAll() throws Exception  {
		JSONArray ja = new JSONArray();
		List list = getAllCompanyRole();
		if(list == null) {
			
		} else {
			int len = list.size();
			for(int i=0; i<len; i++) {
				CompanyRole jrole = (CompanyRole)list.get(i);
				JSONObject jo = jrole.createJSONConfig();
				String dName = DepartmentControl.getInstance().getDepartmentShowName(jrole.getDepartmentId(), ",");
				String pName = PostControl.getInstance().getPostName(jrole.getPostId());
				// A role is dropped from the output when either its department or its post name
				// cannot be resolved.
				if(dName == null || pName == null) {
					
				} else {
					jo.put("departmentname", dName);
					jo.put("postname", pName);
					ja.put(jo);
				}
			}
		}
		return ja;
	}
	
	/**
	 * JSON list of ordinary company roles, each carrying departmentname and postname. Roles tied
	 * to either "all" record are left out.
	 */
	public JSONArray getAllCompanyRoleInfo() throws Exception  {
		JSONArray ja = new JSONArray();
		List list = getAllCompanyRole();
		if(list == null) {
			
		} else {
			int len = list.size();
			for(int i=0; i<len; i++) {
				CompanyRole jrole = (CompanyRole)list.get(i);
				// Both special ids are resolved here, so this throws a RuntimeException while
				// either one cannot be found.
				if(jrole.getDepartmentId() == CompanyRoleControl.getInstance().getDepartmentAllID()
						|| jrole.getPostId() == CompanyRoleControl.getInstance().getPostAllID()) {
					continue;
				}
				JSONObject jo = jrole.createJSONConfig();
				String dName = DepartmentControl.getInstance().getDepartmentShowName(jrole.getDepartmentId(), ",");
				String pName = PostControl.getInstance().getPostName(jrole.getPostId());
				if(dName == null || pName == null) {
					
				} else {
					jo.put("departmentname", dName);
					jo.put("postname", pName);
					ja.put(jo);
				}
			}
		}
		return ja;
	}
	
	/**
	 * For an ordinary department and post, this returns every role that applies by inheritance. If
	 * either id is an "all" id, only the exact pair is looked up. Any other case, such as a
	 * negative id, returns null.
	 */
	public List<CompanyRole> getJRole(long departmentId, long postId) throws Exception {
		if(postId >= 0 && postId != getPostAllID()
				&& departmentId >= 0 && departmentId != getDepartmentAllID()) {
			List<CompanyRole> list = new ArrayList<CompanyRole>();
			// The department's id path is extended with the "all departments" id. For example, a
			// path of [1, 4, 9] with "all" id 3 gives dids [1, 4, 9, 3]. A null path gives just
			// [3].
			Long[] dpaths = DepartmentControl.getInstance().getDepartmentIDPath(departmentId);
			Long[] dids;
			if(dpaths == null) {
				dids = new Long[1];
			} else {
				dids = new Long[dpaths.length + 1];
				for(int i=0; i<dpaths.length; i++) {
					dids[i] = dpaths[i];
				}
			}
			dids[dids.length - 1] = new Long(getDepartmentAllID());
			
			// The first query matches the requested post against every department in dids.
			List<CompanyRole> roles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(postId), dids);
			if(roles != null) {
				list.addAll(roles);
			}
			// The second query matches the "all posts" record against the same departments. Its
			// results are added after those for the requested post.
			roles = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(new Long(getPostAllID()), dids);
			if(roles != null) {
				list.addAll(roles);
			}

			return list;
		} else if(postId == getInstance().getPostAllID() || departmentId == getInstance().getDepartmentAllID()){
			Long[] departmentIds = new Long[1];
			departmentIds[0] = departmentId;
			return FSConfig.getInstance().getControl().getCompanyRoleDAO().findByPostAndDepartment(postId, departmentIds);
		} else {
			return null;
		}	
	}
	
	/**
	 * Negative ids return null without a DAO call.
	 */
	public CompanyRole getJRole(long jroleid) throws Exception {
		if(jroleid < 0) {
			return null;
		} 
		return FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(jroleid);
	}
	
	/**
	 * Returns the role id, or -1 if a new role could not be saved.
	 */
	public long addCompanyRole4WithPlateName(CompanyRole companyRole, Set roleSet, String plateName) throws Exception {
		long resultId = -1;
		// A role with a positive id is treated as already stored and is not saved again. Otherwise
		// addCompanyRole resets its id and inserts it.
		if(companyRole.getId() > 0 || addCompanyRole(companyRole)) {
		    resultId = companyRole.getId();
			if(roleSet !=null){
	          // The set is copied into a Long array, so every element must be a Long or the copy
	          // fails. Passing null as the removal list makes this an add-only update.
	          List list = Arrays.asList(roleSet.toArray(new Long[roleSet.size()]));
	          FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(companyRole.getId(), list, null, plateName);
	          // The cache is reloaded from the DAO for this role and plate name. If that fails,
	          // the whole role cache is rebuilt, but the returned id does not change.
	          try {
	                CompanyRoleCache.refreshPrivilegesWithPlateName(companyRole.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(companyRole.getId(), plateName), plateName);
	            } catch(Exception e) {
	                FRContext.getLogger().error(e.getMessage(), e);
	                CompanyRoleCache.reinitCache();
	            }
	       }		
		} 
		return resultId;
	}
	
	/**
	 * Inserts a new role and then stores each non-null privilege set. Each set is written and
	 * cached before the next one starts. Returns the new id, or -1 if the insert failed and no
	 * privileges were written.
	 */
	public long addCompanyRole(CompanyRole jrole, Set modules, Set entrys, Set depandcroles) throws Exception {
		// Forces an insert even if the caller passed a role that already has an id.
		jrole.setId(-1);
		if(addCompanyRole(jrole)) {
			if(modules != null) {
			    // The array types fix what each set may hold: RoleModulePrivilege here,
			    // EntryTypeAndID for entries, and Long for department and role privileges.
			    List list = Arrays.asList(modules.toArray(new RoleModulePrivilege[modules.size()]));
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(jrole.getId(), list, null);
				try {
					CompanyRoleCache.refreshModulePrivileges(jrole.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(jrole.getId()));
				} catch(Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					CompanyRoleCache.reinitCache();
				}
			}
			
			if(entrys != null) {
				List list = Arrays.asList(entrys.toArray(new EntryTypeAndID[entrys.size()]));
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(jrole.getId(), list, null);
				try {
					CompanyRoleCache.refreshEntryPrivileges(jrole.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(jrole.getId()));
				} catch(Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					CompanyRoleCache.reinitCache();
				}
			}
			
			if(depandcroles != null) {
				List list = Arrays.asList(depandcroles.toArray(new Long[depandcroles.size()]));
				FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(jrole.getId(), list, null);
				try {
					CompanyRoleCache.refreshDepAndCrolePrivileges(jrole.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(jrole.getId()));
				} catch(Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
					CompanyRoleCache.reinitCache();
				}
			}
			
			return jrole.getId();
		} else {
			return -1;
		}
	}
	
	/**
	 * Returns false for null or when the save did not assign an id. A failure to update the cache
	 * still returns true, because the DAO row exists and the cache is rebuilt instead.
	 */
	public boolean addCompanyRole(CompanyRole jrole) throws Exception {
		if(jrole == null)
			return false;
		// With the id reset to -1, save is expected to insert and write the new id back into the
		// object, and that id is checked next.
		jrole.setId(-1);
		FSConfig.getInstance().getControl().getCompanyRoleDAO().save(jrole);;
		
		if(jrole.getId() >= 0) {
			try {
				CompanyRoleCache.cacheNew(jrole);
			} catch(Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				CompanyRoleCache.reinitCache();
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Negative ids return false. The DAO delete runs under the role's lock, and the user cache is
	 * updated only after the lock is released.
	 */
	public boolean deleteCompanyRole(long roleid) throws Exception {
	    if(roleid < 0) {
			return false;
		}
	    boolean flag = false;
	    Object lock = jroleDaoIDLockCreator.getIDLock(roleid);
        try {
            synchronized(lock) {
                flag = FSConfig.getInstance().getControl().getCompanyRoleDAO().deleteByID(roleid);
            }
        } finally {
            // Runs even when the delete throws, so the per-id lock entry is always released.
            jroleDaoIDLockCreator.releaseIDLock();
        }

	    // When the delete succeeded, users of the deleted role are refreshed. If that refresh
	    // fails, the entire user cache is dropped rather than left stale.
	    if(flag) {
			try {
				UserCache.refreshAfterDeleteCompanyRole(roleid);
			} catch(Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				UserCache.removeAllCache();
			}
		}

	    return flag;
	}
	
	/**
	 * Points an existing role at another department and post. Returns false for a negative role id
	 * or when the DAO reports no update.
	 */
	public boolean updateDepartmentAndPost(long jroleid, long departmentid, long postid) throws Exception {
	    if(jroleid < 0) {
			return false;
		}
	    boolean flag = false;
	    CompanyRole role = null;
        Object lock = jroleDaoIDLockCreator.getIDLock(jroleid);
        try {
            synchronized(lock) {
                // The department and post are passed as objects built from their ids alone.
                flag = FSConfig.getInstance().getControl().getCompanyRoleDAO().update(jroleid, new Department(departmentid), new Post(postid));
                if(flag){
                    // The role is re-read inside the same lock, so the user cache is refreshed
                    // with the exact state this call wrote.
                    role = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByID(jroleid);
                }
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }

	    if(flag) {
			try {
				UserCache.refreshAfterUpdateJRole(role);
			} catch(Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				UserCache.removeAllCache();
			}
		}

	    return flag;
	}
	
	/**
	 * Reads from the cache with the flag set to true. The ES and department/role readers below
	 * pass false.
	 */
	public List getAllEntryPrivileges(long id) {
		return CompanyRoleCache.getAllEntryPrivileges(id, true);
	}
	
	/**
	 * Entries that fail to convert to JSON are logged and skipped, so the result can be shorter
	 * than the cached list.
	 */
	public List getAllEntryPrivilegesJO(long id) {
		List result = new ArrayList();
		List entryPrivileges = getAllEntryPrivileges(id);
		int len = entryPrivileges.size();
		for(int i=0; i<len; i++) {
			try {
				result.add(((EntryTypeAndID)entryPrivileges.get(i)).toJSONObject());
			} catch (JSONException e) {
				FRLogger.getLogger().error(e.getMessage());
			}
		}
		return result;
	}
    
    /**
     * Cache-only read of the role's ES privileges.
     */
    public List getAllESPrivileges(long id) {
        return CompanyRoleCache.getAllESPrivileges(id, false);
    }

	/**
	 * Each cached module privilege is converted to JSON in order, with no skipping.
	 */
	public List getAllModulePrivilegesJO(long id) {
		List result = new ArrayList();
		List modulePrivileges = getAllModulePrivileges(id);
		int len = modulePrivileges.size();
		for(int i=0; i<len; i++) {
			result.add(((RoleModulePrivilege)modulePrivileges.get(i)).toJSONObject());
		}
		return result;
	}
	
	/**
	 * Template privileges are converted to JSON in order, like module privileges.
	 */
	public List getAllTemplatePrivilegesJO(long id) {
		List result = new ArrayList();
		List templatePrivileges = getAllTemplatePrivileges(id);
		int len = templatePrivileges.size();
		for(int i=0; i<len; i++) {
			result.add(((RoleTemplatePrivilege)templatePrivileges.get(i)).toJSONObject());
		}
		return result;
	}
	
	public List getAllModulePrivileges(long id) {
		return CompanyRoleCache.getAllModulePrivileges(id);
	}

	/**
	 * Cache read with the flag false. getAllDepAndCRoleInfo reads the same list with true.
	 */
	public List getAllDepAndCRolePrivileges(long id) {
		return CompanyRoleCache.getAllDepAndCRolePrivileges(id, false);
	}
	
	public List getAllTemplatePrivileges(long id) {
		return CompanyRoleCache.getAllTemplatePrivileges(id);
	}
	
	public List getAllDataConnectionPrivileges(long id) {  
		return CompanyRoleCache.getAllDataConnectionPrivileges(id);
	}
	
	/**
	 * Expands the role's department and role privileges into role JSON. Type 1 adds a single
	 * company role and type 2 a single custom role. Type -1 adds every ordinary company role and
	 * type -2 every custom role. Other types add nothing, and a role reached two ways appears
	 * twice.
	 */
	public JSONArray getAllDepAndCRoleInfo(long id) throws Exception {
		JSONArray ja = new JSONArray();
		List list = CompanyRoleCache.getAllDepAndCRolePrivileges(id, true);
		int len = list.size();
		for(int i=0; i<len; i++){
			RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege)list.get(i);
			// If getJRole returns null for this id, companyRole is null and the next line throws.
			if(rdp.getType() == 1) {
				CompanyRole companyRole = CompanyRoleControl.getInstance().getJRole(rdp.getRoleid());
				JSONObject jo = companyRole.createJSONConfig();
				String dName = DepartmentControl.getInstance().getDepartmentShowName(companyRole.getDepartmentId(), ",");
				String pName = PostControl.getInstance().getPostName(companyRole.getPostId());
				if(dName == null || pName == null) {
					
				} else {
					jo.put("departmentname", dName);
					jo.put("postname", pName);
					ja.put(jo);
				}
			} else if(rdp.getType() == 2) {
				CustomRole customRole = CustomRoleControl.getInstance().getCustomRole(rdp.getRoleid());
				ja.put(customRole.createJSONConfig());
			} else if(rdp.getType() == -1){
				JSONArray allcompanyja = CompanyRoleControl.getInstance().getAllCompanyRoleInfo();
				int allCompanyLen = allcompanyja.length();
				for(int j=0; j < allCompanyLen; j++) {
					ja.put(allcompanyja.get(j));
				}
			} else if(rdp.getType() == -2){
				JSONArray allcustomja = CustomRoleControl.getInstance().getAllCustomRoleInfo();
				int allCustomLen = allcustomja.length();
				for(int j=0; j < allCustomLen; j++) {
					ja.put(allcustomja.get(j));
				}
			}
		}
		return ja;
	}

	/**
	 * Pattern shared by the update methods below: a negative id does nothing, null sets become
	 * empty lists, and the DAO applies the additions and removals under the role's lock. After
	 * that, the cache is reloaded from the DAO outside the lock.
	 */
	public void updateModulePrivileges(long id, Set addModuleSet, Set removeModuleSet) throws Exception {
		if(id < 0) {
			return;
		} 
		Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
            	List addList = new ArrayList();
            	// The sets are copied into new lists, so a null set means "nothing to add" or
            	// "nothing to remove".
            	if(addModuleSet != null) {
            		addList.addAll(addModuleSet);
            	}
            	List removeList = new ArrayList(); 
            	if(removeModuleSet != null) {
            		removeList.addAll(removeModuleSet);
            	}
        	
            	FSConfig.getInstance().getControl().getCompanyRoleDAO().updateModulePrivileges(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
		// The cache is refilled from what the DAO now holds, not from the input sets, so it
		// matches the stored state. If the refill fails, the whole cache is rebuilt.
		try {
			CompanyRoleCache.refreshModulePrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(id));
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CompanyRoleCache.reinitCache();
		}
	}
	
	/**
	 * Same add and remove flow as updateModulePrivileges, applied to template privileges.
	 */
	public void updateTemplatePrivileges(long id, Set addTemplateSet, Set removeTemplateSet) throws Exception {
		if(id < 0) {
			return;
		} 
		Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
            	List addList = new ArrayList();
            	if(addTemplateSet != null) {
            		addList.addAll(addTemplateSet);
            	}
            	List removeList = new ArrayList();
            	if(removeTemplateSet != null) {
            		removeList.addAll(removeTemplateSet);
            	}
            	FSConfig.getInstance().getControl().getCompanyRoleDAO().updateTemplatePrivileges(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
		try {
			CompanyRoleCache.refreshTemplatePrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getTemplatePrivileges(id));
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			CompanyRoleCache.reinitCache();
		}
	}
	
    /**
     * Plate-scoped privileges are written and reloaded per plate name, using the same locking as
     * the other update methods.
     */
    public void updatePrivilegesWithPlateName(long id, Set addSet, Set removeSet, String plateName) throws Exception {
        // Ids are screened with RoleCheckUtils.isNotNormalID rather than the id < 0 test used by
        // the other update methods.
        if(RoleCheckUtils.isNotNormalID(id)) {
            return;
        } 
        Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
                List addList = new ArrayList();
                if(addSet != null) {
                    addList.addAll(addSet);
                }
                List removeList = new ArrayList();
                if(removeSet != null) {
                    removeList.addAll(removeSet);
                }
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updatePlatePrivileges(id, addList, removeList, plateName);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CompanyRoleCache.refreshPrivilegesWithPlateName(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getPrivilegesWithPlateName(id, plateName), plateName);
        } catch(Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            CompanyRoleCache.reinitCache();
        }
    }

	/**
	 * Same flow for entry privileges, except that a failed cache refresh rebuilds the cache
	 * without logging the error.
	 */
	public void updateEntryPrivileges(long id, Set addEntrySet, Set removeEntrySet) throws Exception {
		if(id < 0) {
			return;
		} 
		Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
            	List addList = new ArrayList();
            	if(addEntrySet != null) {
            		addList.addAll(addEntrySet);
            	}
            	List removeList = new ArrayList();
            	if(removeEntrySet != null) {
            		removeList.addAll(removeEntrySet);
            	}
            	FSConfig.getInstance().getControl().getCompanyRoleDAO().updateEntryPrivileges(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
		try {
			CompanyRoleCache.refreshEntryPrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getEntryPrivileges(id));
		} catch(Exception e) {
			CompanyRoleCache.reinitCache();
		}
	}
	
	/**
	 * Same flow for department and role privileges. A failed cache refresh rebuilds the cache
	 * without logging.
	 */
	public void updateDepAndCRolePrivileges(long id, Set addDepAndCRoleSet, Set removeDepAndCRoleSet) throws Exception {
		if(id < 0) {
			return;
		} 
		Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
            	List addList = new ArrayList();
            	if(addDepAndCRoleSet != null) {
            		addList.addAll(addDepAndCRoleSet);
            	}
            	List removeList = new ArrayList();
            	if(removeDepAndCRoleSet != null) {
            		removeList.addAll(removeDepAndCRoleSet);
            	}
            	FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDepAndCrolePrivilege(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
		
		try {
			CompanyRoleCache.refreshDepAndCrolePrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getDepAndCrolePrivileges(id));
		} catch(Exception e) {
			CompanyRoleCache.reinitCache();
		}
	}
	
	/**
	 * Same flow for data connection privileges. A failed cache refresh rebuilds the cache without
	 * logging.
	 */
	public void updateDataConnectionPrivileges(long id, Set addSet, Set removeSet) throws Exception {
		if(id < 0) {
			return;
		} 
		Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
            	List addList = new ArrayList();
            	if(addSet != null) {
            		addList.addAll(addSet);
            	}
            	List removeList = new ArrayList();
            	if(removeSet != null) {
            		removeList.addAll(removeSet);
            	}
            	FSConfig.getInstance().getControl().getCompanyRoleDAO().updateDataConnectionPrivileges(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
		

		try {
			CompanyRoleCache.refreshDataConnectionPrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getDataConnectionPrivileges(id));
		} catch(Exception e) {
			CompanyRoleCache.reinitCache();
		}
	}
    
    /**
     * Same flow for ES privileges. A failed cache refresh rebuilds the cache without logging.
     */
    public void updateESPrivileges(long id, Set addEntrySet, Set removeEntrySet) throws Exception {
        if(id < 0) {
            return;
        } 
        Object lock = jroleDaoIDLockCreator.getIDLock(id);
        try {
            synchronized(lock) {
                List addList = new ArrayList();
                if(addEntrySet != null) {
                    addList.addAll(addEntrySet);
                }
                List removeList = new ArrayList();
                if(removeEntrySet != null) {
                    removeList.addAll(removeEntrySet);
                }
                FSConfig.getInstance().getControl().getCompanyRoleDAO().updateESPrivileges(id, addList, removeList);
            }
        } finally {
            jroleDaoIDLockCreator.releaseIDLock();
        }
        try {
            CompanyRoleCache.refreshESPrivileges(id, FSConfig.getInstance().getControl().getCompanyRoleDAO().getESPrivileges(id));
        } catch(Exception e) {
            CompanyRoleCache.reinitCache();
        }
    }
	
	/**
	 * Returns null for an unknown or negative role id. Otherwise it returns the users who hold the
	 * role's exact department and post pair.
	 */
	public Set getUsersID(long jroleid) throws Exception {
		CompanyRole jr = getJRole(jroleid);
		if(jr == null) {
			return null;
		} 
		return UserControl.getInstance().getDepartPostUsers(jr.getDepartmentId(), jr.getPostId());
	}
	
	/**
	 * Checks every company role in turn, loading each role and its user set, and keeps the roles
	 * whose users include userid. The cost grows with the number of roles.
	 */
	public Set<CompanyRole> getCompanyRoleSet(long userid) throws Exception {
		Set<CompanyRole> resultSet = new HashSet<CompanyRole>();
		List allCompanyRole = getAllCompanyRole();
		int len = allCompanyRole.size();
		for(int i=0; i<len; i++) {
			CompanyRole companyRole = (CompanyRole)allCompanyRole.get(i);
			// The user id is boxed to Long so that contains compares it against the set's Long
			// elements.
			if(getUsersID(companyRole.getId()).contains(new Long(userid))) {
				resultSet.add(companyRole);
			} 
		} 
		return resultSet;
	}
	
	/**
	 * Drops the shared instance, so the next getInstance builds a new one with both special ids
	 * unresolved again.
	 */
	public void reset() {
		jc = null;
	}
}
