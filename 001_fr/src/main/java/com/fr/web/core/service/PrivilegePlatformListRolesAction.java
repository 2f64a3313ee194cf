/*
 * Answers each request with an empty JSON object, {}, and reads nothing from the request.
 */
package com.fr.web.core.service;

import com.fr.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrivilegePlatformListRolesAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        PrivilegeManager.getInstance();
        JSONObject jo = new JSONObject();
        // Printing the object writes its text form, so the whole body is {}.
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pe_platform_listroles";
    }
}
