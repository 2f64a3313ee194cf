/*
 * Mirrors the department table as an in-memory tree: listMap maps each department id to a
 * DepartmentTreeNode, and a synthetic root with id -1 and parent -2 sits above departments whose
 * parent id is -1. initCacheTree fills the map lazily under its monitor and links each node to its
 * parent node; lookups call it first, while cache, cacheNewName and removeCache change single
 * nodes under a per-id lock. reInit and clearCache replace the root and empty the map, so the next
 * initCacheTree call rebuilds the tree from the DAO.
 */
package com.fr.fs.cache;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Department;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.stable.DeathCycleException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 部门树缓存，最顶层的部门ID为-1
 */

public class DepartmentCache {
	/**
	 * Replaced by reInit and clearCache, so a root taken from getRootNode before a reset is not
	 * the one the map holds after the next load.
	 */
	private static DepartmentTreeNode root;
	// 部门ID到部门树节点的映射
	private static Map listMap = new Hashtable();
	// 取部门ID对应的ID锁创建器
	private static final IDLockCreator DIDLOCKCREATER = new IDLockCreator();

	static {
		Department de = new Department();
		de.setName("root");
		de.setId(-1L);
		de.setPid(-2L);
		root = new DepartmentTreeNode(de);
	}

	public static void initCacheTree() {
		synchronized (listMap) {
			if (listMap.isEmpty()) {
				try {
					// The root is put in first so that departments whose pid is -1 find it as
					// their parent in the linking pass.
					listMap.put(new Long(-1L), root);
					List list = FSConfig.getInstance().getControl()
							.getDepartmentDAO().findAll();
					int len = list.size();
					for (int i = 0; i < len; i++) {
						Department de = (Department) list.get(i);
						listMap.put(new Long(de.getId()),
								new DepartmentTreeNode(de));
					}
					Set set = listMap.entrySet();// 将每个节点挂到其父节点下
					Iterator it = set.iterator();
					List checkList = new ArrayList();
					while (it.hasNext()) {

						DepartmentTreeNode node = (DepartmentTreeNode) ((Map.Entry) it
								.next()).getValue();
						// A node whose parent id has no node in the map stays unattached and is
						// only collected in checkList.
						DepartmentTreeNode pnode = (DepartmentTreeNode) listMap
								.get(new Long(node.getDepartment().getPid()));
						if (pnode != null) {
							pnode.addNode(node.getDepartment().getId(), node);
						} else {
							checkList.add(node.getDepartment());
						}
					}
					
				} catch (Exception e) {
					// A failed load is logged and the map cleared, so callers get no exception and
					// the next call retries.
					FRLogger.getLogger().info(e.getMessage());
					listMap.clear();
				}
			}
		}

	}

	// 当重启组织的时机，清空并重建缓存列表：
	public static void reInit() {
		synchronized (listMap) {
			Department de = new Department();
			de.setName("root");
			de.setId(-1L);
			de.setPid(-2L);
			// A fresh root is needed because the old one still holds the previous children;
			// initCacheTree then runs re-entrantly under the same monitor and reloads, since the
			// map was just cleared.
			root = new DepartmentTreeNode(de);
			listMap.clear();
			try {
				initCacheTree();
			} catch (Exception e) {
				FRLogger.getLogger().info(e.getMessage());
			}
		}

	}

	// 清空缓存并重置根节点
	public static void clearCache() throws Exception {
		synchronized (listMap) {
			Department de = new Department();
			de.setName("root");
			de.setId(-1L);
			de.setPid(-2L);
			root = new DepartmentTreeNode(de);
			// With the map empty, the next lookup that calls initCacheTree reloads everything.
			listMap.clear();

		}
	}

	public static void cache(Department ment) {

		// Negative ids, including the root's -1, are ignored; without an initCacheTree call or a
		// cached parent the department is not added, so a child cached before its parent is
		// dropped.
		if ((ment != null) && ment.getId() >= 0) {
			Object lock = DIDLOCKCREATER.getIDLock(ment.getId());
			try {
				synchronized (lock) {
					if (listMap.containsKey(new Long(ment.getId()))) {
						return;
					}
					DepartmentTreeNode pnode = (DepartmentTreeNode) listMap
							.get(new Long(ment.getPid()));

					if (pnode != null) {
						DepartmentTreeNode node = new DepartmentTreeNode(ment);
						pnode.addNode(ment.getId(), node);
						listMap.put(new Long(ment.getId()), node);
					}
				}
			} finally {
				DIDLOCKCREATER.releaseIDLock();
			}
		}
	}

	/*
	 * 仅仅修改缓存中的部门名称
	 */
	public static void cacheNewName(long did, String newName) {
		if (did < 0) {
			return;
		}
		Object lock = DIDLOCKCREATER.getIDLock(did);
		try {
			synchronized (lock) {
				DepartmentTreeNode node = (DepartmentTreeNode) listMap
						.get(did);
				if (node != null) {
					// Renames the cached Department in place; getDepartment hands out clones, so
					// copies taken earlier keep the old name.
					node.getDepartment().setName(newName);
				}
			}
		} finally {
			DIDLOCKCREATER.releaseIDLock();
		}
	}

	/**
	 * 返回根节点
	 */
	public static DepartmentTreeNode getRootNode() {
		return root;
	}

	/**
	 * 从缓存中获取Department的副本
	 */
	public static Department getDepartment(long id) {
		initCacheTree();
		DepartmentTreeNode node = (DepartmentTreeNode) listMap.get(id);
		if (node != null) {
			try {
				// A clone is returned so callers cannot change the cached department; if cloning
				// is unsupported the result is null.
				return (Department) node.getDepartment().clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 获取指定父部门下所有子部门的id
	 */
	public static Long[] getDpidsByPid(long pid) {
		initCacheTree();
		DepartmentTreeNode node = (DepartmentTreeNode) listMap.get(pid);
		if (node != null) {
			// An unknown parent id gives an empty array rather than null.
			return node.getNodeIDs();
		} else {

			return new Long[0];
		}
	}

	public static Department getDepartmentByNameAndPid(String dpname, long pid) {

		initCacheTree();
		// The first child of pid whose name matches by ComparatorUtils.equals is returned as
		// node.getDepartment(), without the clone that getDepartment applies.
		Long[] dplist = getDpidsByPid(pid);

		if (dplist != null) {
			int len = dplist.length;
			for (int i = 0; i < len; i++) {
				DepartmentTreeNode dpnode = (DepartmentTreeNode) listMap
						.get(dplist[i]);
				if (dpnode == null) {
					continue;
				}
				Department dp = dpnode.getDepartment();
				if (ComparatorUtils.equals(dp.getName(), dpname)) {
					return dp;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * 取部门的显示名称
	 */
	public static String getShowDepartmentName(long id, String prefix) {
		// Negative ids, including the root's -1, return null without loading the cache.
		if (id < 0) {
			return null;
		}
		initCacheTree();
		DepartmentTreeNode node = (DepartmentTreeNode) listMap.get(id);
		if (node != null) {
			return node.getShowName(prefix);
		} else {
			return null;
		}
	}

	/**
	 * 获得部门的路径
	 */
	public static Long[] getDepartmentPath(long id) {
		if (id < 0) {
			return null;
		}
		initCacheTree();
		DepartmentTreeNode node = (DepartmentTreeNode) listMap.get(id);
		if (node != null) {
			return node.getPath();
		} else {
			return null;
		}
	}

	// 从缓存中移除部门及其子部门，并删除数据库中的记录
	public static boolean removeCache(long id) throws Exception {
		// Removes the department and all its descendants from the map and deletes each through the
		// DAO; the result is the DAO result for this id only.
		return removeCache(id, new ArrayList());
	}

	// list 记录已处理的部门ID，用于检测环路
	private static boolean removeCache(long id, List list) throws Exception {
		if (id < 0) {
			return false;
		}
		// For example, if department 5 lists 7 as a child and 7 lists 5, the second visit to 5
		// finds it already in the list and throws DeathCycleException.
		if (list.contains(new Long(id))) {
			throw new DeathCycleException(
					"A Point Cycle in Deparment Cache Tree.");
		}
		
		initCacheTree();
		list.add(Long.valueOf(id));
		Object lock = DIDLOCKCREATER.getIDLock(id);
		try {
			synchronized (lock) {
				DepartmentTreeNode node = (DepartmentTreeNode) listMap
						.remove(Long.valueOf(id));
				if (node != null) {
					node.removeSelf();
					// Child ids are read after the node is detached from its parent, and each
					// child is removed recursively before this department's own delete.
					Long[] nodeids = node.getNodeIDs();
					if (nodeids != null) {
						for (int i = 0; i < nodeids.length; i++) {
							removeCache(nodeids[i].longValue(), list);
						}
					}
				}
			}
		} finally {
			DIDLOCKCREATER.releaseIDLock();
		}
		// The delete runs after every descendant's removeCache has returned, so children are
		// deleted from the database before their parent.
		return FSConfig.getInstance().getControl().getDepartmentDAO()
				.deleteByID(id);

	}

}
