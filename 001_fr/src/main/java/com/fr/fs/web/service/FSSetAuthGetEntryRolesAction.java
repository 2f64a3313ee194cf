/*
 * Answers a request for the roles that hold privileges on one entry, as a JSON array. actionCMD
 * first requires the privilege module. It then reads entryId and fetches the caller's department
 * and custom-role info once. addCompanyRole and addCustomRole append matching rows to one shared
 * array, company roles first, and both use hasDepOrCRolePrivilege to keep only roles that this
 * info covers. The array is printed and the writer closed.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.DAOBean;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetEntryRolesAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
        // An empty or absent entryId returns with nothing written to the response, whereas a
        // request with no matching roles prints an empty array.
        if(StringUtils.isEmpty(entryId)) {
            return ;
        }
        JSONArray result = new JSONArray();

        // Fetched once and handed to both helpers, so every role is filtered against the same
        // list.
        JSONArray userDepAndCRolePrivileges = UserControl.getInstance().getAllDepAndCRoleInfo(userId);

        addCompanyRole(result, entryId, userDepAndCRolePrivileges);
        addCustomRole(result, entryId, userDepAndCRolePrivileges);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getEntryRoles";
    }

    /**
     * Each company role the caller covers has all of its entry privileges scanned, and every
     * privilege on the requested entry adds one row.
     */
    private void addCompanyRole(JSONArray ja, String entryId, JSONArray userDepAndCRolePrivileges) throws Exception {
        List<CompanyRole> companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
        for(CompanyRole companyRole : companyRoles)  {
            if(!hasDepOrCRolePrivilege(companyRole, userDepAndCRolePrivileges)) {
                continue;
            }
            List<EntryTypeAndID> entryTypeAndIDs = CompanyRoleControl.getInstance().getAllEntryPrivileges(companyRole.getId());
            for(EntryTypeAndID entryTypeAndID : entryTypeAndIDs) {
                // The entry key is the type written directly before the id, so type 3 with id 125
                // matches entryId "3125"; each matching privilege adds a separate row.
                if(ComparatorUtils.equals(entryId, entryTypeAndID.getType() + "" + entryTypeAndID.getId())) {
                    JSONObject jo = new JSONObject();
                    jo.put("view", entryTypeAndID.getView());
                    jo.put("design", entryTypeAndID.getAuthorized());
                    jo.put("edit", entryTypeAndID.getEdit());
                    jo.put("departmentId", companyRole.getDepartmentId());
                    jo.put("postId", companyRole.getPostId());
                    // The id is the fixed prefix "10086" joined with the post id, so post 7 yields
                    // "100867"; the department and post ids are sent as separate fields as well.
                    jo.put("id", "10086"+ companyRole.getPostId());
                    ja.put(jo);
                }
            }
        }
    }

    private void addCustomRole(JSONArray ja, String entryId, JSONArray userDepAndCRolePrivileges) throws Exception{
        List<CustomRole> customRoles = CustomRoleControl.getInstance().getAllCustomRole();
        for(CustomRole customRole : customRoles) {
            if(!hasDepOrCRolePrivilege(customRole, userDepAndCRolePrivileges)) {
                continue;
            }
            List<EntryTypeAndID> entryTypeAndIDs = CustomRoleControl.getInstance().getAllEntryPrivileges(customRole.getId());
            for(EntryTypeAndID entryTypeAndID : entryTypeAndIDs) {
                if(ComparatorUtils.equals(entryId, entryTypeAndID.getType() + "" + entryTypeAndID.getId())) {
                    JSONObject jo = new JSONObject();
                    jo.put("view", entryTypeAndID.getView());
                    jo.put("design", entryTypeAndID.getAuthorized());
                    jo.put("edit", entryTypeAndID.getEdit());
                    // Custom-role rows carry the role's own id and have no department or post
                    // fields.
                    jo.put("id", customRole.getId());
                    ja.put(jo);
                }
            }
        }
    }

    /**
     * Returns true at the first array entry that matches the role, and entries without an "id" key
     * are ignored. An entry with "departmentid" can match only a company role with that department
     * id. An entry without it is treated as a custom role and matches when its "text", or "" if
     * absent, equals the role name. An empty array yields false, so no role is listed.
     */
    private boolean hasDepOrCRolePrivilege(DAOBean role, JSONArray ja) throws Exception {
        int len = ja.length();
        for(int i = 0; i < len; i++) {
            JSONObject depOrCroleJO = ja.getJSONObject(i);
            if(depOrCroleJO.has("id")) {
                if(depOrCroleJO.has("departmentid")) {
                    long depId = depOrCroleJO.getLong("departmentid");
                    if(role instanceof CompanyRole && depId == ((CompanyRole) role).getDepartmentId()) {
                        return true;
                    }
                } else {
                    String customRoleName  = depOrCroleJO.has("text") ? depOrCroleJO.getString("text") : "";
                    if(role instanceof CustomRole && ComparatorUtils.equals(customRoleName, ((CustomRole) role).getRolename())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
