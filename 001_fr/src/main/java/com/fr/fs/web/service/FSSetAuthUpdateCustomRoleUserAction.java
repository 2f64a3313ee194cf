/*
 * Creates or updates a custom role and its members, for a user with the custom-module privilege.
 * The role parameter is decoded as a JSON object. If it has an id, the role is renamed, then users
 * are added from the addids list and removed using the delids list. Without an id, a new role is
 * created, users from addids are added, and the new role's JSON config is written back.
 * getRoleUserIds turns each comma-separated parameter into a long array, empty when the parameter
 * is missing or empty.
 */
package com.fr.fs.web.service;

import com.fr.base.BaseUtils;
import com.fr.fs.base.entity.CustomRole;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 添加管理用户或者设置自定义角色的成员.
 */
public class FSSetAuthUpdateCustomRoleUserAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long uid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(uid)) {
            throw new NoPrivilegeException();
        }
        JSONObject roleJson = (JSONObject) BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "role"));
        String customRoleName = roleJson.getString("name");

        //update
        if(roleJson.has("id")){
            //update rolename
            CustomRoleControl.getInstance().updateCustomRoleName(roleJson.getLong("id"), customRoleName);

            //add role users
            long[] aids = getRoleUserIds(req,"addids");
            // Adding runs before removing, so an id listed in both addids and delids is added and
            // then removed again.
            CustomRoleControl.getInstance().addUsers(roleJson.getLong("id"), aids);

            //remove role users
            long[] dids = getRoleUserIds(req,"delids");
            CustomRoleControl.getInstance().removeUsers(roleJson.getLong("id"), dids);

        }else{
            //create
            CustomRole customRole = new CustomRole(customRoleName, "");
            // The users below are attached by customRole.getId(), which is read only after this
            // call.
            CustomRoleControl.getInstance().addCustomRole(customRole);

            //add role users
            long[] aids = getRoleUserIds(req,"addids");
            CustomRoleControl.getInstance().addUsers(customRole.getId(), aids);

            // Only the create branch writes a response body; the update branch returns without
            // writing one.
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(
                    customRole.createJSONConfig()
            );
            writer.flush();
            writer.close();
        }
    }

    /**
     * Example: "12,7" gives {12, 7}, while a missing or empty parameter gives a zero-length array,
     * so addUsers and removeUsers always receive an array.
     */
    private long[] getRoleUserIds(HttpServletRequest req, String key){
        String ids = WebUtils.getHTTPRequestParameter(req, key);
        if(StringUtils.isNotEmpty(ids)){
            String[] idlist = ids.split(",");//ids split by comma


            long[] allids = new long[idlist.length];//id list
            for(int j = 0, len = idlist.length; j < len; j++){
                // Long.valueOf throws NumberFormatException for any piece that is not a number,
                // such as the empty middle piece of "3,,4".
                allids[j] = Long.valueOf(idlist[j]);
            }
            return allids;
        }
        return new long[0];
    }

    public String getCMD() {
        return "auth_updatesroleusers";
    }
}
