/*
 * Unchecked, message-only error; callers need not declare or catch it.
 */
package com.fr.stable;

/**
 * 公式解释时的错误(比如函数名用作了变量)
 */
public class InterpreterError extends RuntimeException {

    public InterpreterError(String message) {
        super(message);
    }
}
