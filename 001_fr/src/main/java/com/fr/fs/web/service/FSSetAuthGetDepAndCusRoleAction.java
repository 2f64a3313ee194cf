/*
 * Serves auth_getdepandcusrole by building one tree: the departments the current user may see,
 * followed by a synthetic Role node whose children are the custom roles visible to that user.
 * Department ids get a "1" prefix and role ids a "2" prefix so both kinds share one id space. For
 * example, department 5 becomes "15" and role 5 becomes "25". The privilege-module privilege is
 * required.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetDepAndCusRoleAction extends ActionNoSessionCMD {

    /**
     * String id of the synthetic Role node; every role node's parentID is set to this value.
     */
    private String customRoleRootID = "-99";//多一个角色的根节点
    /**
     * parentID given to the synthetic Role node itself.
     */
    private int rootID = -2;

    @Override
    public String getCMD() {
        return "auth_getdepandcusrole";
    }


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasPrivilegeModulePrivilege(userid)){
            throw new NoPrivilegeException();
        }
        JSONArray customRoles = CustomRoleControl.getInstance().getCustomRoleInfoPrivilege(userid);
        JSONArray departments = DepartmentControl.getInstance().getDepartmentInfoPrivilege(userid, false);
        // Both arrays are rewritten in place and the same arrays are returned.
        customRoles = makeCustomRoleTreeNode(customRoles);
        departments = makeDepartmentTreeNode(departments);

        JSONObject rootForCusRole = new JSONObject();
        rootForCusRole.put("id", customRoleRootID).put("parentID", rootID).
                put("value", Inter.getLocText("Role")).put("text", Inter.getLocText("Role")).
                put("ChildNodes", customRoles);
        // The Role node is appended after the departments, so it comes last at the top level.
        departments.put(rootForCusRole);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.write(departments.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Rewrites ids in place, recursing into ChildNodes. Ids and parent ids of 0 or below stay
     * numeric, so a department with id 3 and parentID 0 becomes id "13" with parentID still 0,
     * pointing at the root.
     */
    private JSONArray makeDepartmentTreeNode(JSONArray departments) throws JSONException {
        int len = departments.length();
        for (int i = 0; i < len; i++) {
            JSONObject departmentJO = departments.getJSONObject(i);
            long id = departmentJO.getLong("id");
            long parentId = departmentJO.getLong("parentID");
            //排除ID为0的根节点
            if (id > 0) {
                departmentJO.put("id", "1" + id);
            }
            if (parentId > 0) {
                departmentJO.put("parentID", "1" + parentId);
            }
            if (departmentJO.has("ChildNodes")) {
                makeDepartmentTreeNode(departmentJO.getJSONArray("ChildNodes"));
            }
        }
        return departments;
    }

    /**
     * Places all roles directly under the Role node: each gets a "2"-prefixed id, parentID -99, a
     * value copied from text, and the role icon. Nested ChildNodes are not visited.
     */
    private JSONArray makeCustomRoleTreeNode(JSONArray customRoles) throws JSONException {
        int len = customRoles.length();
        for (int i = 0; i < len; i++) {
            JSONObject customRoleJO = customRoles.getJSONObject(i);
            long id = customRoleJO.getLong("id");
            customRoleJO.put("id", "2" + id);
            customRoleJO.put("parentID", customRoleRootID);
            String text = customRoleJO.getString("text");
            customRoleJO.put("value", text);
            customRoleJO.put("nodeicon", "role");

        }
        return customRoles;
    }
}
