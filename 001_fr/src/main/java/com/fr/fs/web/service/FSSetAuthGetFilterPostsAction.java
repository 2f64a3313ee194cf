/*
 * Lists the posts whose name contains an optional keyword, and marks with "inDepart" those used by
 * a company role of the given department. Only callers with the custom module get the list. Post
 * ids are first collected from the department's company roles, and then each post is filtered and
 * checked against that set.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.base.entity.Post;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterPostsAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        String did = WebUtils.getHTTPRequestParameter(req, "departid");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");

        PrintWriter writer = WebUtils.createPrintWriter(res);

        List postlist = PostControl.getInstance().getAllPost(false);
        Set postids = new HashSet();
        // Without departid the id set stays empty, so no post is marked; a non-numeric departid
        // throws NumberFormatException.
        if (did != null) {
            List<CompanyRole> dpCompanyRole = FSConfig.getInstance().getControl().getCompanyRoleDAO().findByDepartMent(Long.valueOf(did));
            for (CompanyRole cr : dpCompanyRole) {
                postids.add(cr.getPostId());
            }
        }

        JSONArray ja = new JSONArray();
        int len = postlist.size();
        for (int i = 0; i < len; i++) {
            Post post = (Post) postlist.get(i);
            // A null keyword keeps every post; otherwise the match is a case-sensitive substring
            // test on the post name.
            if (keyword == null || post.getPostname().contains(keyword)) {
                JSONObject postjson = post.createJSONConfig();
                if (postids.contains(post.getId())) {
                    postjson.put("inDepart", true);
                }
                ja.put(postjson);
            }
        }
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getfilterposts";
    }

}
