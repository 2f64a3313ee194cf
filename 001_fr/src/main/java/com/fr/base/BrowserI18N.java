package com.fr.base;

import com.fr.general.Inter;

import java.util.Locale;

/**
 * 浏览器端显示的文字的国际化: 按浏览器的语言取文字.
 */
public class BrowserI18N {

    private BrowserI18N() {
    }

    /**
     * 指定语言下的文字
     *
     * @param key    文字的键
     * @param locale 浏览器的语言, null时用服务器的语言
     * @return 文字, 没有时为键本身
     */
    public static String getLocText(String key, Locale locale) {
        return Inter.getLocText(key, locale);
    }
}
