/*
 * Concrete authentication for users from the platform database, adding nothing beyond
 * FSAuthentication's handling of UserInfo.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.FSAuthentication;

/**
 * 用平台数据库里的用户登录的认证对象
 */
public class DaoFSAuthentication extends FSAuthentication {

    public DaoFSAuthentication(UserInfo userInfo) {
        super(userInfo);
    }
}
