/*
 * Maps each Chinese character in a string to the first letter of its pinyin by comparing it, under
 * the Chinese-locale Collator, with a fixed list of boundary characters; other characters pass
 * through.
 */
package com.fr.stable.pinyin;

import java.text.Collator;
import java.util.Locale;

/**
 * 汉字的拼音. 按中文排序规则(拼音顺序)和每个声母的第一个汉字比较, 得到汉字拼音的首字母.
 */
public class PinyinHelper {

    /**
     * 每个首字母(a, b, c, ... 没有i, u, v)拼音最靠前的汉字
     */
    private static final String BOUNDARY = "阿芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    private PinyinHelper() {
    }

    /**
     * 拼音首字母的缩写, 比如"中国"为"zg"; 不是汉字的字符原样保留
     */
    public static String getShortPinyin(String str) {
        if (str == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(isChinese(c) ? firstLetter(c) : c);
        }
        return sb.toString();
    }

    private static boolean isChinese(char c) {
        // Only the range U+4E00 to U+9FA5 counts as Chinese here.
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    private static char firstLetter(char c) {
        String s = String.valueOf(c);
        char letter = c;
        // Collator objects are not meant for concurrent use, so the shared one is locked.
        synchronized (COLLATOR) {
            for (int i = 0; i < BOUNDARY.length(); i++) {
                // Keeps the letter of the last boundary that sorts at or before c and stops at the
                // first that sorts after; a character sorting before every boundary comes back
                // unchanged.
                if (COLLATOR.compare(s, String.valueOf(BOUNDARY.charAt(i))) >= 0) {
                    letter = LETTERS.charAt(i);
                } else {
                    break;
                }
            }
        }
        return letter;
    }
}
