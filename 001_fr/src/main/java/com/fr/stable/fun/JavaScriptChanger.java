package com.fr.stable.fun;

/**
 * 改写网页加载的js文件内容, 可以在扩展类中按文件提供
 */
public interface JavaScriptChanger {

    /**
     * 改写后的js
     *
     * @param script 原来的js
     */
    public String getChangedScript(String script);
}
