/*
 * Edits the role allocations of the active AuthorityControlFilter and makes them current and
 * persistent. getAuthControlFilter finds or installs the filter. The add, remove, rename and clear
 * methods change its map and, when save is true, finish with doEnd. doEnd installs the filter on
 * PrivilegeManager and the register, then writes the configuration through the current
 * environment. Changes made with save false stay in memory until some later doEnd.
 */
package com.fr.privilege.filter;

import com.fr.base.FRContext;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;

import java.util.Iterator;

/**
 * 修改按角色分配的模板权限(AuthorityControlFilter), 改完用doEnd保存.
 * 参数save为true的修改会马上保存.
 */
public class AuthorityRoleDAOManager {

    private AuthorityRoleDAOManager() {
    }

    /**
     * 当前的按角色权限过滤器; 没有时create为true则新建一个作为当前的过滤器, 否则返回null.
     */
    public static synchronized AuthorityControlFilter getAuthControlFilter(boolean create) {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        PrivilegeFilter pf = pm.getPrivilegeFilter();
        // Any other kind of filter gives null, or with create true is replaced by a new role-based
        // one.
        if (pf instanceof AuthorityControlFilter) {
            return (AuthorityControlFilter) pf;
        }
        if (!create) {
            return null;
        }
        // The new filter is installed and registered but not written out until a later doEnd.
        AuthorityControlFilter filter = new AuthorityControlFilter();
        pm.setPrivilegeFilter(filter);
        PrivilegeFilterRegister.registPrivilegeFilter(filter);
        return filter;
    }

    /**
     * 遍历所有角色的权限分配, 元素是Map.Entry, 值为AuthorityAllocation
     */
    public static Iterator authorityAllocationIterator(AuthorityControlFilter pf) {
        return pf.authorityAllocationIterator();
    }

    public static AuthorityAllocation getAuthorityAllocation(AuthorityControlFilter pf, String roleName) {
        return pf.getAuthorityAllocation(roleName);
    }

    /**
     * 添加角色的权限分配, 已有该角色时override为true则替换, 否则不变.
     *
     * @return 是否添加了
     */
    public static boolean addAuthorityRole(AuthorityControlFilter pf, Authority authority, Allocation allocation,
                                           boolean override, boolean save) {
        // With override false, an existing role makes this return false before anything changes,
        // and save is then ignored; a null allocation is stored as an empty one.
        if (!override && pf.getAuthorityAllocation(authority.getName()) != null) {
            return false;
        }
        pf.putAuthorityAllocation(new AuthorityAllocation(authority, allocation));
        if (save) {
            doEnd(pf);
        }
        return true;
    }

    /**
     * @return 该角色原来是否有权限分配
     */
    public static boolean removeAuthorityRole(AuthorityControlFilter pf, Authority authority, boolean save) {
        // save still triggers doEnd when the role had no allocation.
        boolean removed = pf.removeAuthorityAllocation(authority.getName()) != null;
        if (save) {
            doEnd(pf);
        }
        return removed;
    }

    /**
     * 角色改名, 权限分配跟着走; 返回该角色的权限分配, 原来没有该角色时为null.
     */
    public static Allocation changeAuthorityRoleName(AuthorityControlFilter pf, String roleName, String newRoleName, boolean save) {
        // When the old name is absent, nothing changes and save is ignored.
        AuthorityAllocation aa = pf.removeAuthorityAllocation(roleName);
        if (aa == null) {
            return null;
        }
        // The same Allocation object moves to the end of the map's order under the new name,
        // overwriting any allocation newRoleName already had.
        pf.putAuthorityAllocation(new AuthorityAllocation(new Authority(newRoleName), aa.getAllocation()));
        if (save) {
            doEnd(pf);
        }
        return aa.getAllocation();
    }

    public static void clearAuthorityAllocation(AuthorityControlFilter pf, boolean save) {
        pf.clearAuthorityAllocation();
        if (save) {
            doEnd(pf);
        }
    }

    /**
     * 把过滤器作为当前的过滤器并保存权限配置
     */
    public static synchronized void doEnd(AuthorityControlFilter pf) {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Installation comes before the write, so if writeResource fails the filter is already
        // active in memory though not saved.
        pm.setPrivilegeFilter(pf);
        // Registering runs init4Server again on every doEnd.
        PrivilegeFilterRegister.registPrivilegeFilter(pf);
        try {
            FRContext.getCurrentEnv().writeResource(pm);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Rethrown unchecked, so callers of the save=true methods see the failure after the
            // map has already changed.
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
