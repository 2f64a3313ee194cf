/*
 * Looks up localized text by key in the com/fr/general/locale/fr bundle family through Inter's
 * class loader, caching one bundle per Locale. Lookups default to GeneralContext's current locale,
 * and a missing bundle or key yields the key itself. The array overloads join several texts,
 * either with a language-dependent separator or with separators the caller supplies.
 */
package com.fr.general;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化的文字, 从类路径上的com/fr/general/locale/fr*.properties中读取. 找不到的键原样返回.
 */
public class Inter {

    private static final String BUNDLE_NAME = "com/fr/general/locale/fr";

    /**
     * Also caches null for a locale with no bundle, so that locale is not looked up again. The map
     * gains one entry per distinct Locale asked for.
     */
    private static final Map bundles = new HashMap();

    private Inter() {
    }

    /**
     * 当前语言下键对应的文字
     */
    public static String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    /**
     * 指定语言下键对应的文字, 找不到就返回键
     */
    public static String getLocText(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        // ResourceBundle's own fallback applies. For zh_CN it tries fr_zh_CN, then fr_zh, then
        // variants of the default locale, and finally the base fr.
        ResourceBundle bundle = getBundle(locale == null ? GeneralContext.getLocale() : locale);
        if (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (MissingResourceException e) {
                // 没有这个键
            }
        }
        return key;
    }

    /**
     * 把几个键的文字连起来: 中日韩文直接相连, 其它语言用空格隔开
     */
    public static String getLocText(String[] keys) {
        return getLocText(keys, GeneralContext.getLocale());
    }

    public static String getLocText(String[] keys, Locale locale) {
        Locale l = locale == null ? GeneralContext.getLocale() : locale;
        String lang = l.getLanguage();
        // Keys A and B give "textA textB" under Locale.US and "textAtextB" under any zh, ja or ko
        // locale, including TRADITIONAL_CHINESE.
        String sep = "zh".equals(lang) || "ja".equals(lang) || "ko".equals(lang) ? "" : " ";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (i > 0) {
                sb.append(sep);
            }
            sb.append(getLocText(keys[i], l));
        }
        return sb.toString();
    }

    /**
     * 键的文字和分隔串交替连接: 第i个键的文字后面接第i个分隔串
     */
    public static String getLocText(String[] keys, String[] separators) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; keys != null && i < keys.length; i++) {
            sb.append(getLocText(keys[i]));
            // Extra separators are ignored and missing ones are skipped, so keys [A, B] with
            // separators [":"] give "textA:textB".
            if (separators != null && i < separators.length) {
                sb.append(separators[i]);
            }
        }
        return sb.toString();
    }

    private static ResourceBundle getBundle(Locale locale) {
        synchronized (bundles) {
            // Uses containsKey rather than a null check on get, so a cached null still counts as a
            // hit.
            if (bundles.containsKey(locale)) {
                return (ResourceBundle) bundles.get(locale);
            }
            ResourceBundle bundle;
            try {
                bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale, Inter.class.getClassLoader());
            } catch (MissingResourceException e) {
                bundle = null;
            }
            bundles.put(locale, bundle);
            return bundle;
        }
    }
}
