/*
 * Holds one remote design user's name, ID, last activity time and the paths that user has locked;
 * UserEnv keeps the lock list in step with its own path map and unregisters the user once
 * isTimeout is true.
 */
package com.fr.web.core.service.RemoteDesignAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户信息
 */

public class UserInfo {

    private String userName;

    private String userID;

    /**
     * Starts as the shared immutable empty list and is swapped for an ArrayList on the first
     * lockFile call.
     */
    private List locks = Collections.EMPTY_LIST;

    protected long lastTime;

    UserInfo(String userName, String userID) {
        this.setUserName(userName);
        this.setUserID(userID);
        this.lastTime = System.currentTimeMillis();
    }

    /**
     * 锁定文件
     * @param path 文件路径
     */
    public void lockFile(String path) {
        // An identity check, so only the shared empty list is replaced and later calls keep adding
        // to the same ArrayList.
        if (this.getLocks() == Collections.EMPTY_LIST) {
            this.locks = new ArrayList();
        }
        this.getLocks().add(path);
    }

    /**
     * 给文件解锁
     * @param path 文件路径
     */
    public void unlockFile(String path) {
        this.getLocks().remove(path);
    }


    /**
     * 检查连接是否超时
     * @return 是否超时
     */
    public boolean isTimeout() {
        // Strictly more than 120000 ms: last activity 121 s ago gives true, exactly 120 s gives
        // false.
        return System.currentTimeMillis() - lastTime > 120 * 1000; //默认超时时间2分钟
    }

    /**
     * 更新最后使用的时间
     */
    public void updateTime() {
        this.lastTime = System.currentTimeMillis();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    public List getLocks() {
        return locks;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
