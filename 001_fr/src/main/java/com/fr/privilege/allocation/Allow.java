/*
 * Turns one role's Allocation into the 0/1/2 cells of the permission-assignment table. The
 * constructor looks the allocation up once. Each allow method then normalizes the path and asks
 * that allocation. For templates, true maps to 1 and false to 0, while folder states are passed
 * through as the allocation returns them.
 */
package com.fr.privilege.allocation;

import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.stable.StringUtils;

/**
 * 一个角色对各个模板和文件夹的权限状态, 用来生成权限分配的表格: 0没有, 1有; 文件夹还有2(其中部分有).
 * 模板路径如"a/b.cpt", 文件夹路径如"/a/".
 */
public class Allow {

    /**
     * Fixed at construction: if the role's allocation is later replaced in the filter, this
     * instance keeps answering from the old object.
     */
    private Allocation allocation;

    public Allow(String roleName) {
        this.allocation = getAllocation(roleName);
    }

    /**
     * 角色的权限分配, 没有时为空的分配
     *
     * @param roleName 角色名
     * @return 权限分配
     */
    public static Allocation getAllocation(String roleName) {
        // Passing false means building the table never creates or registers a filter; with no
        // role-based filter, or no entry for the role, every answer comes from an empty
        // Allocation.
        AuthorityControlFilter pf = AuthorityRoleDAOManager.getAuthControlFilter(false);
        AuthorityAllocation aa = pf == null ? null : AuthorityRoleDAOManager.getAuthorityAllocation(pf, roleName);
        return aa == null ? new Allocation() : aa.getAllocation();
    }

    public int allowView(String reportletPath) {
        return allocation.canView(toPath(reportletPath)) ? 1 : 0;
    }

    public int allowWrite(String reportletPath) {
        return allocation.canWrite(toPath(reportletPath)) ? 1 : 0;
    }

    public int allowDesign(String reportletPath) {
        return allocation.canDesign(toPath(reportletPath)) ? 1 : 0;
    }

    /**
     * 表单(.frm)按查看权限算, 其他模板为0
     */
    public int allowForm(String reportletPath) {
        // A null path gives 0 before endsWith is reached.
        return reportletPath != null && reportletPath.endsWith(".frm") ? allowView(reportletPath) : 0;
    }

    public int allowFileFolderView(String folderPath) {
        return allocation.viewFolderState(toFolderPath(folderPath));
    }

    public int allowFileFolderWrite(String folderPath) {
        return allocation.writeFolderState(toFolderPath(folderPath));
    }

    public int allowFileFolderDesign(String folderPath) {
        return allocation.designFolderState(toFolderPath(folderPath));
    }

    private static String toPath(String path) {
        return StringUtils.perfectStart(path, "/");
    }

    /**
     * Applies perfectStart and then perfectEnd, so folder keys get both the leading and trailing
     * "/" handling while template keys from toPath get only the leading one.
     */
    private static String toFolderPath(String path) {
        return StringUtils.perfectEnd(StringUtils.perfectStart(path, "/"), "/");
    }
}
