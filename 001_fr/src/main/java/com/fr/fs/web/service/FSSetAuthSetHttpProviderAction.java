/*
 * Handles the sc_http_set command: a caller with the custom-module privilege sets the HTTP URL in
 * the shared FSConfig from the httpurl parameter. The configuration is then written back through
 * the current environment, and the outcome of that write is returned as the success field of a
 * JSON reply.
 */
package com.fr.fs.web.service;

import com.fr.base.FRContext;
import com.fr.fs.FSConfig;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSetAuthSetHttpProviderAction extends ActionNoSessionCMD {
    public FSSetAuthSetHttpProviderAction() {
        super();
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userid = ServiceUtils.getCurrentUserID(req);
        if (!ModuleControl.getInstance().hasCustomModulePrivilege(userid)) {
            throw new NoPrivilegeException();
        }
        String httpurl = WebUtils.getHTTPRequestParameter(req, "httpurl");
        FSConfig.getInstance().setHttpUrl(httpurl);
        JSONObject jo = new JSONObject();

        // The in-memory setting is changed before the write, so the reply's success value reports
        // only whether persisting the configuration worked.
        jo.put("success", FRContext.getCurrentEnv().writeResource(FSConfig.getInstance()));
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();

    }

    public String getCMD() {
        return "sc_http_set";
    }
}
