package com.fr.base.io;

/**
 * 模板加密的密钥. 密钥来自许可时, 记下它是否与本地保存的密钥一致; 只有本地密钥时为一致.
 */
public class XMLEncryptKey {

    private String key;
    private boolean matchedInLic;

    /**
     * @param key        密钥, null当作空
     * @param matchedInLic 许可里的密钥是否与本地保存的密钥一致
     */
    public XMLEncryptKey(String key, boolean matchedInLic) {
        this.key = key == null ? "" : key;
        this.matchedInLic = matchedInLic;
    }

    public boolean isMatchedInlic() {
        return matchedInLic;
    }

    /**
     * 密钥文本
     *
     * @return 密钥, 没有时为空字符串
     */
    public String toString() {
        return key;
    }
}
