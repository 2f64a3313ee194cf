/*
 * Keeps a signed-in user's name and authorities through the base loader, plus an extra array
 * returned by getDepartmentAndPost; logout hands the session and response to
 * FSLoadLogoutAction.logout2RemoveInfo.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.web.service.FSLoadLogoutAction;
import com.fr.general.FArray;
import com.fr.privilege.session.AbstractPrivilegeLoader;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 权限读取类
 */
public class FServicePrivilegeLoader extends AbstractPrivilegeLoader {

    private FArray positions;

    public FServicePrivilegeLoader(String username, FArray authorities, FArray positions){
        super(username, authorities);
        this.positions = positions;
    }

    @Override
    public void logout(HttpSession session, HttpServletResponse res) {
        FSLoadLogoutAction.logout2RemoveInfo(session, res);
    }

    public FArray getDepartmentAndPost() {
        return positions;
    }

}
