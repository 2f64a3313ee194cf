/*
 * Unchecked, so callers need not declare it; it carries only a message.
 */
package com.fr.stable;

/**
 * 计算时出现了循环引用
 */
public class DeathCycleException extends RuntimeException {

    public DeathCycleException(String message) {
        super(message);
    }
}
