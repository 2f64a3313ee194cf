/*
 * Answers the configfile check with a JSON object giving the current environment's deployment kind
 * (deploy_type) and its resource path (resource_path).
 */
package com.fr.fs.web.service;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统检测-配置文件检测
 */
public class FSSystemConfigFileExamineAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "configfile";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);

        JSONObject jo = new JSONObject();
        Env env = FRContext.getCurrentEnv();
        // A packed deployment gives the war-deploy text alone; any other deployment puts the
        // not-war text in front of it.
        String notWarPrefix = env.isPackDeploy() ? "" : Inter.getLocText("not-war");
        jo.put("deploy_type", notWarPrefix + Inter.getLocText("war-deploy"));
        jo.put("resource_path", env.getPath());

        pw.print(jo);
        pw.flush();
        pw.close();
    }
}
