/*
 * Contract for writing a failure back to the client, given an exception, a plain message, or both.
 */
package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 把请求处理中的错误写回给客户端.
 */
public interface ErrorHandler {

    public void error(HttpServletRequest req, HttpServletResponse res, Throwable t);

    public void error(HttpServletRequest req, HttpServletResponse res, String msg);

    public void error(HttpServletRequest req, HttpServletResponse res, String msg, Throwable t);
}
