/*
 * Write exception for a failed submit that also records, through isBuiltinFail, whether it was the
 * built-in database submit that failed rather than a custom one.
 */
package com.fr.write;

/**
 * 提交失败. builtinFail 表示是内置的数据库提交失败(不是自定义提交).
 */
public class WriteSubmitException extends WriteException {
    private boolean builtinFail;

    public WriteSubmitException(String message, boolean builtinFail) {
        super(message);
        this.builtinFail = builtinFail;
    }

    public WriteSubmitException(String message, Throwable cause, boolean builtinFail) {
        super(message, cause);
        this.builtinFail = builtinFail;
    }

    public boolean isBuiltinFail() {
        return builtinFail;
    }
}
