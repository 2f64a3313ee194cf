/*
 * Serves one page of the users the caller may manage, each row carrying its role names and
 * department-post labels, together with the total count after keyword filtering. actionCMD checks
 * for the custom module, parses startIdx and count, and passes them to getFilterUserInfo. That
 * method filters the users through getFilterAuthUser and isKeywordInUserInfo, slices out the page,
 * and fills each row with roles and, through addJob, job labels. A single post-name cache is
 * shared across the page.
 */
package com.fr.fs.web.service;

import com.fr.data.dao.RelationObject;
import com.fr.fs.base.entity.Department;
import com.fr.fs.base.entity.Post;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.DepartmentControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthGetFilterUserInfoAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        long userid = ServiceUtils.getCurrentUserID(req);
        if(!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        String startIdx = WebUtils.getHTTPRequestParameter(req, "startIdx");
        String count = WebUtils.getHTTPRequestParameter(req, "count");
        String keyword = WebUtils.getHTTPRequestParameter(req, "keyword");

        // Missing parameters leave both values at 0, so a request without count returns no users
        // but still reports the total.
        int startindex = 0, pagecount = 0;

        if(StringUtils.isNotEmpty(startIdx)) {
            startindex = Integer.valueOf(startIdx);
        }
        if(StringUtils.isNotEmpty(count)) {
            pagecount = Integer.valueOf(count);
        }

        JSONObject jo = getFilterUserInfo(userid, startindex, pagecount, keyword);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getalluserinfo";
    }

    private JSONObject getFilterUserInfo(long userid, int startIdx, int count, String keyword) throws Exception {
        JSONObject result = new JSONObject();
        List userlist = getFilterAuthUser(userid, keyword);
        JSONObject jo;
        FArray roles;
        // The end index is clipped to the list size: startIdx 20 and count 10 with 25 users give
        // rows 20 to 24. A startIdx past the end or a negative startIdx gives an empty page.
        int length = Math.min(count + startIdx, userlist.size());
        // Post names looked up for this page are cached by post id, so a post shared by several
        // users is fetched once.
        Map postMap = new HashMap(32);
        JSONArray ja = new JSONArray();
        if (userlist != null && startIdx >=0) {
            for (int i = startIdx; i < length; i++) {
                User user = (User) userlist.get(i);
                jo = user.createUnEditInfoJSONConfig();
                roles = UserControl.getInstance().getAllSRoleNames(user.getId());
                // All role names of the user are joined with "; " into one string.
                jo.put("role", StableUtils.join(roles.toList(), "; "));
                addJob(user, postMap, jo);
                ja.put(jo);
            }
        }
        result.put("total", userlist.size());
        result.put("users", ja);
        return result;
    }

    private List getFilterAuthUser(long userid, String keyword) throws Exception {
        List userlist = UserControl.getInstance().findAllAuthUser(userid);
        // An empty or null keyword returns the full authorized list unfiltered.
        if (StringUtils.isEmpty(keyword)) {
            return userlist;
        } else {
            List filterUser = new ArrayList();
            int len = userlist.size();
            for(int i = 0; i < len; i++) {
                User user = (User)userlist.get(i);
                if(isKeywordInUserInfo(user.createUnEditInfoJSONConfig(), keyword)) {
                    filterUser.add(user);
                }
            }
            return filterUser;
        }
    }

    /**
     * Builds a "department-post" label for each job and joins the labels, each followed by a
     * space, into "depart". A job whose department name is null is skipped, and so is one whose
     * post name comes back null. A user with no jobs, or with only skipped jobs, gets no "depart"
     * key.
     */
    private void addJob(User user, Map postMap, JSONObject jo) throws Exception {
        Set jobs = UserControl.getInstance().getJobs(user.getId());
        if (jobs != null) {
            Iterator jobIt = jobs.iterator();
            String dp = "";
            while (jobIt.hasNext()) {
                RelationObject job = (RelationObject) jobIt.next();
                long depid = (Long)job.getValue(Department.class);
                String dName = DepartmentControl.getInstance().getDepartmentShowName(depid, ",");
                if (dName != null) {
                    String pName = (String) postMap.get(job.getValue(Post.class));
                    // On a cache miss the name is fetched, cached and appended here, and the
                    // continue stops it from being appended a second time below.
                    if (pName == null) {
                        pName = PostControl.getInstance().getPostName((Long) job.getValue(Post.class));
                        if (pName != null) {
                            postMap.put(job.getValue(Post.class), pName);
                            dp += dName + "-" + pName + " ";
                        }
                        continue;
                    }
                    dp += dName + "-" + pName + " ";
                }
            }
            if (StringUtils.isNotBlank(dp)) {
                jo.put("depart", dp);
            }
        }
    }

    /**
     * Case-sensitive substring test against username, realname, mobile and email in that order,
     * with a missing field treated as "".
     */
    private boolean isKeywordInUserInfo(JSONObject jo, String keyword) {
        if(jo.optString("username", "").contains(keyword)) {
            return true;
        }

        if(jo.optString("realname", "").contains(keyword)) {
            return true;
        }

        if(jo.optString("mobile", "").contains(keyword)) {
            return true;
        }

        if(jo.optString("email", "").contains(keyword)) {
            return true;
        }

        return false;
    }

}
