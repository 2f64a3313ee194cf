/*
 * Migrates privilege settings from the older report privilege model into the platform's role-based
 * model. makePlatFormCompatible copies the active authentication provider's settings into
 * FSConfig. makeCompatible turns each listed authority into a custom role and then moves template
 * and data-connection grants from the old filter onto those roles. makeFSCompatible derives
 * company roles from users' jobs and rewrites module privileges, merging the four system-monitor
 * modules into one. Each module privilege write goes to a DAO and then refreshes the matching role
 * cache, and the whole cache is rebuilt when that refresh throws.
 */
package com.fr.fs;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.data.dao.RelationObject;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.NameTableData;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.RoleTemplatePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.CompanyRoleCache;
import com.fr.fs.cache.CustomRoleCache;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.control.dao.hsqldb.HSQLCompanyRoleDAO;
import com.fr.fs.control.dao.hsqldb.HSQLCustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataCompanyRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataCustomRoleDAO;
import com.fr.fs.control.dao.tabledata.TableDataDAOControl;
import com.fr.fs.web.FSConstants;
import com.fr.general.ComparatorUtils;
import com.fr.general.VT4FR;
import com.fr.general.data.DataModel;
import com.fr.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.ldap.LDAPAuthenticationProvider;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.batik.dom.util.HashTable;

public class FSCompatible {

    /**
     * Written only in the constructor; it gates role extraction in makePlatFormRoleCompatible and
     * the whole of makeCompanyRoleCompatible.
     */
    private boolean supportFS = false;

    private FSCompatible() {
        // True only when both the license check and FS_BI support pass; it is computed once per
        // instance, so a later license change is not seen here.
        this.supportFS = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.FS_BI.support();
    }

    /**
     * Eager singleton, so the license check in the constructor runs when the class is loaded.
     */
    private static FSCompatible fsCompatible = new FSCompatible();

    /**
     * Every caller shares the one instance and therefore the one supportFS value.
     */
    public static FSCompatible getInstance() {
        return fsCompatible;
    }

    /**
     * Role extraction runs first because the template and data-connection step looks each custom
     * role up by name, so the roles must already exist.
     */
    public void makeCompatible() throws Exception {
        /**
         * 1.权限提取为角色
         * 2.初始化数据连接/模板权限
         */
        makePlatFormRoleCompatible();
        initTemplateAndDataConnectionPrivilegeCompatible();
    }

    /**
     * The only step is the provider-type switch, which writes the provider's settings into
     * FSConfig.
     */
    public void makePlatFormCompatible() throws Exception {
        /**
         * AuthenticationProvider兼容
         * 1.dao合并（table）为TableDataDAOControl
         * 2.ldap和http则分别进行赋值
         */
        makePrivilegeManagerCompatible();
    }

    /**
     * Failures in company-role creation are caught and logged inside that step, so module
     * privilege migration still runs afterwards.
     */
    public void makeFSCompatible() throws Exception {
        /**
         * 1.兼容CompanyRole
         * 2.模块权限兼容（分级管理、系统监控）
         */
        makeCompanyRoleCompatible();
        makeModulePrivilegeCompatible();
    }

    /**
     * Creates one custom role per authority name, with an empty description; the check by name
     * before adding means repeated runs add no second role with the same name.
     */
    public void makePlatFormRoleCompatible() {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        AuthenticationProvider ap = pm.getAuthenticationProvider();
        // Any provider other than the DAO kind always goes on to extraction; only the DAO kind can
        // return early.
        if (ap instanceof DaoAuthenticationProvider) {
            //不支持FS且用户与角色在同一数据集时，不进行角色提取
            DaoAuthenticationProvider dao = (DaoAuthenticationProvider) ap;
            if (!supportFS && ComparatorUtils.equals(dao.getUserConfig().tableDataName, dao.getRoleConfig().tableDataName)) {
                return;
            }
        }
        // Any exception, including one from listAuthorities, is logged by message only and ends
        // the loop; roles added before the failure stay.
        try {
            Authority[] authoritys = ap.listAuthorities();
            int len = authoritys.length;
            for (int i = 0; i < len; i++) {
                String roleName = authoritys[i].getName();
                CustomRole customRole = new CustomRole(roleName, "");
                // An existing role is left untouched, so its own description is not overwritten by
                // the empty one.
                if (CustomRoleControl.getInstance().findByCustomRoleName(roleName) == null) {
                    CustomRoleControl.getInstance().addCustomRole(customRole);
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    private void makeCompanyRoleCompatible() {
        // Returns without work when FS is unsupported or the control type is 1; an empty user list
        // simply adds nothing.
        if (!supportFS || FSConfig.getInstance().getControl().getControlType() == 1) {
            return;
        }
        try {
            List userlist = UserControl.getInstance().findAllUserWithoutSort();
            int len = userlist.size();
            for (int i = 0; i < len; i++) {
                User user = (User) userlist.get(i);
                // Each job is a RelationObject pairing a post id with a department id, and each
                // pair becomes one CompanyRole.
                Set jobSet = UserControl.getInstance().getJobs(user.getId());
                for (Iterator it = jobSet.iterator(); it.hasNext(); ) {
                    RelationObject ro = (RelationObject) it.next();
                    long pid = (Long) ro.getValue(Post.class);
                    long did = (Long) ro.getValue(Department.class);
                    // Called once per job per user, so a post and department pair held by two
                    // users is passed to addCompanyRole twice; any exception ends the whole pass
                    // and is logged.
                    CompanyRoleControl.getInstance().addCompanyRole(new CompanyRole(pid, did, ""));//兼容部门和岗位
                }
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * Chooses by provider type. The DAO kind is handed to combineTableData, which sets the type to
     * "default". LDAP copies eight connection settings and sets "ldap". HTTP copies its URL and
     * sets "http". Any other provider only sets "default".
     */
    private void makePrivilegeManagerCompatible() throws Exception {
        PrivilegeManager privilegeManager = PrivilegeManager.getInstance();
        AuthenticationProvider provider = privilegeManager.getAuthenticationProvider();
        FSConfig fsConfig = FSConfig.getInstance();
        if (provider instanceof DaoAuthenticationProvider) {
            DaoAuthenticationProvider dao = (DaoAuthenticationProvider) provider;
            combineTableData(dao);
        } else if (provider instanceof LDAPAuthenticationProvider) {
            LDAPAuthenticationProvider ldap = (LDAPAuthenticationProvider) provider;
            fsConfig.setLdapUrl(ldap.getUrl());
            fsConfig.setReferral(ldap.getReferral());
            fsConfig.setContextFactory(ldap.getContextFactory());
            fsConfig.setAuthentication(ldap.getAuthentication());
            fsConfig.setLdapSearchBase(ldap.getSearchBase());
            fsConfig.setPrincipalSuffix(ldap.getPrincipalSuffix());
            fsConfig.setLdapSystemName(ldap.getSystemUsername());
            fsConfig.setLdapSystemPassword(ldap.getSystemPassword());
            fsConfig.setAuthenticateType("ldap");
        } else if (provider instanceof HttpAuthenticationProvider) {
            HttpAuthenticationProvider http = (HttpAuthenticationProvider) provider;
            fsConfig.setAuthenticateType("http");
            fsConfig.setHttpUrl(http.getUrl());
        } else {
            fsConfig.setAuthenticateType("default");
        }
    }

    /**
     * An HSQL control reads roles through the HSQL DAOs; any other control goes through the
     * table-data path twice, first for the company-role module table and then for the custom-role
     * one.
     */
    private void makeModulePrivilegeCompatible() throws Exception {
        if (FSConfig.getInstance().getControl().getControlType() == FSConstants.CONTROL.HSQLDAO) {
            hsqlGradeAuthorityCompatible();
        } else {
            syncModulePrivilegeCompatible(true);
            syncModulePrivilegeCompatible(false);
        }
    }

    /**
     * 数据集方式下的模块权限兼容
     * <p>
     * 1.moduleid为3时，开启分级管理并添加moduleid为18的权限
     * 2.系统监控的四个模块（9-12）全部移除，再为每个角色添加一个模块9的权限，
     * 其中任一模块有授权时，authorized为1
     *
     * @param isJRole isJRole
     * @throws Exception Exception
     */
    private void syncModulePrivilegeCompatible(boolean isJRole) throws Exception {
        // Row columns used below: 1 is the role id, 3 the module id, 4 view (null read as 1), 5
        // authorized (null read as 0).
        EmbeddedTableData tableData;
        if (isJRole) {
            tableData = TableDataDAOControl.getInstance().getJRole_ModuleTableData();
        } else {
            tableData = TableDataDAOControl.getInstance().getSRole_ModuleTableData();
        }
        //记录每个角色的系统监控权限情况，是否有授权
        HashMap systemMonitorMap = new HashMap();
        int len = tableData.getRowCount();
        for (int i = 0; i < len; i++) {
            // Cells are parsed from toString, so a null or non-numeric role or module cell throws
            // and aborts the pass for this table.
            long moduleid = Long.parseLong(tableData.getValueAt(i, 3).toString());
            long roleId = Long.parseLong(tableData.getValueAt(i, 1).toString());
            long view = tableData.getValueAt(i, 4) == null ? 1L : Long.parseLong(tableData.getValueAt(i, 4).toString());
            long authorized = tableData.getValueAt(i, 5) == null ? 0L : Long.parseLong(tableData.getValueAt(i, 5).toString());

            //模块3需要同时授予模块18
            if (moduleid == FSConstants.MODULEID.USER) {
                //开启分级管理模块状态
                FSConfig.getInstance().setGradeAuthority(true);
                // Built without a role id; the role is supplied by the roleId argument passed to
                // updateModulePrivilege.
                RoleModulePrivilege rmp = new RoleModulePrivilege(FSConstants.MODULEID.PRIVILEGE, view, authorized);
                List addList = new LinkedList();
                addList.add(rmp);
                // One add is written per matching row, so a role with several USER rows gets
                // several add calls.
                updateModulePrivilege(roleId, addList, new LinkedList(), isJRole);
            }

            // Each of the four monitor modules is removed one row at a time, including the MONITOR
            // row itself; the merged MONITOR privilege is added back after the loop.
            if (needSystemMonitorRemove(moduleid)) {
                //每个角色的系统监控是否有授权权限
                if (systemMonitorMap.get(roleId) == null) {
                    // Seeds false only on first sight, so a later unauthorized row cannot undo an
                    // earlier true.
                    systemMonitorMap.put(roleId, false);
                }
                if (authorized == 1L) {
                    // Example: role 7 has a MONITOR row with authorized 0 and a LOG row with
                    // authorized 1; the entry goes false then true, and role 7 later gets MONITOR
                    // with authorized 1.
                    systemMonitorMap.put(roleId, true);
                }
                List removeList = new LinkedList();
                removeList.add(new RoleModulePrivilege(roleId, moduleid, view, authorized));
                updateModulePrivilege(roleId, new LinkedList(), removeList, isJRole);
            }
        }

        //遍历map，添加rolemodulePrivilege
        Iterator iterator = systemMonitorMap.keySet().iterator();
        while (iterator.hasNext()) {
            long roleId = (Long) iterator.next();
            boolean hasAuthorityPrivilege = (Boolean) systemMonitorMap.get(roleId);
            // Always starts with view 1 and authorized 0, whatever view values the removed rows
            // had.
            RoleModulePrivilege roleModulePrivilege = new RoleModulePrivilege(FSConstants.MODULEID.MONITOR, 1L, 0L);
            //修改authorized为1
            if (hasAuthorityPrivilege) {
                roleModulePrivilege.setAuthorized(1L);
            }

            List addList = new LinkedList();
            addList.add(roleModulePrivilege);
            updateModulePrivilege(roleId, addList, new LinkedList(), isJRole);
        }

    }

    /**
     * Writes through the table-data DAOs, then refreshes the cache from whichever DAO the current
     * control returns. Exceptions from the write itself propagate to the caller. A failed refresh
     * rebuilds the whole cache without logging.
     */
    private void updateModulePrivilege(long roleId, List addList, List removeList, boolean isJRole) throws Exception {
        if (isJRole) {
            TableDataCompanyRoleDAO.getInstance().updateModulePrivileges(roleId, addList, removeList);
            //更新cache
            try {
                CompanyRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleId));
            } catch (Exception e) {
                CompanyRoleCache.reinitCache();
            }
        } else {
            TableDataCustomRoleDAO.getInstance().updateModulePrivileges(roleId, addList, removeList);
            //更新cache
            try {
                CustomRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(roleId));
            } catch (Exception e) {
                CustomRoleCache.reInitCache();
            }
        }
    }

    /**
     * Exactly four module ids count as system monitor; every other id, USER included, returns
     * false.
     */
    private boolean needSystemMonitorRemove(long moduleid) {
        //系统监控的四个模块，兼容时合并为模块9
        return moduleid == FSConstants.MODULEID.MONITOR
                || moduleid == FSConstants.MODULEID.VISITOR
                || moduleid == FSConstants.MODULEID.LOG
                || moduleid == FSConstants.MODULEID.SYSEXAM;
    }

    /**
     * hsql方式下的模块权限兼容，分别处理分级管理员角色和自定义角色
     *
     * @throws Exception Exception
     */
    private void hsqlGradeAuthorityCompatible() throws Exception {
        // Company roles are handled before custom roles; an exception from the first stops the
        // second from running.
        hsqlCompanyRoleModulePrivilgeCompatible();
        hsqlCustomRoleModulePrivilegeCompatible();
    }

    /**
     * 分级管理员角色的模块权限兼容
     * <p>
     * 1.moduleid为3时，开启分级管理并添加moduleid为18的权限
     * 2.系统监控的四个模块移除，添加一个模块9的权限
     */
    private void hsqlCompanyRoleModulePrivilgeCompatible() throws Exception {
        // Every HSQL company role is scanned; roles with neither USER nor monitor privileges get
        // no writes.
        List<CompanyRole> companyRoles = HSQLCompanyRoleDAO.getInstance().findAll();
        for (CompanyRole companyRole : companyRoles) {
            Set<RoleModulePrivilege> companyRolePrivileges = HSQLCompanyRoleDAO.getInstance().getModulePrivileges(companyRole.getId());
            //记录分级是否需要添加系统监控权限，若移除过任一模块，此时这个权限必定需要添加，其authirzed看是否需要改为1
            boolean needAddSystemMonitorPrivilege = false;
            boolean systemMonitorHasAuthority = false;
            List removeSystemMonitorList = new LinkedList();
            for (RoleModulePrivilege roleModulePrivilege : companyRolePrivileges) {
                // USER is matched first and ends with continue, so a USER privilege is never also
                // counted as a monitor one.
                if (roleModulePrivilege.getModuleid() == FSConstants.MODULEID.USER) {
                    //开启分级管理模块状态
                    FSConfig.getInstance().setGradeAuthority(true);
                    long roleId = roleModulePrivilege.getRoleId();
                    // Unlike the table-data path, the new privilege carries the existing
                    // privilege's own role id and copies its view and authorized values.
                    RoleModulePrivilege rmp = new RoleModulePrivilege(roleId, FSConstants.MODULEID.PRIVILEGE, roleModulePrivilege.getView(), roleModulePrivilege.getAuthorized());
                    List addList = new LinkedList();
                    addList.add(rmp);
                    HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(roleId, addList, new LinkedList());
                    //更新cache
                    try {
                        CompanyRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(roleId));
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        CompanyRoleCache.reinitCache();
                    }
                    // Skips the monitor check for this entry.
                    continue;
                }

                //查看是否存在系统监控的权限,需要进行解除
                if (needSystemMonitorRemove(roleModulePrivilege.getModuleid())) {
                    // Any single monitor entry forces the merged MONITOR privilege to be added for
                    // this role.
                    needAddSystemMonitorPrivilege = true;
                    if (roleModulePrivilege.getAuthorized() == 1L) {
                        systemMonitorHasAuthority = true;
                    }
                    // Removals are collected rather than applied here, and they are written in one
                    // update together with the merged add after the loop.
                    removeSystemMonitorList.add(roleModulePrivilege);
                }
            }

            if (needAddSystemMonitorPrivilege) {  //针对有系统监控的进行权限的添加
                RoleModulePrivilege addModule = new RoleModulePrivilege(FSConstants.MODULEID.MONITOR, 1L, 0L);
                //修改authorized为1
                if (systemMonitorHasAuthority) {
                    addModule.setAuthorized(1L);
                }
                List addList = new LinkedList();
                addList.add(addModule);

                // A single call adds the merged MONITOR privilege and removes all collected
                // monitor entries, the old MONITOR entry included.
                HSQLCompanyRoleDAO.getInstance().updateModulePrivileges(companyRole.getId(), addList, removeSystemMonitorList);
                //更新cache
                try {
                    CompanyRoleCache.refreshModulePrivileges(companyRole.getId(), FSConfig.getInstance().getControl().getCompanyRoleDAO().getModulePrivileges(companyRole.getId()));
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    CompanyRoleCache.reinitCache();
                }
            }

        }
    }

    /**
     * Mirrors the company-role version for custom roles through the HSQL custom-role DAO; the one
     * difference is that a failed cache refresh here is not logged before the rebuild.
     */
    private void hsqlCustomRoleModulePrivilegeCompatible() throws Exception {
        List<CustomRole> customRoles = HSQLCustomRoleDAO.getInstance().findAll();
        for (CustomRole customRole : customRoles) {
            Set<RoleModulePrivilege> customRolePrivileges = HSQLCustomRoleDAO.getInstance().getModulePrivileges(customRole.getId());
            //记录分级是否需要添加系统监控权限，若移除过任一模块，此时这个权限必定需要添加，其authirzed看是否需要改为1
            boolean needAddSystemMonitorPrivilege = false;
            boolean systemMonitorHasAuthority = false;
            List removeSystemMonitorList = new LinkedList();
            for (RoleModulePrivilege roleModulePrivilege : customRolePrivileges) {
                if (roleModulePrivilege.getModuleid() == FSConstants.MODULEID.USER) {
                    //开启分级管理模块状态
                    FSConfig.getInstance().setGradeAuthority(true);
                    long roleId = roleModulePrivilege.getRoleId();
                    RoleModulePrivilege rmp = new RoleModulePrivilege(roleId, FSConstants.MODULEID.PRIVILEGE, roleModulePrivilege.getView(), roleModulePrivilege.getAuthorized());
                    List addList = new LinkedList();
                    addList.add(rmp);
                    HSQLCustomRoleDAO.getInstance().updateModulePrivileges(roleId, addList, new LinkedList());
                    //更新cache
                    try {
                        CustomRoleCache.refreshModulePrivileges(roleId, FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(roleId));
                    } catch (Exception e) {
                        CustomRoleCache.reInitCache();
                    }
                    continue;
                }

                //查看是否存在系统监控的权限,需要进行解除
                if (needSystemMonitorRemove(roleModulePrivilege.getModuleid())) {
                    needAddSystemMonitorPrivilege = true;
                    if (roleModulePrivilege.getAuthorized() == 1L) {
                        systemMonitorHasAuthority = true;
                    }
                    removeSystemMonitorList.add(roleModulePrivilege);
                }
            }

            // Reached only when the role had at least one of the four monitor modules; authorized
            // becomes 1 if any of them was authorized.
            if (needAddSystemMonitorPrivilege) {  //针对有系统监控的进行权限的添加
                RoleModulePrivilege addModule = new RoleModulePrivilege(FSConstants.MODULEID.MONITOR, 1L, 0L);
                //修改authorized为1
                if (systemMonitorHasAuthority) {
                    addModule.setAuthorized(1L);
                }
                List addList = new LinkedList();
                addList.add(addModule);

                HSQLCustomRoleDAO.getInstance().updateModulePrivileges(customRole.getId(), addList, removeSystemMonitorList);
                //更新cache
                try {
                    CustomRoleCache.refreshModulePrivileges(customRole.getId(), FSConfig.getInstance().getControl().getCustomRoleDAO().getModulePrivileges(customRole.getId()));
                } catch (Exception e) {
                    CustomRoleCache.reInitCache();
                }
            }
        }

    }

    /**
     * Acts only when the current filter is the older AuthorityControlFilter; with any other filter
     * nothing is migrated and no filter is replaced or saved.
     */
    private void initTemplateAndDataConnectionPrivilegeCompatible() throws Exception {
        PrivilegeManager pm = PrivilegeManager.getInstance();
        PrivilegeFilter privilegeFilter = pm.getPrivilegeFilter();
        if (privilegeFilter instanceof AuthorityControlFilter) {
            AuthorityControlFilter authorityControlFilter = (AuthorityControlFilter) privilegeFilter;
            Iterator iterator = authorityControlFilter.authorityAllocationIterator();
            while (iterator.hasNext()) {
                // The iterator yields map entries, and each entry's value is one role's
                // allocation.
                AuthorityAllocation aa = (AuthorityAllocation) ((Map.Entry) iterator.next()).getValue();
                String roleName = aa.getAuthority().getName();
                Allocation allocation = aa.getAllocation();
                // Allocations whose authority has a blank name are skipped, so no role lookup is
                // made for them.
                if (StringUtils.isBlank(roleName)) {
                    continue;
                }
                //构造权限
                List addList = new LinkedList();
                // The three helpers share addList and merge grants into one privilege per path.
                // Example: view "/a.cpt" and write "/a.cpt" give one entry with path "a.cpt", page
                // 1 and write 1.
                addPagePrivilege(allocation, addList);
                addWritePrivilege(allocation, addList);
                addDesignPrivilege(allocation, addList);
                //数据连接 兼容
                Set dSet_add = allocation.getDSPrivilege();
                // The data-connection flag is only ever set to true here, once any role has
                // data-connection grants; it is never reset.
                if (!dSet_add.isEmpty()) {
                    //开启数据连接模块状态
                    FSConfig.getInstance().setDataConnectionAuthority(true);
                }
                List d_addList = new LinkedList();
                d_addList.addAll(dSet_add);
                //模板权限和数据连接权限均加入
                CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(roleName);
                // Roles with ids at or below -1000 are updated by name through the table-data DAO,
                // with caches refreshed by name. Other roles are updated by id through
                // CustomRoleControl using sets, which drop duplicate entries.
                if (customRole.getId() <= -1000) {
                    TableDataCustomRoleDAO.getInstance().updateTemplatePrivileges(roleName, addList, new LinkedList());
                    TableDataCustomRoleDAO.getInstance().updateDataConnectionPrivileges(roleName, d_addList, new LinkedList());
                    //更新cache
                    try {
                        CustomRoleCache.refreshTemplatePrivileges(roleName, TableDataCustomRoleDAO.getInstance().getTemplatePrivileges(roleName));
                        CustomRoleCache.refreshDataConnectionPrivileges(roleName, TableDataCustomRoleDAO.getInstance().getDataConnectionPrivileges(roleName));
                    } catch (Exception e) {
                        CustomRoleCache.reInitCache();
                    }
                } else {
                    Set t_addSet = new HashSet();
                    Set d_addSet = new HashSet();
                    t_addSet.addAll(addList);
                    d_addSet.addAll(d_addList);
                    CustomRoleControl.getInstance().updateTemplatePrivileges(customRole.getId(), t_addSet, new HashSet());
                    CustomRoleControl.getInstance().updateDataConnectionPrivileges(customRole.getId(), d_addSet, new HashSet());
                }
            }
            //替换为新的权限过滤器并保存
            pm.setPrivilegeFilter(new com.fr.fs.privilege.auth.AuthorityControlFilter());
            PrivilegeFilterRegister.registPrivilegeFilter(pm.getPrivilegeFilter());
            FRContext.getCurrentEnv().writeResource(pm);
        }

    }

    /**
     * Sets page to 1 on each viewable path, reusing an entry already in addList for the same path.
     */
    private void addPagePrivilege(Allocation allocation, List addList) {
        int len = allocation.getViewCount();
        for (int i = 0; i < len; i++) {
            FileFrag fileFrag = allocation.getView(i);
            // substring(1) drops the first character, so "/demo/a.cpt" becomes "demo/a.cpt"; an
            // empty path would throw StringIndexOutOfBoundsException.
            String path = fileFrag.getPath().substring(1);
            RoleTemplatePrivilege rtp = getRoleTemplatePrivilegeFromSet(addList, path);
            boolean isAdd = true;
            // A blank path marks the fresh object returned when no entry matched; only that one is
            // appended, while a matched entry is changed in place.
            if (!StringUtils.isBlank(rtp.getPath())) {
                isAdd = false;
            }
            rtp.setPath(path);
            rtp.setPage(1);
            if (isAdd) {
                addList.add(rtp);
            }
        }
    }

    /**
     * Same merge as the page step, setting write to 1 instead.
     */
    private void addWritePrivilege(Allocation allocation, List addList) {
        int len = allocation.getWriteCount();
        for (int i = 0; i < len; i++) {
            FileFrag fileFrag = allocation.getWrite(i);
            String path = fileFrag.getPath().substring(1);
            RoleTemplatePrivilege rtp = getRoleTemplatePrivilegeFromSet(addList, path);
            boolean isAdd = true;
            if (!StringUtils.isBlank(rtp.getPath())) {
                isAdd = false;
            }
            rtp.setPath(path);
            rtp.setWrite(1);
            if (isAdd) {
                addList.add(rtp);
            }
        }
    }

    /**
     * Same merge as the page step, setting design to 1 instead.
     */
    private void addDesignPrivilege(Allocation allocation, List addList) {
        int len = allocation.getDesignCount();
        for (int i = 0; i < len; i++) {
            FileFrag fileFrag = allocation.getDesign(i);
            String path = fileFrag.getPath().substring(1);
            RoleTemplatePrivilege rtp = getRoleTemplatePrivilegeFromSet(addList, path);
            boolean isAdd = true;
            if (!StringUtils.isBlank(rtp.getPath())) {
                isAdd = false;
            }
            rtp.setPath(path);
            rtp.setDesign(1);
            if (isAdd) {
                addList.add(rtp);
            }
        }
    }

    /**
     * Linear search by path over addList. When nothing matches, it returns a new blank privilege,
     * which callers recognise by its blank path.
     */
    private RoleTemplatePrivilege getRoleTemplatePrivilegeFromSet(List addList, String path) {
        for (Object privilege : addList) {
            RoleTemplatePrivilege roleTemplatePrivilege = (RoleTemplatePrivilege) privilege;
            if (ComparatorUtils.equals(roleTemplatePrivilege.getPath(), path)) {
                return roleTemplatePrivilege;
            }
        }
        return new RoleTemplatePrivilege();
    }

    /**
     * Builds a JSON description that maps platform user fields to column indexes in the user table
     * data; -1 marks a field that has no column.
     */
    private void combineTableData(DaoAuthenticationProvider dao) throws Exception {
        JSONObject jo = new JSONObject();
        //数据集添加
        String tableDataName = dao.getUserConfig().tableDataName;
        jo.put("dsName", tableDataName);
        TableData tableData = new NameTableData(tableDataName);
        // The data model is built with a null argument and is released in the finally block even
        // if reading the columns fails.
        DataModel rs = tableData == null ? null : tableData.createDataModel(null);
        HashTable colIdx = new HashTable();
        try {
            int colSize = rs.getColumnCount();
            for (int i = 0; i < colSize; i++) {
                // Column name maps to its zero-based index, e.g. columns "user", "pwd" give user→0
                // and pwd→1.
                colIdx.put(rs.getColumnName(i), i);
            }
        } finally {
            rs.release();
        }
        jo.put("userName", colIdx.get(dao.getUserConfig().usernameField));
        jo.put("name", -1);
        jo.put("password", colIdx.get(dao.getUserConfig().authenticationField));
        // A role column is mapped only when roles are stored in the same table data as users.
        if (ComparatorUtils.equals(dao.getRoleConfig().tableDataName, dao.getUserConfig().tableDataName)) {
            jo.put("role", colIdx.get(dao.getRoleConfig().authenticationField));
        } else {
            jo.put("role", -1);
        }
        jo.put("mobile", -1);
        // Email is mapped only when the mail contacts table data is the user table data itself.
        if (ComparatorUtils.equals(dao.getUserConfig().tableDataName, ConfigManager.getInstance().getEmailManager().getContactsTableDataName())) {
            jo.put("email", colIdx.get(ConfigManager.getInstance().getEmailManager().getContactsAddressCol()));
        } else {
            jo.put("email", -1);
        }
        //加密控制
        if (dao.getPasswordValidator() instanceof ClassPasswordValidator) {
            ClassPasswordValidator cpv = (ClassPasswordValidator) dao.getPasswordValidator();
            jo.put("encrypt", 1);
            jo.put("myencrypt", cpv.getClassName());
        } else if (dao.getPasswordValidator() instanceof MessageDigestPasswordValidator) {
            jo.put("encrypt", 2);
        } else {
            jo.put("encrypt", 0);
        }

        TableDataDAOControl tc = TableDataDAOControl.getInstance();
        // The parsed description becomes the new control only if parsing reports that table-data
        // sync is set; the authenticate type is set to "default" either way.
        tc.parseJSON(jo);
        FSConfig fsConfig = FSConfig.getInstance();
        if (tc.hasSetTableDataSync()) {
            fsConfig.setControl(tc);
        }
        fsConfig.setAuthenticateType("default");
    }
}
