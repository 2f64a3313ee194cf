/*
 * Returns the users the caller may manage, each marked "inDepart" when it belongs to a given
 * department post or custom role once pending additions and removals from the request are applied.
 * The caller needs either the custom module or the privilege module. The addlist and dellist
 * parameters are parsed into id sets. departid together with postid selects the company path,
 * otherwise roleName selects the custom-role path, and both fill one array that is printed. With
 * neither given, an empty array is sent.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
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

public class FSSetAuthGetFilterDPUsersAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {

        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid) && !ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        JSONArray allUsers = new JSONArray();
        String departId = WebUtils.getHTTPRequestParameter(req, "departid");
        String postId = WebUtils.getHTTPRequestParameter(req, "postid");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");
        String roleName = WebUtils.getHTTPRequestParameter(req, "roleName");
        String add = WebUtils.getHTTPRequestParameter(req, "addlist");
        String delete = WebUtils.getHTTPRequestParameter(req, "dellist");
        HashSet addset = new HashSet();
        HashSet delset = new HashSet();
        // Both lists are comma-separated ids, so "5,7" becomes {5, 7}; an item that is not a
        // number makes Long.valueOf throw and the request fails.
        if (StringUtils.isNotEmpty(add)) {
            String[] addlist = add.split(",");
            for (String item : addlist) {
                addset.add(Long.valueOf(item));
            }
        }
        if (StringUtils.isNotEmpty(delete)) {
            String[] dellist = delete.split(",");
            for (String item : dellist) {
                delset.add(Long.valueOf(item));
            }
        }

        // When departid, postid and roleName are all given, the company path wins and roleName is
        // ignored.
        if (departId != null && postId != null) {
            filterCompanyUser(userid, departId, postId, keyword, allUsers, addset, delset);
        } else if (roleName != null) {
            filterCustomUser(userid, roleName, keyword, allUsers, addset, delset);
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(allUsers.toString());
        writer.flush();
        writer.close();
    }

    private void filterCompanyUser(long userid, String departId, String postId, String keyword, JSONArray allUsers, Set addset, Set delset) throws Exception {
        // Both ids must be numeric, or Long.valueOf throws NumberFormatException.
        long did = Long.valueOf(departId);
        long pid = Long.valueOf(postId);
        List list = UserControl.getInstance().findAllAuthUser(userid);
        // A null user list produces no rows at all.
        if (list != null) {
            Set uids = UserControl.getInstance().getDepartPostUsers(did, pid);
            int len = list.size();
            for (int i = 0; i < len; i++) {
                User user = (User) list.get(i);
                // containKeyword returns true for users who do not match the keyword, so those
                // users are skipped.
                if (containKeyword(user, keyword)) {
                    continue;
                }
                JSONObject jo = user.createUnEditInfoJSONConfig();
                // Removal wins over membership and addition: a user in uids whose id is also in
                // dellist is sent without the flag.
                long uid = user.getId();
                // 存在或添加，判定在部门中，不存在或删除，判断为不在部门中
                if ((uids.contains(uid) || addset.contains(uid)) && !delset.contains(uid)) {
                    jo.put("inDepart", true);
                }
                allUsers.put(jo);
            }
        }
    }

    private void filterCustomUser(long userid, String roleName, String keyword, JSONArray allUsers, Set addset, Set delset) throws Exception {
        List list = UserControl.getInstance().findAllAuthUser(userid);
        CustomRole customRole = CustomRoleControl.getInstance().findByCustomRoleName(roleName);
        Set customRoleUserIds = new HashSet();
        // An unknown role name leaves the id set empty, so only users listed in addlist can be
        // marked.
        if (customRole != null) {
            customRoleUserIds = CustomRoleControl.getInstance().getUsersID(customRole.getId());
        }

        for (Object aList : list) {
            User user = (User) aList;
            if (containKeyword(user, keyword)) {
                continue;
            }
            JSONObject jo = user.createUnEditInfoJSONConfig();
            long uid = user.getId();
            // 存在或添加，判定在部门中，不存在或删除，判断为不在部门中
            if ((customRoleUserIds.contains(uid) || addset.contains(uid)) && !delset.contains(uid)) {
                jo.put("inDepart", true);
            }
            allUsers.put(jo);
        }
    }

    /**
     * Returns true when the user is to be filtered out, meaning a keyword is given and neither the
     * username nor the realname contains it; a null realname counts as no match. A null keyword
     * keeps every user. Example: keyword "li" keeps "lisa" and drops "tom" whose realname is null.
     */
    private boolean containKeyword(User user, String keyword) {
        if (keyword == null) {
            return false;
        }
        return !user.getUsername().contains(keyword) &&
                (user.getRealname() == null || !user.getRealname().contains(keyword));
    }

    public String getCMD() {
        return "auth_getfilterusers";
    }

}
