/*
 * Keeps the registry of remote design users by ID and the file locks they hold. regUserName puts a
 * UserInfo into id_user_map, heartBeatByUserID refreshes its activity time, and unRegUserID or
 * checkUserConnectedTimeOut remove it and release its locks. Each lock is stored twice: as path to
 * owner in lockingFiles, and as a path in the owner's own lock list. Both copies are changed
 * together while the lockingFiles monitor is held. The current environment's user check timer is
 * started when the map reaches one user and stopped when it becomes empty, and authentications
 * live in a separate map that registration never touches.
 */
package com.fr.web.core.service.RemoteDesignAction;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.dav.UserBaseEnv;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

/**
 * 用户环境
 */
public class UserEnv implements UserBaseEnv {
    /**
     * 容器. id userNmae
     */
    private final Map id_user_map = new Hashtable();

    /**
     * Maps a path, with backslashes turned into forward slashes, to the UserInfo that holds its
     * lock; its monitor also guards each UserInfo's lock list.
     */
    private final Map lockingFiles = new HashMap();

    /**
     * id authentication 的hashMap
     */
    private HashMap authentication = new HashMap();

    /**
     * Set by unRegUserID when a removed user held at least one lock, and reset to false at the
     * start of each checkUserConnectedTimeOut pass.
     */
    private boolean isInformUsers = false;

    /**
     * 构造
     */
    public UserEnv() {

    }

    /**
     * 得到用户权限.
     * @param userid 用户id
     * @return 权限
     */
    public Authentication getAuthentication(String userid) {
        return (Authentication) this.authentication.get(userid);
    }

    /**
     * 给某个用户增加权限
     * @param userid 用户名
     * @param auth 权限
     */
    public void setAuthentication(String userid, Authentication auth) {
        if (this.authentication.containsKey(userid)) {
            this.authentication.remove(userid);
        }

        // An existing entry for the same ID is replaced, and a null auth is stored as a null
        // value.
        this.authentication.put(userid, auth);
    }

    /**
     * 是否通知用户(有用户的文件被解锁时)
     * @return 是否
     */
    public boolean isInformUsers() {
        return isInformUsers;
    }

    /**
     * 释放资源后,回调
     * @param path fr位置,需要使用/分割
     * @param id  owner id
     */
    public void setLockOwner(String path, String id) {
        // A null path does nothing, so no current lock is released.
        if (path == null) {
            return;
        }

        synchronized (lockingFiles) {
            // Any current owner loses the path first, so a path has at most one owner; with a null
            // or unknown id the call ends after this unlock.
            unlockFile(path);

            if (id == null) {
                return;
            }

            UserInfo user = (UserInfo) id_user_map.get(id);

            if (user == null) {
                return;
            }

            // Backslashes become forward slashes, so "a\b.cpt" and "a/b.cpt" name the same lock;
            // unlockFile and getLockOwnerID apply the same rewrite.
            path = path.replaceAll("\\\\", "/");
            lockingFiles.put(path, user);
            // The path also goes into the owner's own list, which is what unRegUserID and
            // regUserName walk to release all of that user's locks.
            user.lockFile(path);
        }
    }

    /**
     * 解锁资源
     * @param path fr位置,需要使用/分割
     */
    public void unlockFile(String path) {
        if (path == null) {
            return;
        }

        path = path.replaceAll("\\\\", "/");

        synchronized (lockingFiles) {
            UserInfo user = (UserInfo) lockingFiles.get(path);

            if (user != null) {
                user.unlockFile(path);
                lockingFiles.remove(path);
            }
        }
    }

    /**
     * 得到某个资源的锁住所有者(若此时没有锁住在,返回null)
     * @param path fr位置,需要使用/分割
     * @return id
     */
    public String getLockOwnerID(String path) {
        if (path == null) {
            return null;
        }

        path = path.replaceAll("\\\\", "/");

        UserInfo user;
        // Only the lookup is guarded; the ID is read after the monitor is released.
        synchronized (lockingFiles) {
            user = (UserInfo) lockingFiles.get(path);
        }

        return user == null ? null : user.getUserID();
    }


    /**
     * 根据userID获取用户名信息
     * @param userID 用户使用的ID
     * @return 用户名
     */
    public String getUserName(String userID) {
        if (userID == null) {
            return null;
        }

        UserInfo user = (UserInfo) id_user_map.get(userID);

        return user == null ? null : user.getUserName();
    }

    /**
     * 登陆用户注册.,request session入口
     * @param userName 用户名
     * @param userID id
     */
    public void regUserName(String userName, String userID) {
        if (userName == null || userID == null) {
            return;
        }

        UserInfo user = new UserInfo(userName, userID);
        // Registering an existing userID replaces its UserInfo with a fresh one that has no locks;
        // the locks of the replaced UserInfo are released.
        synchronized (lockingFiles) {
            // put returns the UserInfo that was replaced, if there was one.
            UserInfo old = (UserInfo) this.id_user_map.put(userID, user);
            if (old != null) {
                // The locks are copied into an array first, because unlockFile removes each path
                // from this same list while the loop runs.
                String[] oldLocks = (String[]) old.getLocks().toArray(new String[old.getLocks().size()]);
                for (int i = 0; i < oldLocks.length; i++) {
                    unlockFile(oldLocks[i]);
                }
            }
        }
        FRContext.getLogger().registLoggger(userID);

        Env currentEnv = FRContext.getCurrentEnv();
        if (currentEnv == null) {
            return;    //没有当前环境时，不需要启动定时器类来控制用户状态
        }

        // A size of 1 right after the put means the map was empty or the sole user re-registered;
        // in both cases the timer start is requested.
        if (id_user_map.size() == 1) {
            //一旦用户数增加到1个就需要启动统计定时器
            FRContext.getCurrentEnv().startUserCheckTimer();
        }
    }

    /**
     * 注销用户,request session注销入口
     * @param userID 用户id
     * @return 是否成功注销
     */
    public boolean unRegUserID(String userID) {
        // Null and unknown IDs count as already unregistered; the method returns true on every
        // path.
        if (userID == null) {
            return true;
        }

        UserInfo user = (UserInfo) this.id_user_map.get(userID);

        if (user == null) {
            return true;
        }

        synchronized (lockingFiles) {
            // Copied into an array for the same reason as in regUserName: unlockFile shrinks the
            // user's list during the loop.
            String[] filesLocked = (String[]) user.getLocks().toArray(new String[user.getLocks().size()]);

            for (int i = 0; i < filesLocked.length; i++) {
                unlockFile(filesLocked[i]);
            }

            if (filesLocked.length != 0) {
                isInformUsers = true;
            }

            // Removal happens inside the monitor, and setLockOwner looks the ID up inside the same
            // monitor, so no new lock can be given to this user between releasing its locks and
            // its removal.
            this.id_user_map.remove(userID);
        }
        FRContext.getLogger().unRegistLogger(userID);

        Env currentEnv = FRContext.getCurrentEnv();
        if (currentEnv == null) {
            return true;    //没有当前环境时，不需要定时器类来控制用户状态
        }

        // When the last user leaves, the timer is stopped and the data source manager's modified
        // tables are cleared.
        if (id_user_map.isEmpty()) {
            FRContext.getCurrentEnv().stopUserCheckTimer();    //停掉定时器
            DatasourceManager.getInstance().clearModifiedTable();
        }
        return true;
    }

    /**
     * 根据给出心跳更新UserInfo里的lastActiveTime.
     * filter入口
     * @param userID 用户id
     */
    public void heartBeatByUserID(String userID) {
        // Unknown IDs are ignored; a known ID gets its last active time set to now, which restarts
        // its two minute timeout.
        if (id_user_map.containsKey(userID)) {
            ((UserInfo) id_user_map.get(userID)).updateTime();
        }
    }

    /**
     * 判断userName是否已经注册登陆过了
     * request session 请求入口
     * @param userName 用户名
     * @param res HttpServletResponse
     * @return 是否。
     */
    public boolean isUserRegistrated(String userName, HttpServletResponse res) throws Exception {
        boolean isRegistrated = false;
        // Holding the Hashtable's own monitor, which its synchronized methods also use, keeps puts
        // and removes out during the iteration.
        synchronized (id_user_map) {
            Iterator iterator = id_user_map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                UserInfo userInfo = (UserInfo) entry.getValue();
                // Users are matched by name, not by ID, and the scan does not stop at the first
                // match.
                if (ComparatorUtils.equals(userInfo.getUserName(), userName)) {
                    isRegistrated = true;
                }
            }
        }
        return isRegistrated;
    }

    /**
     * 对于所有的登陆用户,检查所有有效用户的连接超时情况
     */
    public void checkUserConnectedTimeOut() {
        // The flag is reset first, so afterwards it reports only locks released during this pass.
        this.isInformUsers = false;    //开始检索时,先将informUsers标志置为false.

        if (id_user_map == null || id_user_map.isEmpty()) {
            return;
        }

        // 遍历键的副本, 因为注销用户会修改id_user_map
        for (Iterator iterator = new ArrayList(id_user_map.keySet()).iterator(); iterator.hasNext(); ) {
            // Iterating over a copy of the keys lets unRegUserID remove entries from id_user_map
            // without disturbing the loop.
            String userID = (String) iterator.next();
            UserInfo userInfo = (UserInfo) id_user_map.get(userID);
            // The null check covers a user removed by another thread after the key copy was taken.
            if (userInfo != null && userInfo.isTimeout()) {
                unRegUserID(userID);
            }
        }
    }
}
