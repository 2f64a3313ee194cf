package com.fr.stable.fun;

/**
 * 给网页加上扩展的js和css文件
 */
public interface WebFileImporter {

    /**
     * 要加载的js文件
     */
    public String[] getFiles4WebClient();

    /**
     * 要加载的css文件
     */
    public String[] getCssFiles4WebClient();
}
