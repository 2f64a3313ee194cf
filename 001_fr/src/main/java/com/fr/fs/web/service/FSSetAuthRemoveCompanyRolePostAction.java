/*
 * Takes one department and a comma-separated list of post ids. For each department–post pair it
 * deletes every company role tied to that pair and removes each user's link to it. It answers with
 * {"success": ...}, which is false if any deletion or removal returned false. Callers need the
 * custom-module privilege.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除指定岗位下面的所有岗位角色.
 *
 */
public class FSSetAuthRemoveCompanyRolePostAction extends ActionNoSessionCMD {

    /**
     * 删除指定岗位下面的所有岗位角色.
     *
     * @param req HttpServletRequest 请求
     * @param res HttpServletResponse 响应
     * @throws Exception 删除岗位角色异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userId)) {
            throw new NoPrivilegeException();
        }

        String departid = WebUtils.getHTTPRequestParameter(req, "departid");
        String postid = WebUtils.getHTTPRequestParameter(req, "postid");
        // The call sits left of &&, so every deletion still runs after an earlier failure, while
        // one false keeps success false.
        boolean success = true;

        // If either parameter is missing, nothing is deleted and success stays true.
        if (departid != null && postid != null) {
            // Example: postid "3,5" with departid "10" handles the pairs (10,3) and then (10,5). A
            // blank or non-numeric piece makes Long.valueOf throw.
            String[] pids = postid.split(",");
            long did = Long.valueOf(departid);
            for (int index = 0, plen = pids.length; index < plen; index++) {
                long pid = Long.valueOf(pids[index]);
                List<CompanyRole> crlist = CompanyRoleControl.getInstance().getJRole(did, pid);
                if (crlist != null) {
                    for (CompanyRole cr : crlist) {
                        long crid = cr.getId();
                        success = CompanyRoleControl.getInstance().deleteCompanyRole(crid) && success;
                    }
                }

                // The department's user-post list is fetched again for each post id. In each
                // element, index 0 holds the relation id and index 2 holds the Post.
                List uplist = DepartmentControl.getInstance().getUserAndPosts(did);
                if (uplist != null) {
                    for (int i = 0, len = uplist.size(); i < len; i ++) {
                        Object[] objs = (Object[]) uplist.get(i);
                        Post post = (Post) objs[2];
                        if (post.getId() == pid) {
                            long relationid = (Long) objs[0];
                            success = UserControl.getInstance().removeDepartmentAndPost2User(relationid) && success;
                        }
                    }
                }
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
     * @return auth_removejrole_post
     */
    public String getCMD() {
        return "auth_removejrole_post";
    }
}
