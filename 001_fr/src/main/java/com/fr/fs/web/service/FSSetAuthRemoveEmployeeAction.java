/*
 * Removes one or more users from a given department and post, then answers with {"success": ...}.
 * Callers need the custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除部门、岗位下的人员.
 *
 */
public class FSSetAuthRemoveEmployeeAction extends ActionNoSessionCMD {

    /**
     * 删除部门、岗位下的人员.
     *
     * @param req HttpServletRequest 请求
     * @param res HttpServletResponse 响应
     * @throws Exception 删除部门、岗位下的人员异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        boolean success =  true;
        String ids = WebUtils.getHTTPRequestParameter(req, "userid");
        String did = WebUtils.getHTTPRequestParameter(req, "departid");
        String pid = WebUtils.getHTTPRequestParameter(req, "postid");
        // With no userid at all there is nothing to remove, and success stays true.
        if (StringUtils.isNotEmpty(ids)) {
            // If user ids are given but the department or post is empty, nothing is removed and
            // the answer is false.
            if (StringUtils.isNotEmpty(did) && StringUtils.isNotEmpty(pid)) {
                // Example: userid "4,9", departid "2" and postid "6" remove (4,2,6) and then
                // (9,2,6). Success is false if either call returned false.
                String[] userids = ids.split(",");
                for (int i = 0, len = userids.length; i < len; i++) {
                    // The call sits left of &&, so every listed user is processed even after a
                    // failure.
                    success = UserControl.getInstance().removeDepartmentAndPost2User(Long.valueOf(userids[i]), Long.valueOf(did), Long.valueOf(pid)) && success ;
                }
            } else {
                success = false;
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("success", success);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * CMD命令.
     *
     * @return auth_removeemployee
     */
    public String getCMD() {
        return "auth_removeemployee";
    }
}
