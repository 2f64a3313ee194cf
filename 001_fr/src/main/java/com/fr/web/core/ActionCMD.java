package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务中的一个命令: 由请求参数cmd选中, 处理与sessionID关联的请求.
 */
public interface ActionCMD {

    /**
     * 命令名, 与请求参数cmd比较.
     *
     * @return 命令名
     */
    public String getCMD();

    /**
     * 处理请求
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     * @throws Exception 处理出错
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
