/*
 * Unchecked exception without a message, signalling that the current user lacks permission for the
 * data used.
 */
package com.fr.bi.cube.engine.exception;

/**
 * 当前用户没有权限查看所用的数据
 */
public class NoneAccessablePrivilegeException extends RuntimeException {
    private static final long serialVersionUID = -7016519546946637370L;

    public NoneAccessablePrivilegeException() {
        super();
    }
}
