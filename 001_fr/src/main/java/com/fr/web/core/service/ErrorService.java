/*
 * Renders the shared error page for the error operation without needing a report session. The
 * template is filled with the session-ID parameters from the request plus the server charset.
 */
package com.fr.web.core.service;

import com.fr.base.ConfigManager;
import com.fr.stable.CodeUtils;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorService extends NoSessionIDService {
    /**
     * Single shared instance; the private constructor keeps callers on getInstance.
     */
    public static final ErrorService errorService = new ErrorService();
    public static ErrorService getInstance(){
        return errorService;
    }

    private ErrorService(){}

    public String actionOP() {
        return "error";
    }

    /**
     * 服务处理的过程。
     * @param req   请求
     * @param res   响应
     * @param op    操作名
     * @throws java.lang.Exception 抛出的异常
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception{
        String errorTemplate = "/com/fr/web/core/error.html";
        Map map = WebUtils.createSessionIDParameterMap(req);
        // The charset is HTML-encoded because it is inserted into the page markup.
        map.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
        WebUtils.writeOutTemplate(errorTemplate, res, map);
    }
}
