package com.fr.stable.fun;

import java.util.Map;

/**
 * 发邮件用的连接属性, 可以在扩展类中提供
 */
public interface EmailProvider {

    /**
     * 邮件的连接属性(javax.mail的属性名)
     *
     * @param mailHost         服务器
     * @param encryption       加密方式: TLS, SSL
     * @param port             端口
     * @param fromEmailAddress 发件人
     * @param password         密码
     */
    public Map<String, String> loadMailProperties(String mailHost, String encryption, String port, String fromEmailAddress, String password);
}
