/*
 * Adds no state or behaviour of its own; its constructor only calls the platform superclass
 * constructor.
 */
package com.fr.web;

/**
 * 当前用户没有访问该报表或执行该操作的权限时抛出.
 * 与平台的com.fr.fs.web.NoPrivilegeException是同一种异常，捕获后者时也捕获它.
 */
public class NoPrivilegeException extends com.fr.fs.web.NoPrivilegeException {

    public NoPrivilegeException() {
        super();
    }
}
