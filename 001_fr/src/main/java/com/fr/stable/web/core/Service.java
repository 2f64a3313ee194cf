package com.fr.stable.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 按op分发的网页服务
 */
public interface Service {

    /**
     * 这个服务处理的op
     */
    public String actionOP();

    /**
     * 处理请求
     *
     * @param req       请求
     * @param res       响应
     * @param op        请求的op
     * @param sessionID 会话ID, 没有时为null
     * @throws Exception 处理出错
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
