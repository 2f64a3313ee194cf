/*
 * Keeps an in-memory map from custom role id to a RoleCacheInfo that holds the role's name and its
 * entry, ES, module, department-and-role, template, data connection and plate privileges, all read
 * from the custom role DAO. The map fills lazily: every lookup implemented here first calls
 * initCache, which loads all roles only while the map is empty, and then reads the entry under
 * that entry's own monitor. Writers can rebuild everything (reInitCache), add a name-only entry
 * (cacheNew) or drop one entry under a per-id lock. The refresh and contain methods hand the
 * shared map to RoleCacheUtils.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleDataConnectionPrivilege;
import com.fr.fs.base.entity.RoleDepAndCRolePrivilege;
import com.fr.fs.base.entity.RoleESPrivilege;
import com.fr.fs.base.entity.RoleEntryPrivilege;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.json.JSONException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 保存角色的权限，包括实体权限，模块权限等。 总是使用角色id作为唯一标示，角色名称是可变的。
 */

public class CustomRoleCache {

	// key 为角色id，value 为对应的 RoleCacheInfo
	private static Map roleMap = new Hashtable(128);

	/**
	 * 取CROLE对应的ID锁创建器
	 */
	private static final IDLockCreator SROLE_ID_LOCK_CREATOR = new IDLockCreator();

	/**
	 * Load failures are swallowed, so the answer comes from whatever the map holds; after a failed
	 * load initCache has cleared it, so the result is false.
	 */
	public static boolean containCache(long sroleid) {
		try {
			initCache();
		} catch (Exception e) {
		}
		return roleMap.containsKey(new Long(sroleid));
	}

	/**
	 * Loads every role only when the map is empty, holding the map's monitor so concurrent first
	 * callers load once; an empty role list leaves the map empty, so the next call queries the DAO
	 * again.
	 */
	public static void initCache() throws Exception {
		synchronized (roleMap) {
			if (roleMap.isEmpty()) {
				try {
					List list = FSConfig.getInstance().getControl()
							.getCustomRoleDAO().findAll();
					if (list != null) {
						int len = list.size();
						for (int i = 0; i < len; i++) {
							cache((CustomRole) list.get(i));
						}
					}
				} catch (Exception e) {
					// Discards the roles cached so far so a later call retries the whole load
					// instead of finding an incomplete but non-empty map.
					roleMap.clear();
					throw e;
				}
			}
		}
	}

	// 注意此处是加了锁再调用的
	private static void cache(CustomRole srole) throws Exception {
		if (srole != null) {
			RoleCacheInfo cache = createSRoleCacheInfo(srole);
			roleMap.put(new Long(srole.getId()), cache);
		}
	}

	// 此处按角色ID加锁后再写入缓存
	public static void cacheNew(CustomRole srole) throws Exception {
		if (srole != null) {
			initCache();
			// The id lock serialises cacheNew and removeCache for the same role id, and
			// releaseIDLock in finally also runs on the early return below.
			Object lock = SROLE_ID_LOCK_CREATOR.getIDLock(srole.getId());
			try {

				synchronized (lock) {
					// An existing entry, such as one just built by initCache with its full
					// privileges, is kept rather than replaced by a bare name-only entry.
					if (roleMap.containsKey(new Long(srole.getId()))) {
						return;
					}
					// A new role gets only its name here; its privilege sets are whatever a fresh
					// RoleCacheInfo holds until a refresh call fills them.
					RoleCacheInfo cache = new RoleCacheInfo();
					cache.name = srole.getRolename();
					roleMap.put(new Long(srole.getId()), cache);
				}
			} finally {
				SROLE_ID_LOCK_CREATOR.releaseIDLock();
			}
		}
	}

	/**
	 * 取CUSTOMROLE NAME
	 */
	public static String getSRoleName(long id) {
		try {
			initCache();
		} catch (Exception e) {
		}
		// Reading the name under the entry's monitor pairs with refreshCustomRoleName, which takes
		// the same monitor when it renames.
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		if (cache != null) {
			synchronized (cache) {
				return cache.name;
			}
		}
		return null;
	}

	// 内部方法，构造自定义角色的缓存信息，包括名称和各类权限，
	// 是必须加了锁再调用的
	private static RoleCacheInfo createSRoleCacheInfo(CustomRole srole)
			throws Exception {
		// Builds the entry through six DAO queries by role id plus the plate privileges; a null
		// set from any query is skipped, while an exception propagates to initCache, which then
		// clears the whole map.
		RoleCacheInfo cache = new RoleCacheInfo();
		cache.name = srole.getRolename();
		// 构造所有的实体权限
		Set epset = FSConfig.getInstance().getControl().getCustomRoleDAO()
				.getEntryPrivileges(srole.getId());
		if (epset != null) {
			Iterator epIt = epset.iterator();
			while (epIt.hasNext()) {
				RoleEntryPrivilege rep = (RoleEntryPrivilege) epIt.next();
				// Entry privileges keep the view, authorized and edit flags, whereas the ES
				// privileges below keep only type and id.
				cache.entryPrivilegeSet.add(EntryTypeAndID.getInstance(rep
						.getType(), rep.getEntryid(), rep.getView(), rep
						.getAuthorized(), rep.getEdit()));
			}
		}

		Set esSet = FSConfig.getInstance().getControl().getCustomRoleDAO()
				.getESPrivileges(srole.getId());
		if (esSet != null) {
			Iterator esIt = esSet.iterator();
			while (esIt.hasNext()) {
				RoleESPrivilege rep = (RoleESPrivilege) esIt.next();
				cache.ESPrivilegeSet.add(EntryTypeAndID.getInstance(rep
						.getType(), rep.getEntryid()));
			}
		}
		// 模块权限缓存
		Set set = FSConfig.getInstance().getControl().getCustomRoleDAO()
				.getModulePrivileges(srole.getId());
		if (set != null) {
			Iterator it = set.iterator();
			while (it.hasNext()) {
				cache.moduleSet.add((RoleModulePrivilege) it.next());
			}
		}

		// 构造所有部门和角色权限
		Set depandcroleset = FSConfig.getInstance().getControl()
				.getCustomRoleDAO().getDepAndCrolePrivileges(srole.getId());
		if (depandcroleset != null) {
			Iterator it = depandcroleset.iterator();
			while (it.hasNext()) {
				cache.depandcrolePrivilegeSet
						.add((RoleDepAndCRolePrivilege) it.next());
			}
		}

		// 构造模板权限

		Set templateSet = FSConfig.getInstance().getControl()
				.getCustomRoleDAO().getTemplatePrivileges(srole.getId());
		if (templateSet != null) {
			Iterator it = templateSet.iterator();
			while (it.hasNext()) {
				cache.templateSet.add((RoleTemplatePrivilege) it.next());
			}
		}

		// 构造数据连接权限
		Set dataConnectionSet = FSConfig.getInstance().getControl()
				.getCustomRoleDAO().getDataConnectionPrivileges(srole.getId());
		if (dataConnectionSet != null) {
			Iterator it = dataConnectionSet.iterator();
			while (it.hasNext()) {
				cache.dataConnectionSet.add((RoleDataConnectionPrivilege) it
						.next());
			}
		}

		// 构造Plate的权限

		cache.addPrivileges4Plates(srole.getId(), false);

		return cache;
	}

	// 重新读取
	public static void reInitCache() throws Exception {
		// Holding the map monitor across clear and reload keeps other initCache callers waiting;
		// the nested synchronized in initCache is re-entrant, and because the map was just cleared
		// it reloads.
		synchronized (roleMap) {
			roleMap.clear();
			initCache();
		}
	}

	public static void clearCache() {
		synchronized (roleMap) {
			roleMap.clear();
		}
	}

	public static void removeCache(long sroleid) {
		// Takes the same per-id lock as cacheNew so a removal and an insertion of one role cannot
		// interleave.
		Object lock = SROLE_ID_LOCK_CREATOR.getIDLock(sroleid);
		try {
			synchronized (lock) {
				roleMap.remove(new Long(sroleid));
			}
		} finally {
			SROLE_ID_LOCK_CREATOR.releaseIDLock();

		}
	}

	/**
	 * 取全部实体权限。toObj 为 true 时返回 EntryTypeAndID 对象，
	 * 否则返回类型与ID直接拼接成的字符串
	 **/
	public static List getAllEntryPrivileges(long id, boolean toObj) {
		try {
			initCache();
		} catch (Exception e) {
		}
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		// A new list is returned, empty when the role is unknown; with toObj false each element is
		// the type and id joined as text, so type 1 with id 25 becomes "125".
		List list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.entryPrivilegeSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					EntryTypeAndID p = (EntryTypeAndID) it.next();
					if (toObj) {
						list.add(EntryTypeAndID.getInstance(p.getType(), p
								.getId(), p.getView(), p.getAuthorized(), p
								.getEdit()));
					} else {
						list.add(p.getType() + "" + p.getId());
					}
				}
			}
		}

		return list;
	}

	/**
	 * 取全部数据连接权限的名称
	 */
	public static List getAllDataConnectionPrivileges(long id) {
		try {

			initCache();
		} catch (Exception e) {
		}
		// The long id is autoboxed to a Long, matching the Long keys the map is filled with.
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(id);
		List list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.dataConnectionSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					RoleDataConnectionPrivilege rdp = (RoleDataConnectionPrivilege) it
							.next();
					list.add(rdp.getName());
				}
			}
		}
		return list;
	}

	/**
	 * 取全部模板权限
	 */
	public static List getAllTemplatePrivileges(long id) {

		try {
			initCache();
		} catch (Exception e) {
		}
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(id);
		List list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.templateSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					RoleTemplatePrivilege rtp = (RoleTemplatePrivilege) it
							.next();
					// The template privilege objects themselves go into the list, so the returned
					// list shares them with the cache.
					list.add(rtp);
				}
			}
		}
		return list;
	}

	/**
	 * 取部门和角色的权限集合
	 */
	public static List getAllDepAndCRolePrivileges(long id, boolean toObj)
			throws JSONException {
		try {
			initCache();
		} catch (Exception e) {
		}
		// With toObj false each element is the privilege type joined with the department-or-role
		// id as text; with toObj true the cached objects themselves are returned.
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));

		ArrayList list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.depandcrolePrivilegeSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {

					RoleDepAndCRolePrivilege rdp = (RoleDepAndCRolePrivilege) it
							.next();
					if (toObj) {
						list.add(rdp);
					} else {
						list.add(rdp.getType() + "" + rdp.getDeporcroleid());
					}
				}
			}
		}

		return list;
	}

	/**
	 * 取全部ES权限
	 */
	public static List getAllESPrivileges(long id, boolean toObj) {
		try {
			initCache();
		} catch (Exception e) {
		}
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		List list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.ESPrivilegeSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					EntryTypeAndID p = (EntryTypeAndID) it.next();
					// The object form is rebuilt from type and id only, the same two fields the ES
					// set was cached with.
					if (toObj) {
						list.add(EntryTypeAndID.getInstance(p.getType(), p
								.getId()));
					} else {
						list.add(p.getType() + "" + p.getId());
					}
				}
			}
		}

		return list;
	}

	/**
	 * 取全部模块权限
	 */
	public static List getAllModulePrivileges(long id) {
		try {
			initCache();
		} catch (Exception e) {
		}
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		List list = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.moduleSet;
				Iterator it = set.iterator();
				while (it.hasNext()) {
					RoleModulePrivilege rmp = (RoleModulePrivilege) it.next();
					// The module privilege objects themselves are added, shared with the cache.
					list.add(rmp);
				}
			}
		}
		return list;
	}

	/**
	 * 取得指定plate模块 的权限
	 */
	public static List getAllPrivilegesWithPlateName(long id, String plateName) {
		try {
			initCache();
		} catch (Exception e) {
		}
		// Three outcomes: an unknown role gives an empty list, a known role with no set for this
		// plate name gives null, otherwise a new list of that set's elements.
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		List ls = new ArrayList();
		if (cache != null) {
			synchronized (cache) {
				Set set = cache.getPlatePrivilege(plateName);
				if (set == null) {
					return null;
				}
				Iterator it = set.iterator();
				while (it.hasNext()) {
					ls.add(it.next());
				}
				return ls;
			}
		} else {
			return ls;
		}
	}

	/**
	 * 刷新角色名称
	 */
	public static void refreshCustomRoleName(long id, String newName) {
		// No initCache call here, so before the first load the rename finds no entry and does
		// nothing.
		RoleCacheInfo cache = (RoleCacheInfo) roleMap.get(new Long(id));
		if (cache != null) {
			synchronized (cache) {
				cache.name = newName;
			}
		}
	}

	/**
	 * Each refresh and contain method below passes the shared map to RoleCacheUtils, which
	 * performs the lookup and update; none of them calls initCache first.
	 */
	public static void refreshModulePrivileges(long id, Set mSet) {
		RoleCacheUtils.refreshModulePrivileges(roleMap, id, mSet);
	}

	/**
	 * Overloads taking roleName give RoleCacheUtils a role name instead of an id.
	 */
	public static void refreshModulePrivileges(String roleName, Set mSet) {
		RoleCacheUtils.refreshModulePrivileges(roleMap, roleName, mSet);
	}

	public static void refreshPrivilegesWithPlateName(long id, Set pSet,
			String plateName) {
		RoleCacheUtils.refreshPlatePrivileges(roleMap, id, pSet, plateName);
	}

	public static void refreshEntryPrivileges(long id, Set eSet) {
		RoleCacheUtils.refreshEntryPrivileges(roleMap, id, eSet);
	}

	public static void refreshEntryPrivileges(String roleName, Set eSet) {
		RoleCacheUtils.refreshEntryPrivileges(roleMap, roleName, eSet);
	}

	public static void refreshTemplatePrivileges(long id, Set tSet) {
		RoleCacheUtils.refreshTemplatePrivileges(roleMap, id, tSet);
	}

	public static void refreshTemplatePrivileges(String roleName, Set tSet) {
		RoleCacheUtils.refreshTemplatePrivileges(roleMap, roleName, tSet);
	}

	public static void refreshDepAndCRolePrivileges(long id, Set dSet) {
		RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, id, dSet);
	}

	public static void refreshDepAndCRolePrivileges(String roleName, Set dSet) {
		RoleCacheUtils.refreshDepAndCRolePrivileges(roleMap, roleName, dSet);
	}

	public static void refreshDataConnectionPrivileges(long id, Set set) {
		RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, id, set);
	}

	public static void refreshDataConnectionPrivileges(String roleName,
			Set set) {
		RoleCacheUtils.refreshDataConnectionPrivileges(roleMap, roleName, set);
	}

	public static void refreshESPrivileges(long id, Set eSet) {
		RoleCacheUtils.refreshESPrivileges(roleMap, id, eSet);
	}

	public static boolean containModulePrivilege(long roleid, long moduleid) {
		return RoleCacheUtils.containModulePrivilege(roleMap, roleid, moduleid);
	}

	public static boolean containPlatePrivilege(long roleid, long plateOBId,
			String plateName) {
		return RoleCacheUtils.containPlatePrivilege(roleMap, roleid, plateOBId,
				plateName);
	}

	public static boolean containEntryPrivilege(long roleid, int type,
			long entryid) {
		return RoleCacheUtils.containEntryPrivilege(roleMap, roleid, type,
				entryid);
	}

	/**
	 * Passes the old and new entry ids for the given entry type so RoleCacheUtils can update the
	 * role's entry privileges.
	 */
	public static void refreshEntryPrivileges(long id, int entryType,
			long oldEntryID, long newEntryID) {
		RoleCacheUtils.refreshEntryPrivileges(roleMap, id, entryType,
				oldEntryID, newEntryID);
	}
}
