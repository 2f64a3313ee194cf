/*
 * Checked exception thrown by remote design actions, such as the invalid user failure when a
 * request id names no user.
 */
package com.fr.web.core.service;

/**
 * Exception during Remote Design.
 *
 */
public class RemoteDesignException extends Exception {
    public RemoteDesignException(String message) {
        super(message);
    }

    public RemoteDesignException(String message, Throwable cause) {
        super(message, cause);
    }
}
