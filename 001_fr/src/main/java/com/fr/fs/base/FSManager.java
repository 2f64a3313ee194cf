/*
 * Exposes one shared FSKeeper. Its access check only tests whether an authentication object
 * exists: null gives FS_AUTH_ERROR and anything else gives SUCCESS.
 */
package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.base.FSPrivilegeVote;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;

/**
 * 平台服务的入口检查
 */
public class FSManager {

    private static final FSKeeper KEEPER = new FSKeeper();

    private FSManager() {
    }

    public static FSKeeper getFSKeeper() {
        return KEEPER;
    }

    /**
     * 平台的访问检查: 登录了平台的才能访问, 否则跳转到平台的登录页.
     */
    public static class FSKeeper {

        public PrivilegeVote access(FSAuthentication authentication) {
            // No property of the authentication is inspected.
            return authentication == null ? FSPrivilegeVote.FS_AUTH_ERROR : PrivilegeVoteImpls.SUCCESS;
        }
    }
}
