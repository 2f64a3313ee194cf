package com.fr.bi.web.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.service.ResourceService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves the resource named by the parameter "resource" (scripts, styles and images of the BI
 * pages), also before login, the way op "resource" does.
 */
public class ResourceAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_resource";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ResourceService.getInstance().process(req, res);
    }
}
