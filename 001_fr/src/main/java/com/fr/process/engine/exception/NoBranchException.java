/*
 * Unchecked error for when the submitted branch matches none of the task's outgoing lines.
 */
package com.fr.process.engine.exception;

/**
 * 没有可以流转的出线: 提交的分支与任务的出线都不相符.
 */
public class NoBranchException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public NoBranchException() {
        super("No branch of the task matches.");
    }
}
