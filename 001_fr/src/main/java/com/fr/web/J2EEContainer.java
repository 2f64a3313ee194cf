package com.fr.web;

/**
 * 判断所在的J2EE容器
 */
public class J2EEContainer {

    private J2EEContainer() {
    }

    /**
     * JBoss 7起的容器才设置系统属性jboss.server.base.dir(之前的版本为jboss.server.home.dir)
     *
     * @return 是否运行在JBoss 7及以上
     */
    public static boolean isJBoss7() {
        return System.getProperty("jboss.server.base.dir") != null;
    }
}
