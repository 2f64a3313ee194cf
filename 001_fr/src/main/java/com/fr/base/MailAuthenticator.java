/*
 * Supplies a fixed user name and password to JavaMail whenever a session asks for authentication.
 */
package com.fr.base;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * 用用户名和密码登录邮件服务器.
 */
public class MailAuthenticator extends Authenticator {

    private String user;
    private String password;

    public MailAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Builds a new credential object on each request.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
