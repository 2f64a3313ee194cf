/*
 * Checked exception for write operations; both constructors only pass the message and cause on to
 * Exception.
 */
package com.fr.write;

/**
 * 填报操作(插入删除行, 提交)失败.
 */
public class WriteException extends Exception {
    public WriteException(String message) {
        super(message);
    }

    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
