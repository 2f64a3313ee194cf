/*
 * Handles the auth_removepost command: after confirming the current user holds the custom-module
 * privilege, it deletes the post named by the id request parameter and answers with a JSON object
 * whose success field carries the result of that deletion.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.PostControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthRemovePostAction extends ActionNoSessionCMD {
    public FSSetAuthRemovePostAction() {
        super();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        // The id parameter must parse as a long; a missing or non-numeric value throws before
        // anything is written to the response.
        jo.put("success", PostControl.getInstance().deletePost(Long.valueOf(WebUtils.getHTTPRequestParameter(req, "id"))));
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "auth_removepost";
    }


}
