package com.fr.stable.fun;

import javax.servlet.http.HttpServletRequest;

/**
 * 从请求中取参数值的方式, 可以在扩展类中替换
 */
public interface RequestParameterHandler {

    /**
     * 请求参数中的值
     */
    public Object getParameterFromRequest(HttpServletRequest req, String name);

    /**
     * 请求属性中的值
     */
    public Object getParameterFromAttribute(HttpServletRequest req, String name);

    /**
     * 请求中JSON形式的参数(__parameters__)中的值
     */
    public Object getParameterFromJSONParameters(HttpServletRequest req, String paraName);

    /**
     * 会话中的值
     */
    public Object getParameterFromSession(HttpServletRequest req, String paraName);
}
