/*
 * Lists the users who can see one entry and the view, design and edit flags each holds, as a JSON
 * array. After the privilege-module check, a non-blank entryId is run through company roles and
 * then custom roles in the same way. For each role, its entry privileges are gathered into a set
 * and FSPrivilegeTools resolves the privilege on the entry. Where view is non-zero, every user of
 * that role is merged into the shared array through addUser, so a user reached through several
 * roles appears once with combined flags. A blank entryId prints an empty array.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.base.FSPrivilegeTools;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }
        String entryId = WebUtils.getHTTPRequestParameter(req, "entryId");
        JSONArray result = new JSONArray();
        if(!StringUtils.isBlank(entryId)) {
            addUserFromCompanyRole(result, entryId);
            addUserFromCustomRole(result, entryId);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(result);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getEntryUsers";
    }

    private void addUserFromCompanyRole(JSONArray ja, String entryId) throws Exception {
        // The first character of entryId is the type and the rest is the id, so "3125" gives type
        // 3 and id 125; a non-numeric part makes the parse throw NumberFormatException and the
        // request fails.
        int type = Integer.parseInt(entryId.substring(0, 1));
        long id = Long.parseLong(entryId.substring(1));
        EntryTypeAndID entryTypeAndID = EntryTypeAndID.getInstance(type, id);
        List<CompanyRole> companyRoles = CompanyRoleControl.getInstance().getAllCompanyRole();
        for(CompanyRole companyRole : companyRoles) {
             List<EntryTypeAndID> entryTypeAndIDs = CompanyRoleControl.getInstance().getAllEntryPrivileges(companyRole.getId());
             // Copying into a HashSet drops duplicate privileges before the resolution step.
             Set<EntryTypeAndID> entryTypeAndIDsSet = new HashSet<EntryTypeAndID>();
             entryTypeAndIDsSet.addAll(entryTypeAndIDs);
             EntryTypeAndID resultEntryTypeAndID = FSPrivilegeTools.getInstance().getEntryPrivilege(entryTypeAndIDsSet, entryTypeAndID);
             // A role whose resolved view is 0 contributes no users.
             if(resultEntryTypeAndID.getView() != 0) {
                 addCompanyUser(companyRole, resultEntryTypeAndID, ja);
                 // After a match, a new instance for the same type and id is used for the
                 // remaining roles instead of the one just passed to getEntryPrivilege.
                 entryTypeAndID = EntryTypeAndID.getInstance(type, id);
             }
        }
    }

    private void addUserFromCustomRole(JSONArray ja, String entryId) throws Exception{
        int type = Integer.parseInt(entryId.substring(0, 1));
        long id = Long.parseLong(entryId.substring(1));
        EntryTypeAndID entryTypeAndID = EntryTypeAndID.getInstance(type, id);
        List<CustomRole> customRoles = CustomRoleControl.getInstance().getAllCustomRole();
        for(CustomRole customRole : customRoles) {
            List<EntryTypeAndID> entryTypeAndIDs = CustomRoleControl.getInstance().getAllEntryPrivileges(customRole.getId());
            Set<EntryTypeAndID> entryTypeAndIDsSet = new HashSet<EntryTypeAndID>();
            entryTypeAndIDsSet.addAll(entryTypeAndIDs);
            EntryTypeAndID resultEntryTypeAndID = FSPrivilegeTools.getInstance().getEntryPrivilege(entryTypeAndIDsSet, entryTypeAndID);
            if(resultEntryTypeAndID.getView() != 0) {
                addCustomUser(customRole, resultEntryTypeAndID, ja);
                entryTypeAndID = EntryTypeAndID.getInstance(type, id);
            }
        }
    }

    /**
     * Each user id of the role is resolved to a User and merged, so a user in two company roles
     * updates the same row twice.
     */
    private void addCompanyUser(CompanyRole companyRole, EntryTypeAndID entryTypeAndID, JSONArray ja) throws Exception {
        Set<Long> companyUsers = CompanyRoleControl.getInstance().getUsersID(companyRole.getId());
        for(long userId : companyUsers) {
            User user = UserControl.getInstance().getUser(userId);
            addUser(user, ja, entryTypeAndID);
        }
    }

    /**
     * Merges one user into the array. If a row with the same id exists, each flag can only be
     * raised from 0 to 1, never lowered, and the method returns. Otherwise a new row is appended.
     * Example: an existing row with view 1 and design 0, met by a role whose design is 1, ends
     * with design 1. Each call scans the array linearly.
     */
    private void addUser(User user, JSONArray ja, EntryTypeAndID entryTypeAndID) throws Exception{
        int len = ja.length();
        for(int i = 0; i < len; i++) {
            JSONObject userJo =  ja.getJSONObject(i);
            if(userJo.getLong("id") == user.getId()) {
                long view = userJo.getLong("view");
                long newView = getView(entryTypeAndID.getView());
                if(view == 0 && newView == 1) {
                    userJo.put("view", 1);
                }

                long design = userJo.getLong("design");
                long newDesign = getDesignAndEdit(entryTypeAndID.getAuthorized());
                if(design == 0 && newDesign == 1) {
                    userJo.put("design", 1);
                }

                long edit = userJo.getLong("edit");
                long newEdit = getDesignAndEdit(entryTypeAndID.getEdit());
                if(edit == 0 && newEdit == 1) {
                    userJo.put("edit", 1);
                }
                return;
            }
        }

        JSONObject jo = user.createUnEditInfoJSONConfig();
        jo.put("view", getView(entryTypeAndID.getView()));
        jo.put("design", getDesignAndEdit(entryTypeAndID.getAuthorized()));
        jo.put("edit", getDesignAndEdit(entryTypeAndID.getEdit()));
        jo.put("id", user.getId());
        ja.put(jo);
    }

    private void addCustomUser(CustomRole customRole, EntryTypeAndID entryTypeAndID, JSONArray ja) throws Exception {
        Set<Long> customUsers = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        for(long userId : customUsers) {
            User user = UserControl.getInstance().getUser(userId);
            addUser(user, ja, entryTypeAndID);
        }
    }

    /**
     * Maps a view value of 2 to 1 and returns any other value unchanged.
     */
    private long getView(long view) {
        if(view == 2) {
            view = 1;
        }

        return view;
    }

    /**
     * Maps a design or edit value of 2 to 0 and returns any other value unchanged, so only a 1 can
     * raise the flag in addUser.
     */
    private long getDesignAndEdit(long desingOEdit) {
        if(desingOEdit == 2) {
            desingOEdit = 0;
        }

        return desingOEdit;
    }
}
