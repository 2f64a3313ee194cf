/*
 * Checked exception signalling a formula evaluation failure, with an optional message and cause.
 */
package com.fr.stable;

/**
 * 公式计算出错
 */
public class UtilEvalError extends Exception {

    public UtilEvalError() {
        super();
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
