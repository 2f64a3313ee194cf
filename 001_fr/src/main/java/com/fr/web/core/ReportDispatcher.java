/*
 * Routes each request that reaches the report servlet. dealWithRequest first stores per-request
 * template variables in the calculator's thread storage, then lets the cluster check forward the
 * request, then looks up the op parameter in the table of registered services, and finally falls
 * back to building a weblet from the request. Services register through registerGroupService,
 * including a built-in set added when the class loads. A throwable is logged, recorded and written
 * back through the shared error handler, and the thread variables are cleared in every case.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.file.ClusterConfigManager;
import com.fr.general.FRLogger;
import com.fr.general.LogRecordManager;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.core.Service;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.ClusterShareService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.ErrorService;
import com.fr.web.core.service.FormulaEvaluateService;
import com.fr.web.core.service.JavaScriptUnitTestService;
import com.fr.web.core.service.JavaScriptUnitTestSourceService;
import com.fr.web.core.service.LogInServiceForOld;
import com.fr.web.core.service.LogInUIServiceForOld;
import com.fr.web.core.service.LogOutServiceForOld;
import com.fr.web.core.service.LoginOutService;
import com.fr.web.core.service.PlatFormTouchService;
import com.fr.web.core.service.RegProcessorService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.WidgetDemoService;
import com.fr.web.core.service.WidgetService;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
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
     * 出错记录中报表出错的类型码
     */
    private static final short REPORT_ERROR = 0;

    /**
     * op到服务, 后注册的同名服务替换先注册的.
     */
    private static Map<String, Service> serviceMap = new ConcurrentHashMap<String, Service>();

    static {
        // 不属于哪个模块的服务: 资源, 错误页, 附件, 公式, 控件, 登录, 集群共享, 注册和js单元测试
        registerGroupService(new Service[]{
                ResourceService.getInstance(),
                EmbResourceService.getInstance(),
                ErrorService.getInstance(),
                AttachmentService.getInstance(),
                FormulaEvaluateService.getInstance(),
                new WidgetService(),
                new WidgetDemoService(),
                new LoginOutService(),
                new LogOutServiceForOld(),
                new LogInUIServiceForOld(),
                new LogInServiceForOld(),
                new PlatFormTouchService(),
                ClusterShareService.getInstance(),
                RegProcessorService.getInstance(),
                new JavaScriptUnitTestService(),
                new JavaScriptUnitTestSourceService()
        });
    }

    private ReportDispatcher() {
    }

    /**
     * 注册一组服务, 各以其actionOP()为op.
     *
     * @param services 服务
     */
    public static void registerGroupService(Service[] services) {
        // A null array is ignored rather than treated as an error.
        if (services == null) {
            return;
        }
        for (int i = 0; i < services.length; i++) {
            // Keyed by the service's own actionOP, so a later service with the same op replaces
            // the earlier one without notice. A null element throws NullPointerException here.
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
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            // 模板中的${servletURL}, ${serverURL}, ${contextPath}, ${sessionID}在本次请求中的值
            Map<String, String> variables = new HashMap<String, String>();
            variables.put("servletURL", WebUtils.createServletURL(req));
            variables.put("serverURL", req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort());
            variables.put("contextPath", req.getContextPath());
            // Left out when the request has no sessionID, so the map never holds a null session.
            if (sessionID != null) {
                variables.put("sessionID", sessionID);
            }
            // Stored per thread so that template formulas evaluated during this request resolve
            // these names. The finally block clears them so a reused thread never sees the
            // previous request's values.
            Calculator.putThreadSavedVariables(variables);
            // 集群中, 别的节点负责的请求转给那个节点
            if (ClusterConfigManager.getInstance().isUseCluster()
                    && ClusterUtilService.CheckClusterDispatch(req, res, op, sessionID)) {
                // A true result means the cluster check took over the request, so local handling
                // stops here. The finally block still clears the variables.
                return;
            }
            // An empty or missing op skips the table and goes straight to the weblet path.
            Service service = StringUtils.isEmpty(op) ? null : serviceMap.get(op);
            if (service != null) {
                service.process(req, res, op, sessionID);
                return;
            }
            // An unknown op also gets here, not only an empty one: an op with no registered
            // service still gets a chance as a weblet before the error below.
            Weblet weblet = WebletFactory.createWebletByRequest(req, res);
            if (weblet != null) {
                weblet.dealWeblet(req, res);
                return;
            }
            // The wording depends on whether op was given. With no op, neither a service nor a
            // weblet matched. With an op, it named no service and no weblet matched either.
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    StringUtils.isEmpty(op) ? "No op, reportlet or formlet is given." : "Cannot find the op \"" + op + "\".");
        } catch (Throwable e) {
            FRContext.getLogger().error(e.getMessage(), e);
            // Runs after logging. The recorded template name is null when the request has neither
            // reportlet nor formlet.
            recordError(req, e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
        } finally {
            // Runs after each return above as well, including the early return after the cluster
            // check.
            Calculator.putThreadSavedVariables(null);
        }
    }

    /**
     * 报表出错写进出错记录(日志设置中记录出错时): 模板名, 请求的参数, 错误信息和堆栈
     */
    private static void recordError(HttpServletRequest req, Throwable e) {
        // With no record manager, error recording is off and the method does nothing.
        LogRecordManager recordManager = FRContext.getLogger().getRecordManager();
        if (recordManager == null) {
            return;
        }
        // reportlet wins when both parameters are present.
        String templateName = req.getParameter("reportlet") != null ? req.getParameter("reportlet") : req.getParameter("formlet");
        // The type is always REPORT_ERROR here. The parameters are the ones kept for session info,
        // turned into one string by FRLogger.
        recordManager.recordErrorInfo(templateName, REPORT_ERROR, FRLogger.createParamString(WebUtils.parameters4SessionIDInfor(req)),
                e.getMessage(), FRLogger.traceOf(e), null);
    }
}
