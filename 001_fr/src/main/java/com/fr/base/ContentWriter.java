package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 输出表单填报内容的写出器, 由报表引擎模块注册.
 */
public interface ContentWriter {

    /**
     * 输出会话中表单的填报内容
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话
     */
    void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID);
}
