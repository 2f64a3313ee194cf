/*
 * Returns, as a JSON array of each user's share form, every user who does not yet share the report
 * named by the "templateId" parameter. Users are matched by id against that report's shared users.
 */
package com.fr.bi.web.actions;

import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SharedUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {

        return "get_users_to_be_shared";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray users = new JSONArray();
        // A missing or non-numeric templateId makes Long.parseLong throw NumberFormatException
        // before any lookup.
        long templateId = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "templateId"));
        User[] sharedUsers = FSConfig.getInstance().getControl().getBISharedReportDAO().findUsersByReportId(templateId);
        List<User> userList = UserControl.getInstance().findAllUser();
        for (User u : userList) {
            boolean isSharedUser = false;
            // A linear scan for each user, so the cost grows with the number of all users times
            // the number of shared users.
            for (int i = 0; i < sharedUsers.length; i++) {
                if (sharedUsers[i].getId() == u.getId()) {
                    isSharedUser = true;
                    break;
                }
            }
            if (isSharedUser == false) {
                users.put(u.createJSON4Share());
            }
        }
        WebUtils.printAsJSON(res, users);

    }
}
