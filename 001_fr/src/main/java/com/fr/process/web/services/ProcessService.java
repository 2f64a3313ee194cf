/*
 * Serves requests under the fr_process op by handing each one to WebActionsDispatcher with an
 * action array holding a single ProgressDemoAction. No licence or privilege check is made here,
 * unlike ProcessOBService.
 */
package com.fr.process.web.services;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProcessService extends NoSessionIDService {
    //动作注入
    public String actionOP() {
        return "fr_process";
    }

    /**提交动作**/
    private static ActionNoSessionCMD[] actions =
            new ActionNoSessionCMD[]{
                    new ProgressDemoAction()
            };

    @Override
    public void process(HttpServletRequest req,
                        HttpServletResponse res,
                        String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
