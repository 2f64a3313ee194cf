/*
 * Builds a read-only parameter lookup from a servlet request. getInstance collects the request's
 * merged parameters through WebUtils.parameters4SessionIDInfor, passes them through
 * dealWithExecuteParamMap, and keeps the result. getParameter then reads from that snapshot.
 */
package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 从Servlet请求中收集参数的reportlet请求
 */
public class AbstractReportletRequest implements ReportletRequest {

    private Map parameterMap;

    // Constructor
    private AbstractReportletRequest() {
    }

    /**
     * 生成Reportlet Request
     * @param req Servlet请求
     * @return 存在Session中的reportlet请求
     */
    public static AbstractReportletRequest getInstance(HttpServletRequest req) {
        AbstractReportletRequest request = new AbstractReportletRequest();

        request.parameterMap = WebUtils.parameters4SessionIDInfor(req);
        request.parameterMap = WebUtils.dealWithExecuteParamMap(request.parameterMap);
        return request;
    }

    /**
     * 获取指定参数
     * @param name 参数名
     * @return 返回参数
     */
    public Object getParameter(String name) {
        // The map comes from dealWithExecuteParamMap, which returns a HashMap, so lookup is
        // case-sensitive: "Name" and "NAME" are different keys.
        return parameterMap == null ? null : parameterMap.get(name);
    }
}
