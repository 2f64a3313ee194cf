/*
 * Deletes the company role named by the id parameter for callers with the custom-module privilege,
 * and other callers get a NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除公司角色.
 *
 */
public class FSSetAuthRemoveCompanyRoleAction extends ActionNoSessionCMD {

    /**
     * 删除公司角色.
     *
     * @param req HttpServletRequest 请求
     * @param res HttpServletResponse 响应
     * @throws Exception 删除公司角色异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        // No response body is written. A missing or non-numeric id makes Long.valueOf throw before
        // anything is deleted.
        CompanyRoleControl.getInstance().deleteCompanyRole(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
    }

    /**
     * CMD命令.
     *
     * @return auth_removejrole
     */
    public String getCMD() {
        return "auth_removejrole";
    }
}
