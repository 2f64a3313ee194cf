/*
 * Static application identity constants plus getEnvHome, which resolves the per-user environment
 * directory once and caches it.
 */
package com.fr.stable;

import java.io.File;

/**
 * 程序的常量: 版本, 名字, 网址, 环境目录
 */
public class Consts {

    public static final String VERSION = "7.0";
    public static final String RELEASE_VERSION = "7.0.5";
    public static final String APP_NAME = "Report";
    public static final String WEB_APP_NAME = "WebReport";
    public static final String COMPANY_NAME = "";
    public static final String HISTORY = "2006-2014";
    public static final String WEBSITE_URL = "http://localhost/";
    public static final String HELP_URL = "http://localhost/help/";

    /**
     * Computed on the first call and kept; later changes to the system property are not seen.
     */
    private static String envHome;

    private Consts() {
    }

    /**
     * 环境目录: 系统属性"fr.env.home", 没有就是用户目录下的".fr"
     */
    public static String getEnvHome() {
        if (envHome == null) {
            // The fallback name drops the dots from VERSION, so "7.0" gives a directory named
            // ".fr70" under the user's home.
            envHome = System.getProperty("fr.env.home",
                    System.getProperty("user.home") + File.separator + ".fr" + VERSION.replace(".", ""));
        }
        return envHome;
    }
}
