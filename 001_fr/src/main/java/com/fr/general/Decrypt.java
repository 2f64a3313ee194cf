/*
 * Carries an encrypted value from the web page together with its key. toString gives the cipher
 * text, and the static decrypt turns such text back into plain characters.
 */
package com.fr.general;

import java.io.Serializable;

/**
 * 网页上加密传来的文字(比如密码控件的值). 密文是每个字符和密钥字符循环异或后的4位十六进制数连起来,
 * decrypt按同一密钥还原.
 */
public class Decrypt implements Serializable {

    private String originalPassword;
    private String pwd;

    /**
     * @param originalPassword 密文
     * @param pwd              密钥
     */
    public Decrypt(String originalPassword, String pwd) {
        this.originalPassword = originalPassword;
        this.pwd = pwd;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public String getPwd() {
        return pwd;
    }

    /**
     * 用密钥还原密文; 不是这种密文(长度不是4的倍数或不是十六进制)时原样返回
     */
    public static String decrypt(String text, String key) {
        // Input that cannot be in this format, including an empty key, is returned unchanged
        // rather than throwing. An empty text passes the check and yields an empty string.
        if (text == null || key == null || key.length() == 0 || text.length() % 4 != 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer(text.length() / 4);
        for (int i = 0, n = 0; i < text.length(); i += 4, n++) {
            int v;
            try {
                v = Integer.parseInt(text.substring(i, i + 4), 16);
            } catch (NumberFormatException e) {
                return text;
            }
            // n counts four-digit groups, so with a four-character key the fifth group reuses the
            // first key character.
            sb.append((char) (v ^ key.charAt(n % key.length())));
        }
        return sb.toString();
    }

    public String toString() {
        return originalPassword;
    }
}
