/*
 * Serves as the base for weblets whose subclasses build a TemplateWorkBook from the wrapped
 * request in createReport. createSessionIDInfor calls createReport first, so a WebletException
 * thrown there stops the session from being created. After that it reads the title parameters,
 * picks an actor and gets the access authentication, then packs them with the remote address and
 * parameter map into a ReportSessionIDInfor. dealWeblet hands the whole request to
 * ReportletDealWith.
 */
package com.fr.web.core;

import com.fr.main.TemplateWorkBook;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.stable.Actor;
import com.fr.stable.ActorFactory;
import com.fr.stable.StringUtils;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.web.Weblet;
import com.fr.web.WebletException;
import com.fr.web.core.service.ReportletDealWith;
import com.fr.web.request.AbstractReportletRequest;
import com.fr.web.request.ReportletRequest;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表表示抽象类. 报表 Servlet 的处理类
 * 
 */
public abstract class Reportlet implements Weblet {

    /**
     * 会话信息的提供者
     */
    public SessionProvider createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap4Execute) throws WebletException {
        // 获取工作簿
        TemplateWorkBook tpl = createReport(AbstractReportletRequest.getInstance(req));
        // 获取模板标题
        String title = WebUtils.getHTTPRequestParameter(req, "reportletTitle");
        // 获取Web页面标题
        String webTitle = WebUtils.getReportTitleFromRequest(req);
        // 获取身份处理对象
        Actor actor = createActor(req);

        // 获取访问权限认证对象
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);

        return new ReportSessionIDInfor(remoteAddress, parameterMap4Execute, tpl, title, webTitle, actor, auth);
    }

    /**
     * 根据请求得到的身份对象
     * 
     * @param req
     *            请求
     * @return 身份处理对象
     */
    protected Actor createActor(HttpServletRequest req) {
        // An op value is read first but only used if the __bypagesize__ check below does not
        // return.
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // all页面缓存(表单)
        if ("false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "__bypagesize__"))) {
            // A __bypagesize__ value of "false" in any letter case wins over op, so op=write with
            // __bypagesize__=FALSE still gives the "nopage" actor.
            return ActorFactory.getActor("nopage");
        }

        // If op is missing or empty, "page" is used, so a request with neither parameter gets the
        // "page" actor.
        return ActorFactory.getActor(StringUtils.isNotEmpty(op) ? op : "page");
    }

    /**
     * 根据请求,创建一个报表.
     * 
     * @param req
     *            请求
     * @return 报表
     * @throws WebletException
     *             请求出错
     */
    public abstract TemplateWorkBook createReport(ReportletRequest req) throws WebletException;

    /**
     * 是否占用会话信息的提供者
     * 
     * @return 占用会话信息的提供者则返回true.
     */
    public boolean isSessionOccupy() {
        // This is always true here and can be changed only by a subclass override.
        return true;
    }

    /**
     * 处理 Reportlet servlet.
     * 
     * @param req
     *            请求
     * @param res
     *            响应
     * @throws Exception
     *             处理是出错
     */
    public void dealWeblet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Processing goes to the shared handler with this reportlet and a false flag.
        ReportletDealWith.dealWithReportlet(req, res, this, false);
    }
}
