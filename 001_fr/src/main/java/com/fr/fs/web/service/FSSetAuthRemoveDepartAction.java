/*
 * Deletes the department named by the id parameter for callers with the custom-module privilege,
 * and other callers get a NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除部门信息.
 *
 */
public class FSSetAuthRemoveDepartAction extends ActionNoSessionCMD {

    /**
     * 删除部门信息.
     *
     * @param req HttpServletRequest 请求
     * @param res HttpServletResponse 响应
     * @throws Exception 删除部门异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        // No response body is written. A missing or non-numeric id makes Long.valueOf throw before
        // anything is deleted.
        DepartmentControl.getInstance().deleteDepartment(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id")));
    }

    /**
     * CMD命令.
     *
     * @return auth_removedepart
     */
    public String getCMD() {
        return "auth_removedepart";
    }
}
