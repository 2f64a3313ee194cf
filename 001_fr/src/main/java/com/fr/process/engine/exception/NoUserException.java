/*
 * Unchecked error raised when the next task yields no participants to pass it to.
 */
package com.fr.process.engine.exception;

/**
 * 下一个任务带不出参与人, 任务不能流转.
 */
public class NoUserException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoUserException() {
        super("The next task has no user.");
    }
}
