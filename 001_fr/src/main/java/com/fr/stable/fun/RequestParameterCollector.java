package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;
import java.util.Map;

/**
 * 收集请求中所有参数的方式, 可以在扩展类中替换
 */
public interface RequestParameterCollector {

    /**
     * 会话中的参数
     */
    public Map<String, Object> getParametersFromSession(HttpServletRequest request);

    /**
     * 请求属性中的参数
     */
    public Map<String, Object> getParametersFromAttribute(HttpServletRequest request);

    /**
     * 请求参数
     */
    public Map<String, Object> getParametersFromParameter(HttpServletRequest request);

    /**
     * 请求中JSON形式的参数, fromOtherMap是已经收集到的参数
     */
    public Map<String, Object> getParametersFromJSON(HttpServletRequest request, Map<String, Object> fromOtherMap);
}
