/*
 * Per-session record of templates reached through hyperlinks, keyed by template path. Each entry
 * keeps the user, an optional op and the time it was stored. The constructor stores one entry,
 * later links add or replace entries, and checkAlive tells callers whether a user and op match and
 * when the link was stored. All access is synchronized on the instance.
 */
package com.fr.general.privilege;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 放在会话中的, 用户通过超链接可以不检查权限打开的模板: 模板路径 -> (用户, 允许的op, 生成链接的时间)
 */
public class NoCheckHyperLinkSessionAttribute implements Serializable {

    /**
     * Holds one entry per path; HashMap also accepts null as a path key.
     */
    private final Map hyperlinks = new HashMap();

    private static class HyperLinkInfo implements Serializable {
        private final String username;
        private final String op;
        private final long time;

        HyperLinkInfo(String username, String op) {
            this.username = username;
            this.op = op;
            // Stamped when the entry is created, so replacing an entry restarts its time.
            this.time = System.currentTimeMillis();
        }
    }

    public NoCheckHyperLinkSessionAttribute(String username, String reportletPath, String op) {
        putHyperLinkInfo(username, reportletPath, op);
    }

    /**
     * 记下一个超链接, 同一模板的旧记录被替换(时间重新开始)
     */
    public synchronized void putHyperLinkInfo(String username, String reportletPath, String op) {
        hyperlinks.put(reportletPath, new HyperLinkInfo(username, op));
    }

    /**
     * 模板是不是超链接打开的模板之一
     */
    public synchronized boolean isOneOfTheHyperlinks(String reportletPath) {
        // A null path never matches, even if an entry was stored under null.
        return reportletPath != null && hyperlinks.containsKey(reportletPath);
    }

    /**
     * 用户用op打开模板时, 返回生成链接的时间; 用户或op对不上时返回-1. 链接没指定op时任何op都可以.
     */
    public synchronized long checkAlive(String username, String op, String reportletPath) {
        HyperLinkInfo info = (HyperLinkInfo) hyperlinks.get(reportletPath);
        // An unknown path or a different user both give -1.
        if (info == null || !ComparatorUtils.equals(info.username, username)) {
            return -1;
        }
        // An entry with op "write" accepts only "write", while an entry with a null op accepts any
        // op, null included.
        if (info.op != null && !ComparatorUtils.equals(info.op, op)) {
            return -1;
        }
        // The value is a System.currentTimeMillis reading taken when the entry was stored.
        return info.time;
    }
}
