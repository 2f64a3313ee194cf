/*
 * Accepts every non-null authentication without checking a password. Only a system-manager match
 * also gets root status and the root role.
 */
package com.fr.privilege.providers;

import com.fr.privilege.Authentication;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 不做认证: 谁都可以访问; 用系统管理员的用户名密码登录的拥有全部权限.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    public boolean authenticate(Authentication authentication) throws Exception {
        if (authentication == null) {
            return false;
        }
        // isRootManager already set authenticated on a match. Other users are marked authenticated
        // here but get no authorities.
        if (!isRootManager(authentication)) {
            authentication.setAuthenticated(true);
        }
        return true;
    }

    public int uType() {
        return -1;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
