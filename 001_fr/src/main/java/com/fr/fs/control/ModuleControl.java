/*
 * Manages the modules of the system. Module records are saved and deleted through ModuleDAO, and
 * ModuleCache is kept in step after each change; if updating the cache throws, the whole cache is
 * reinitialised. Module listings, ids and tree info are read from ModuleCache. Each has*Privilege
 * check follows the same sequence: the super manager passes, a negative user id is denied, fixed
 * module ids are loaded lazily from the database, and then UserControl decides whether the user
 * holds that module. getAuthorizedModuleItems removes unauthorised privileges from the user's
 * privilege set before the cache builds items from it.
 */
package com.fr.fs.control;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.Module;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.cache.ModuleCache;
import com.fr.fs.dao.ModuleDAO;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 模块控制中心
 *
 */
public class ModuleControl {

    /**
     * Lazily created singleton; getInstance is synchronized, so racing first callers still get one
     * shared instance.
     */
    private static ModuleControl moduleControl;

    public static synchronized ModuleControl getInstance() {
        if (moduleControl == null) {
            moduleControl = new ModuleControl();
        }
        return moduleControl;
    }

    /**
     * Counts how many times initModuleID has scanned the module table. Once it reaches retryTimes
     * (5), no further scan happens, and any module id still at -1 makes its has* check throw.
     */
    private int ID_INIT_MARK = 0;
    /**
     * Holds the module ids resolved by initModuleID. They are shared by all privilege checks on
     * the singleton.
     */
    private M_ID m_ID = new M_ID();
    private int retryTimes = 5;

    /**
     * Each field starts at -1, meaning not yet resolved. initModuleID sets a field only to the one
     * fixed number matched for it, so a field is either -1 or that number.
     */
    private class M_ID{

        private long REPORT_MANAGER = -1;

        private long CUSTOM = -1;

        private long SERVER_SETTINGS = -1;

        private long DATA_SETTINGS = -1;

        private long REGISTER_INFO = -1;

        private long MONITOR = -1;

        private long ACCESS_INFO = -1;

        private long LOG = -1;

        private long SYSEXAM = -1;

        private long PROCESSMANAGER = -1;

        private long TITLE = -1;

        private long BIDATASETTINGS = -1L;

        private long SCHEDULE = -1L;

        private long MOBILE = -1L;

        private long PRIVILEGE = -1L;

    }

    /**
     * 增加模块
     * @param module 模块
     * @return 是否成功
     * @throws Exception 异常
     */
    public boolean addModule(Module module) throws Exception {
        if (module == null) {
            return false;
        }
        // Resetting the id to -1 before saving lets the check below tell whether save assigned a
        // real id. A module that stays negative is reported as not added and is not cached.
        module.setId(-1);
        ModuleDAO.getInstance().save(module);
        if (module.getId() >= 0) {
            // A cache failure does not fail the add, because the row is already saved. The method
            // falls back to ModuleCache.reInit and still returns true.
            try {
                // 添加到缓存中
                ModuleCache.cache(module);
            } catch (Exception e) {
                // 有异常重置缓存
                ModuleCache.reInit();
            }
            return true;
        }
        return false;
    }

    /**
     * 获取所有模块
     * @return 所有模块
     */
    public List getAllModules() {
        // Passes true to the cache, whereas getAllModuleIDs and getAllRoleModulePrivilege pass
        // false, so the lists they read can differ.
        return ModuleCache.getAllModules(true);
    }

    /**
     * 获取所有模块id
     * @return 所有模块id
     */
    public List getAllModuleIDs() {
        // Each module id is boxed into a Long in cache order. A null list from the cache yields an
        // empty list, not null.
        List list = ModuleCache.getAllModules(false);
        List idList = new ArrayList();
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Module module = (Module) list.get(i);
                idList.add(new Long(module.getId()));
            }
        }
        return idList;
    }

    /**
     * 获取所有模块(id大于1)的模块权限
     */
    public List getAllRoleModulePrivilege() {
        List list = ModuleCache.getAllModules(false);
        List moduleprivilegeList = new ArrayList();
        if (list != null) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                Module module = (Module) list.get(i);
                // Builds one privilege per module with the fixed arguments 1 and 1, then keeps
                // only those whose module id is above 1. For example, cached ids [1, 2, 3] give
                // privileges for modules 2 and 3.
                RoleModulePrivilege rmp = new RoleModulePrivilege(
                        module.getId(),
                        1,
                        1
                );
                if (rmp.getModuleid() > 1) {
                    try {
                        moduleprivilegeList.add(rmp);
                    } catch (Exception e) {
                        FRLogger.getLogger().error(e.getMessage());
                    }
                }
            }
        }

        return moduleprivilegeList;
    }

    /**
     * 删除一个模块
     * @param id 模块id
     * @return 是否成功
     * @throws Exception 异常
     */
    public boolean deleteModule(long id) throws Exception {
        // The cache is touched only when the DAO reports the row deleted, so a failed delete
        // leaves the cache as it was. The same reInit fallback as in addModule covers errors while
        // removing the cached entry.
        boolean success = ModuleDAO.getInstance().deleteByID(id);
        if (success) {
            try {
                // 删除缓存
                ModuleCache.removeCache(id);
            } catch (Exception e) {
                // 有异常重置缓存
                ModuleCache.reInit();
            }
        }
        return success;
    }

    /**
     * 获取模块根节点显示信息
     * @param userid 用户
     * @return 模块根节点显示信息
     * @throws Exception 异常
     */
    public JSONArray getModuleRootShowInfo(long userid) throws Exception {
        return ModuleCache.getModuleRootShowInfo(userid);
    }

    /**
     * 获取模块根节点信息
     * @return 模块根节点信息
     * @throws JSONException 异常
     */
    public JSONArray getModuleRootInfo() throws JSONException{
        return ModuleCache.getRootNodeInfo();
    }

    /**
     * 获取模块节点信息(授权过的)
     * @param userid 用户
     * @return 授权过的模块节点信息
     * @throws Exception 异常
     */
    public JSONArray getAuthorizedModuleItems(long userid) throws Exception {
        // The set returned by UserControl is modified in place. Entries to drop are gathered first
        // and removed after the loop, because removing them from the set while iterating could
        // break the iterator.
        Set set = UserControl.getInstance().getAllModulePrivileges(userid);
        Set removeSet = new HashSet();
        Iterator iterator = set.iterator();
        while(iterator.hasNext()){
            RoleModulePrivilege rmp = (RoleModulePrivilege) iterator.next();
            if(hasNoAuthority(rmp)){
                removeSet.add(rmp);
            }
        }
        set.removeAll(removeSet);
        // Only the privileges left after filtering reach the cache. When grade authority is off,
        // the set is passed on unchanged.
        return ModuleCache.getAuthorizedModuleItemsFromPrivilegeSet(set);
    }

    /**
     * 获取模块节点显示信息
     * @param moduleid 模块id
     * @param userid 用户id
     * @return 模块节点显示信息
     */
    public JSONObject getModuleNodeShowInfo(long moduleid, long userid) throws Exception {
        return ModuleCache.getNodeInfo(moduleid, userid);
    }

    /**
     * 判断用户是否无权限访问模块
     * @param rmp 模块权限
     * @return 是否无权限访问
     */
    private boolean hasNoAuthority(RoleModulePrivilege rmp){
        // Filtering applies only when grade authority is on. Then a privilege is dropped if it is
        // not authorised (0) or its module id is 1 or lower. For example, module 1 with authorised
        // 1 is dropped, and module 5 with authorised 0 is dropped too.
        return FSConfig.getInstance().isGradeAuthority() && (rmp.getAuthorized() == 0 || rmp.getModuleid() <= 1);
    }

    /**
     * 初始化module id
     *
     */
    private void initModuleID() throws Exception {
        // Double-checked: the outer test skips the lock once loading has succeeded, and the inner
        // repeat under the class lock stops two threads from both scanning. Success is judged only
        // by LOG (module 11), so once 11 is found no further scan runs, even if other fields are
        // still -1.
        if (m_ID.LOG < 0 && ID_INIT_MARK < retryTimes) {
            synchronized (ModuleControl.class) {
                if (m_ID.LOG < 0 && ID_INIT_MARK < retryTimes) {
                    // The attempt is counted before the query. A findAll that throws or returns no
                    // module 11 still uses up one of the five attempts.
                    ID_INIT_MARK++;
                    List list = ModuleDAO.getInstance().findAll();
                    if (list != null) {
                        int len = list.size();
                        for (int i = 0; i < len; i++) {
                            Module m = (Module) list.get(i);
                            // Each matched id is stored as itself; for example, a module with id 7
                            // sets DATA_SETTINGS to 7. Ids 1, 4, 6 and any id not listed here are
                            // ignored.
                            if (2 == m.getId()) {
                                this.m_ID.REPORT_MANAGER = m.getId();
                            } else if (3 == m.getId()) {
                                this.m_ID.CUSTOM = m.getId();
                            } else if (5 == m.getId()) {
                                this.m_ID.SERVER_SETTINGS = m.getId();
                            } else if (7 == m.getId()) {
                                this.m_ID.DATA_SETTINGS = m.getId();
                            } else if (8 == m.getId()) {
                                this.m_ID.REGISTER_INFO = m.getId();
                            } else if (9 == m.getId()) {
                                this.m_ID.MONITOR = m.getId();
                            } else if (10 == m.getId()) {
                                this.m_ID.ACCESS_INFO = m.getId();
                            } else if (11 == m.getId()) {
                                this.m_ID.LOG = m.getId();
                            } else if (12 == m.getId()) {
                                this.m_ID.SYSEXAM = m.getId();
                            }  else if (13 == m.getId()) {
                                this.m_ID.PROCESSMANAGER = m.getId();
                            }  else if (14 == m.getId()) {
                                this.m_ID.TITLE = m.getId();
                            } else if(15 == m.getId()) {
                                this.m_ID.BIDATASETTINGS = m.getId();
                            } else if (16 == m.getId()) {
                                this.m_ID.SCHEDULE = m.getId();
                            } else if(17 == m.getId()) {
                                this.m_ID.MOBILE = m.getId();
                            } else if(18 == m.getId()) {
                                this.m_ID.PRIVILEGE = m.getId();
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasReportManagerModulePrivilege(long userid) throws Exception {
        // Order matters. The super manager passes before module ids are loaded, so it is
        // unaffected by a failed load. A negative user id is then denied without querying the
        // database.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.REPORT_MANAGER;
        // A negative id here means module 2 was not found, either because it is absent from the
        // table or because the retries ran out. The check throws rather than quietly denying
        // access.
        if (mid < 0) {
            throw new RuntimeException("[Module REPORTMANAGER ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasCustomModulePrivilege(long userid) throws Exception {
        // Same sequence as hasReportManagerModulePrivilege, applied to module 3.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.CUSTOM;
        if (mid < 0) {
            throw new RuntimeException("[Module CUSTOM ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * Same sequence as hasReportManagerModulePrivilege, applied to module 18. It has no javadoc,
     * unlike most of its neighbours.
     */
    public boolean hasPrivilegeModulePrivilege(long userId) throws Exception{
        if (userId == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userId < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.PRIVILEGE;
        if (mid < 0) {
            throw new RuntimeException("[Module CUSTOM ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userId, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasServerSettingsModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 5.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.SERVER_SETTINGS;
        if (mid < 0) {
            throw new RuntimeException("[Module SERVERSETTINGS ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasDataSettingsModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 7.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.DATA_SETTINGS;
        if (mid < 0) {
            throw new RuntimeException("[Module DATASETTINGS ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasRegisterInfoModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 8.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.REGISTER_INFO;
        if (mid < 0) {
            throw new RuntimeException("[Module REGISTERINFO ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasMonitorModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 9.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.MONITOR;
        if (mid < 0) {
            throw new RuntimeException("[Module MONITOR ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasAccessInfoModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 10.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.ACCESS_INFO;
        if (mid < 0) {
            throw new RuntimeException("[Module ACCESSINFO ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasLogModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 11, the id that initModuleID treats as the sign that
        // loading succeeded. If this id is resolved, no further retry happens for the other ids.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.LOG;
        if (mid < 0) {
            throw new RuntimeException("[Module LOG ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 是否具有执行模块的权限
     * @param userid 用户id
     * @return 是否具有权限
     */
    public boolean hasScheduleModulePrivilege(long userid) throws Exception {
        // Same sequence, applied to module 16.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.SCHEDULE;
        if (mid < 0) {
            throw new RuntimeException("[Module SCHEDULE ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * Same sequence as the other checks, applied to module 12. It has no javadoc.
     */
    public boolean hasSysExamModulePrivilege(long userid) throws Exception {
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.SYSEXAM;
        if (mid < 0) {
            throw new RuntimeException("[Module SYSEXAM ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * Same sequence, applied to module 13.
     */
    public boolean hasProcessManagerModulePrivilege(long userid) throws Exception {
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.PROCESSMANAGER;
        if (mid < 0) {
            throw new RuntimeException("[Module PROCESSMANAGER ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * Same sequence, applied to module 14.
     */
    public boolean hasFSTitlePrivilege(long userid) throws Exception {
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.TITLE;
        if (mid < 0) {
            throw new RuntimeException("[Module TITLE ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * BI设置相关权限
     * @param userid 用户id
     * @return 是否具有权限
     * @throws Exception 异常
     */
    public boolean hasBIManagerPrivilege(long userid) throws Exception {
        // Same sequence, applied to module 15.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.BIDATASETTINGS;
        if (mid < 0) {
            throw new RuntimeException("[Module BIData ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }

    /**
     * 手机查看相关权限
     * @param userid 用户id
     * @return 是否具有权限
     * @throws Exception 异常
     */
    public boolean hasMobileManagerPrivilege(long userid) throws Exception {
        // Same sequence, applied to module 17.
        if (userid == UserControl.getInstance().getSuperManagerID()) {
            return true;
        }
        if (userid < 0) {
            return false;
        }
        this.initModuleID();
        long mid = this.m_ID.MOBILE;
        if (mid < 0) {
            throw new RuntimeException("[Module BIData ID] inited failed!");
        }
        return UserControl.getInstance().hasModulePrivilege(userid, mid);
    }
}
