/*
 * Charset name list in a fixed order, with GBK at index 0.
 */
package com.fr.stable;

/**
 * 可以选的字符编码
 */
public class EncodeConstants {

    public static final String[] ENCODING_ARRAY = {
            "GBK", "UTF-8", "GB2312", "GB18030", "BIG5", "ISO-8859-1", "UTF-16", "EUC-JP", "EUC-KR", "CP850"
    };

    private EncodeConstants() {
    }
}
