/*
 * A login outcome that always reports failure, has no authentication object, and keeps a message
 * explaining why.
 */
package com.fr.fs.privilege.auth;

/**
 * 认证失败, 带着失败的原因
 */
public class FailResult implements AuthenticateResult {

    private String message;

    public FailResult(String message) {
        this.message = message;
    }

    public boolean success() {
        return false;
    }

    public FSAuthentication getFSAuthentication() {
        return null;
    }

    public String getMessage() {
        return message;
    }
}
