/*
 * Updates only the report-entry privileges for a role's platform ES scope (command `auth_addjes`).
 * It reuses the parsers of `FSSetAuthAddCompanyRoleAction` on the same
 * `reports_add`/`reports_remove` parameters. Users with custom-module privilege or a root
 * authentication may call it. The response is the role id, or "false" on a `DAOException`.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOException;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置管理平台ES的权限
 */
public class FSSetAuthAddCompanyRoleESAction extends ActionNoSessionCMD {

    public FSSetAuthAddCompanyRoleESAction() {

    }

    public String getCMD() {
        return "auth_addjes";
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(request);
        Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(request);
        // The root check is null-safe: without an authentication the caller is treated as
        // non-root, and either condition is enough to pass.
        boolean isRoot = authentication != null && authentication.isRoot();
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)
                && !isRoot)
            throw new NoPrivilegeException();

        PrintWriter writer = WebUtils.createPrintWriter(response);
        JSONObject jo = new JSONObject(WebUtils.getHTTPRequestParameter(
                request, "role"));
        CompanyRole role = new CompanyRole();
        role.parseJSON(jo);
        // These are the same parameter names the main role action reads, "reports_add" and
        // "reports_remove", in the same JSON or plain-list formats.
        Set rset_add = FSSetAuthAddCompanyRoleAction
                .string2EntrySet(WebUtils.getHTTPRequestParameter(
                        request, FSSetAuthAddCompanyRoleAction.createParameter(
                                "reports",
                                "add")));
        Set rset_remove = FSSetAuthAddCompanyRoleAction
                .string2EntrySet(WebUtils.getHTTPRequestParameter(
                        request, FSSetAuthAddCompanyRoleAction.createParameter(
                                "reports",
                                "remove")));
        try {
            // Unlike the main role action, there is no new-role branch: the parsed id is passed as
            // it is, whatever its sign.
            CompanyRoleControl.getInstance().updateESPrivileges(role.getId(), rset_add, rset_remove);
        } catch (DAOException e) {
            // Only `DAOException` becomes "false"; any other failure propagates.
            writer.print("false");
            writer.flush();
            writer.close();
            return;
        }
        writer.print(role.getId());
        writer.flush();
        writer.close();
    }
}
