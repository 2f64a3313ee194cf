/*
 * Checked exception with a message-only constructor and a message-plus-cause constructor; it adds
 * nothing else to Exception.
 */
package com.fr.web;

/**
 * 生成微件(报表、表单)或其会话信息出错时抛出.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        super(message);
    }

    public WebletException(String message, Throwable cause) {
        super(message, cause);
    }
}
