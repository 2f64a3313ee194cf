/*
 * For the user named by the userId parameter, returns every entry privilege and module privilege
 * granted through that user's company roles and custom roles. The caller needs the
 * privilege-module right. The lists from all roles are joined in role order, company roles first,
 * and written as the "entries" and "modules" arrays.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取用户相关权限信息.
 *
 */
public class FSSetAuthGetUserAuthAction extends ActionNoSessionCMD {

    /**
     * 具体执行
     *
     * @param req 请求
     * @param res 应答
     * @throws Exception 错误
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long currentUserId = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(currentUserId)) {
            throw new NoPrivilegeException();
        }

        // Long.valueOf throws NumberFormatException on a missing or non-numeric userId, so the
        // request fails before any output.
        long userId = Long.valueOf(WebUtils.getHTTPRequestParameter(req, "userId"));

        JSONObject jo = new JSONObject();

        List entryPrivilegeList = new ArrayList();
        List modulePrivilegeList = new ArrayList();

        // Privileges are appended without merging, so an entry granted by two roles appears twice.
        Set<CompanyRole> companyRoles = CompanyRoleControl.getInstance().getCompanyRoleSet(userId);
        for (CompanyRole companyRole : companyRoles) {
            entryPrivilegeList.addAll(CompanyRoleControl.getInstance().getAllEntryPrivilegesJO(companyRole.getId()));
            modulePrivilegeList.addAll(CompanyRoleControl.getInstance().getAllModulePrivilegesJO(companyRole.getId()));
        }

        // The custom roles are fetched through UserControl, while the company roles above come
        // from CompanyRoleControl.
        Set<CustomRole> customRoles = UserControl.getInstance().getSRoles(userId);
        for (CustomRole customRole : customRoles) {
            entryPrivilegeList.addAll(CustomRoleControl.getInstance().getAllEntryPrivilegesJO(customRole.getId()));
            modulePrivilegeList.addAll(CustomRoleControl.getInstance().getAllModulePrivilegesJO(customRole.getId()));
        }

        // The plain lists become JSONArrays only here, after both kinds of role have added to
        // them.
        jo.put("entries", new JSONArray(entryPrivilegeList));
        jo.put("modules", new JSONArray(modulePrivilegeList));

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * 返回这个cmd命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "auth_getUserAuth";
    }


}
