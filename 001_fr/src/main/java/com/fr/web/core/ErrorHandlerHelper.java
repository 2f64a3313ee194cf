/*
 * Holds one process-wide ErrorHandler, set to a DefaultErrorHandler when the class loads, for the
 * dispatchers to share.
 */
package com.fr.web.core;

/**
 * 提供服务器使用的错误处理器.
 */
public class ErrorHandlerHelper {

    private static ErrorHandler errorHandler = new DefaultErrorHandler();

    private ErrorHandlerHelper() {
    }

    /**
     * 错误处理器
     *
     * @return 错误处理器
     */
    public static ErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
