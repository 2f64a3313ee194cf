/*
 * Answers the "re_cluster_test" command with plain "OK" and needs no session, so another cluster
 * node can check that this server responds; ClusterTestIsStartAction sends exactly this command.
 */
package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cluster Test Action.
 */
public class ClusterReTestAction extends ActionNoSessionCMD {

    public static final String actionCmd = "re_cluster_test";

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = res.getWriter();
        writer.print("OK");
    }

    /**
     * 命令
     *
     * @return 命令.
     */
    public String getCMD() {
        return actionCmd;
    }
}
