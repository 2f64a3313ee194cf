/*
 * Writes department information to the response for callers with the custom-module privilege, and
 * other callers get a NoPrivilegeException.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 账户信息部分.
 *
 */
public class FSSetAuthGetSpecialDepartAction extends ActionNoSessionCMD {

    /**
     * 获取令拍
     *
     * @return "auth_getspecialdepart"
     */
    public String getCMD() {
        return "auth_getspecialdepart";
    }

    /**
     * 应用父类方法
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Unlike the post listing, this call is given the caller's own id. The false flag goes to
        // DepartmentControl unchanged.
        writer.print(DepartmentControl.getInstance().getDepartmentInfoPrivilege(userid, false).toString());
        writer.flush();
        writer.close();
    }
}
