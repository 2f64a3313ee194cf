/*
 * Holds static state shared across privilege filters; the Hashtable synchronizes each single call,
 * so one get, put or remove needs no extra lock.
 */
package com.fr.privilege.filter;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

/**
 * 权限过滤用到的共享状态.
 */
public class PrivilegeFilterManager {

    /**
     * 数字签名过滤器取公钥失败后重试用的定时器, 模块停止时取消.
     */
    public static Timer PRIVILEGE_FILTER_TIMER = null;

    /**
     * 远程设计预览时设计器登记的免过滤地址: fr_check_url的值 -> 登记的值, 用一次即删除.
     */
    public static final Map remoteWebPreview = new Hashtable();

    private PrivilegeFilterManager() {
    }
}
