/*
 * Web service for process execution requests, registered under the process_execute op. It checks
 * the license, sets no-cache headers and then hands the request to the dispatcher together with a
 * fixed list of four actions. The license check runs once, when the class is loaded.
 */
package com.fr.process.web.services;

import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.stable.StableUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.core.service.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理流程执行请求: 查看任务对应的报表或表单, 提交后继续流转, 读取参数值, 打开报表.
 */
public class ProcessExecuteService extends NoSessionIDService {
    // 与流程定义一样, License不支持工作流时不处理
    private static boolean supportWorkFlow = true;
    static {
        // Both the license bytes and the workflow feature must be available; if either is missing,
        // every request is refused.
        supportWorkFlow = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.WORK_FLOW.support();
    }

    /**
     * 动作注入
     * @return 动作注入
     */
    public String actionOP() {
        return "process_execute";
    }

    /**提交动作**/
    private static ActionNoSessionCMD[] actions =
            new ActionNoSessionCMD[]{
                    new ProcessExecuteSeeJobAction(),
                    new ProcessExecuteContinueAction(),
                    new ProcessExecuteParaValuesAction(),
                    new ProcessExecuteShowBookAction()
            };

    /**
     * 处理流程执行请求
     * @param req : 请求。
     * @param res : 响应。
     * @param op : 操作。
     * @throws Exception 异常
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (!supportWorkFlow) {
            throw new RegistEditionException(VT4FR.WORK_FLOW);
        }
        // These three headers together stop caching of responses; an Expires value of -10 is a
        // moment that has already passed.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
