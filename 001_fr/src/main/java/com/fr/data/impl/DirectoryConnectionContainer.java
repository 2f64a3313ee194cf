/*
 * Lets callers read and set the file path of a file-backed data source.
 */
package com.fr.data.impl;

/**
 * 数据取自工作目录下(或网络上)的一个文件的对象.
 */
public interface DirectoryConnectionContainer {

    /**
     * 文件的路径, 相对于工作目录, 或为http地址.
     */
    public String getFilePath();

    public void setFilePath(String filePath);
}
