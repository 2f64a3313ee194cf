/*
 * A checked exception whose default message is "No Privilege!".
 */
package com.fr.fs.web;

/**
 * 当前用户没有执行该操作的权限时抛出.
 */
public class NoPrivilegeException extends Exception {

    public NoPrivilegeException() {
        super("No Privilege!");
    }

    public NoPrivilegeException(String message) {
        super(message);
    }
}
