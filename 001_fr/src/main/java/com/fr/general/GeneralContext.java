/*
 * Static, process-wide holder for the current Env, the Locale, a DefaultValues instance and the
 * EnvChangedListener list. setEnvProvider does not notify anyone; listeners hear of a change only
 * when fireEnvChangeListener is called. Resource reads go through the env, and successful ones can
 * be logged with a message localized through Inter.
 */
package com.fr.general;

import com.fr.base.Env;
import com.fr.stable.EnvChangedListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 全局的上下文: 当前环境, 语言, 缺省设置和环境改变的监听器
 */
public class GeneralContext {

    /**
     * 语言的代号, 和setLanguage的参数对应
     */
    public static final int LANGUAGE_DEFAULT = 0;
    public static final int LANGUAGE_CHINA = 1;
    public static final int LANGUAGE_ENGLISH = 2;
    public static final int LANGUAGE_JAPAN = 3;
    public static final int LANGUAGE_TAIWAN = 4;
    public static final int LANGUAGE_KOREA = 5;

    /**
     * Null until setEnvProvider is called; the methods here that use it check for null first.
     */
    private static Env env;
    /**
     * Starts as the JVM default locale at class load.
     */
    private static Locale locale = Locale.getDefault();
    private static DefaultValues defaultValues = new DefaultValues();
    private static final List listeners = new ArrayList();

    private GeneralContext() {
    }

    public static Env getEnvProvider() {
        return env;
    }

    public static void setEnvProvider(Env provider) {
        env = provider;
    }

    /**
     * 当前环境的应用名, 没有环境时为null
     */
    public static String getCurrentAppNameOfEnv() {
        return env == null ? null : env.getAppName();
    }

    /**
     * 从当前环境读取资源, 读不到或者没有环境时为null
     *
     * @param name 资源名
     * @param log  读到时是否记日志
     */
    public static InputStream getResourceStream(String name, boolean log) {
        if (env == null) {
            return null;
        }
        try {
            InputStream in = env.readResource(name);
            // Any exception from the env is turned into null, the same as a missing resource, so
            // callers can't tell the two apart.
            if (in != null && log) {
                FRLogger.getLogger().info(Inter.getLocText("Load_Resource_File") + ":\"" + name + "\".");
            }
            return in;
        } catch (Exception e) {
            return null;
        }
    }

    public static Locale getLocale() {
        return locale;
    }

    /**
     * 按语言代号设置语言, 不认识的代号用系统缺省的语言
     */
    public static void setLanguage(int language) {
        // Code 3 selects Locale.JAPAN. Code 0 or any unmapped value takes the JVM default at the
        // time of the call.
        switch (language) {
            case LANGUAGE_CHINA:
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case LANGUAGE_ENGLISH:
                locale = Locale.US;
                break;
            case LANGUAGE_JAPAN:
                locale = Locale.JAPAN;
                break;
            case LANGUAGE_TAIWAN:
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case LANGUAGE_KOREA:
                locale = Locale.KOREA;
                break;
            default:
                locale = Locale.getDefault();
        }
    }

    public static DefaultValues getDefaultValues() {
        return defaultValues;
    }

    public static void resetDefaultValues() {
        // Replaces the instance instead of clearing it, so references obtained earlier keep the
        // old values.
        defaultValues = new DefaultValues();
    }

    public static void addEnvChangedListener(EnvChangedListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * 通知所有的监听器环境已经改变, 按加入的顺序
     */
    public static void fireEnvChangeListener() {
        Object[] ls;
        synchronized (listeners) {
            // Copies the list under the lock and notifies outside it, so a listener may add
            // listeners without a ConcurrentModificationException. Listeners added during the loop
            // are not called this round.
            ls = listeners.toArray();
        }
        for (int i = 0; i < ls.length; i++) {
            ((EnvChangedListener) ls[i]).envChanged();
        }
    }
}
