/*
 * Checked exception that carries only a message, with no cause.
 */
package com.fr.base;

/**
 * 环境不可用(如目录不存在)的异常.
 */
public class EnvException extends Exception {

    public EnvException(String message) {
        super(message);
    }
}
