/*
 * Lists every user who holds a privilege on one module through a company role or a custom role,
 * and writes the list to the response as a JSON array. actionCMD checks the caller's
 * privilege-module right, then scans company roles and then custom roles. For each role privilege
 * whose module id matches the moduleId parameter, every member of that role is passed to addUser.
 * addUser keeps one entry per user id in the shared array and merges the view and design flags, so
 * a user reached through several roles appears only once.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.RoleModulePrivilege;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取模块下的人员信息.
 *
 */
public class FSSetAuthGetModuleUsersAction extends ActionNoSessionCMD {

    /**
     * 具体执行
     *
     * @param req 请求
     * @param res 应答
     * @throws Exception 错误
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        long userId = ServiceUtils.getCurrentUserID(req);

        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        // moduleId is compared as text with each privilege's module id turned into a string, so
        // "7" matches module 7 but "07" or " 7" do not.
        String moduleId = WebUtils.getHTTPRequestParameter(req, "moduleId");
        JSONArray result = new JSONArray();
        // Company-role users are added before custom-role users, so array order follows that.
        addUserFromCompanyRole(result, moduleId);
        addUserFromCustomRole(result, moduleId);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result);
        writer.flush();
        writer.close();
    }

    /**
     * 返回这个cmd命令
     *
     * @return 命令
     */
    public String getCMD() {
        return "auth_getModuleUsers";
    }

    /**
     * Walks every company role and each of its module privileges. A role with two matching
     * privileges for the same module sends its users twice, and addUser merges the second visit
     * into the first entry.
     */
    private void addUserFromCompanyRole(JSONArray ja, String moduleId) throws Exception {
        List<CompanyRole> companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
        for (CompanyRole companyRole : companyRoles) {
            List<RoleModulePrivilege> roleModulePrivileges = CompanyRoleControl.getInstance().getAllModulePrivileges(companyRole.getId());
            for (RoleModulePrivilege roleModulePrivilege : roleModulePrivileges) {
                if (ComparatorUtils.equals(moduleId, roleModulePrivilege.getModuleid() + "")) {
                    addCompanyUser(companyRole, roleModulePrivilege, ja);
                }
            }
        }

    }

    private void addUserFromCustomRole(JSONArray ja, String moduleId) throws Exception {
        List<CustomRole> customRoles = CustomRoleControl.getInstance().getAllCustomRole();
        for (CustomRole customRole : customRoles) {
            List<RoleModulePrivilege> roleModulePrivileges = CustomRoleControl.getInstance().getAllModulePrivileges(customRole.getId());
            for (RoleModulePrivilege roleModulePrivilege : roleModulePrivileges) {
                if (ComparatorUtils.equals(moduleId, roleModulePrivilege.getModuleid() + "")) {
                    addCustomUser(customRole, roleModulePrivilege, ja);
                }
            }
        }

    }

    /**
     * Each member id is looked up through UserControl and merged into the array.
     */
    private void addCompanyUser(CompanyRole companyRole, RoleModulePrivilege rmp, JSONArray ja) throws Exception {
        Set<Long> companyUsers = CompanyRoleControl.getInstance().getUsersID(companyRole.getId());
        for (long userId : companyUsers) {
            User user = UserControl.getInstance().getUser(userId);
            addUser(user, ja, rmp);
        }
    }

    private void addCustomUser(CustomRole customRole, RoleModulePrivilege rmp, JSONArray ja) throws Exception {
        Set<Long> customUsers = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        for (long userId : customUsers) {
            User user = UserControl.getInstance().getUser(userId);
            addUser(user, ja, rmp);
        }
    }

    /**
     * Searches the array built so far by id, so the cost grows with the number of users times the
     * number of matches. Example: a user first added with view 0 and design 1, then met again
     * through a role with view 1 and design 0, ends with view 1 and design 1.
     */
    private void addUser(User user, JSONArray ja, RoleModulePrivilege rmp) throws Exception {
        int len = ja.length();
        for (int i = 0; i < len; i++) {
            JSONObject userJo = ja.getJSONObject(i);
            if (userJo.getLong("id") == user.getId()) {
                long view = userJo.getLong("view");
                long newView = rmp.getView();
                // A flag only goes from 0 to 1 here, and a later role never clears a 1.
                if (view == 0L && newView == 1L) {
                    userJo.put("view", 1);
                }
                long design = userJo.getLong("design");
                long newDesign = rmp.getAuthorized();
                if (design == 0L && newDesign == 1L) {
                    userJo.put("design", 1);
                }
                return;
            }
        }

        // On the first sighting of a user, the entry starts from the user's own info and takes
        // view and design straight from this privilege.
        JSONObject jo = user.createUnEditInfoJSONConfig();
        jo.put("view", rmp.getView());
        jo.put("design", rmp.getAuthorized());
        jo.put("id", user.getId());
        ja.put(jo);
    }
}
