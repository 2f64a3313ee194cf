/*
 * Builds a ResultWorkBook-based session provider the same way Reportlet does, from createReport,
 * the two title values, the remote address and the parameter map. It differs in that it passes no
 * authentication object and its dealWeblet does nothing.
 */
package com.fr.web.core;

import com.fr.main.workbook.ResultWorkBook;
import com.fr.stable.ActorFactory;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Resultlet implements Weblet {

    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map paraMap) throws WebletException {
        // 获取工作簿
        ResultWorkBook tpl = createReport(AbstractReportletRequest.getInstance(req));
        // 获取模板标题
        String title = WebUtils.getHTTPRequestParameter(req, "reportletTitle");
        // 获取Web页面标题
        String webTitle = WebUtils.getReportTitleFromRequest(req);

        // The actor comes from ActorFactory using the whole request rather than Reportlet's op and
        // __bypagesize__ rules, and no authentication argument is given.
        return new ReportSessionIDInfor(remoteAddress, paraMap, tpl, title, webTitle, ActorFactory.getActor(req));
    }

    /**
     * 根据请求,创建一个报表.
     * 
     * @param req
     *            请求
     * @return 报表
     * @throws WebletException ，无模板异常
     */
    public abstract ResultWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * 是否占用会话信息的提供者
     * 
     * @return 占用会话信息的提供者则返回true.
     */
    public boolean isSessionOccupy() {
        // This is always true unless a subclass overrides it.
        return true;
    }

    /**
     * The body is empty, so calling this writes nothing to the response.
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
    }

}
