/*
 * Checked exception for JSON read and write errors; the cause-only constructor copies the cause's
 * message as its own.
 */
package com.fr.json;

/**
 * JSON读写出错时抛出的异常
 */
public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }
}
