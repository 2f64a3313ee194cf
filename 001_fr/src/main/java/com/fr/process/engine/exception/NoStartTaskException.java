/*
 * Unchecked error for a process definition that contains no start task.
 */
package com.fr.process.engine.exception;

/**
 * 流程中没有开始任务.
 */
public class NoStartTaskException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoStartTaskException() {
        super("The process has no start task.");
    }
}
