/*
 * Returns, as a JSON array, the users the current user may manage, but only after checking that
 * the user holds the custom-module privilege. Each User from UserControl.findAllAuthUser is turned
 * into its non-editable info JSON, in list order. The array text is then written as the full
 * response.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 当前用户可以管理的所有用户(按用户名排序), 不分页.
 */
public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        // The privilege check comes before any lookup, so a caller without it gets
        // NoPrivilegeException and no output.
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        JSONArray ja = new JSONArray();
        List userlist = UserControl.getInstance().findAllAuthUser(userid);
        // A null list leaves the array empty, so "[]" is printed.
        if (userlist != null) {
            for (int i = 0, len = userlist.size(); i < len; i++) {
                ja.put(((User) userlist.get(i)).createUnEditInfoJSONConfig());
            }
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_getalluser";
    }
}
