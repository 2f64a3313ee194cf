package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表服务器的请求分发: 参数op选出注册的服务; 没有注册op的请求由WebletFactory
 * 按reportlet, formlet等参数生成weblet来处理; 出错时交给ErrorHandlerHelper.
 */
public class ReportDispatcher {

    /**
     * op到服务, 后注册的同名服务替换先注册的.
     */
    private static Map<String, Service> serviceMap = new ConcurrentHashMap<String, Service>();

    private ReportDispatcher() {
    }

    /**
     * 注册一组服务, 各以其actionOP()为op.
     *
     * @param services 服务
     */
    public static void registerGroupService(Service[] services) {
        if (services == null) {
            return;
        }
        for (int i = 0; i < services.length; i++) {
            serviceMap.put(services[i].actionOP(), services[i]);
        }
    }

    /**
     * 处理一个请求
     *
     * @param req 请求
     * @param res 响应
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
        try {
            String op = WebUtils.getHTTPRequestParameter(req, "op");
            Service service = StringUtils.isEmpty(op) ? null : serviceMap.get(op);
            if (service != null) {
                service.process(req, res, op, WebUtils.getHTTPRequestParameter(req, "sessionID"));
                return;
            }
            Weblet weblet = WebletFactory.createWebletByRequest(req, res);
            if (weblet != null) {
                weblet.dealWeblet(req, res);
                return;
            }
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    StringUtils.isEmpty(op) ? "No op, reportlet or formlet is given." : "Cannot find the op \"" + op + "\".");
        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        }
    }
}
