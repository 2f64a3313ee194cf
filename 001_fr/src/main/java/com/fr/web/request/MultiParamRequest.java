/*
 * Layers an explicit parameter map over another ReportletRequest. getInstance normalizes the given
 * map with WebUtils.dealWithExecuteParamMap and stores the wrapped request. getParameter reads the
 * map first and asks the wrapped request only when the map yields null.
 */
package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import java.util.Map;

public class MultiParamRequest implements ReportletRequest {

    private Map parameterMap;
    private ReportletRequest request;

    // Constructor
    private MultiParamRequest() {
    }

    /**
     * 生成Reportlet Request
     * @param request reportlet请求
     * @param map 参数map
     * @return 存在Session中的reportlet请求
     */
    public static MultiParamRequest getInstance(ReportletRequest request, Map map) {
        MultiParamRequest cur_request = new MultiParamRequest();

        cur_request.parameterMap = WebUtils.dealWithExecuteParamMap(map);
        cur_request.request = request;
        return cur_request;
    }

    /**
     * 获取指定参数
     * @param name 参数名
     * @return 返回参数
     */
    public Object getParameter(String name) {
        // The fallback also runs when the key is present but mapped to null. For example, {a=null}
        // over a request holding a=5 returns 5. Either side may be null, and then it is skipped.
        Object r = parameterMap == null ? null : parameterMap.get(name);
        if (r == null) {
            r = request == null ? null : request.getParameter(name);
        }
        return r;
    }
}
