package com.fr.stable.xml;

/**
 * 从xml文件读出内容对象的读取器
 */
public interface XMLFileReader {

    /**
     * 从reader中读出文件的内容
     *
     * @param reader xml读取器
     * @return 读出的对象
     */
    public Object readFileContent(XMLableReader reader);

    /**
     * 文件读取出错时用来代替的对象
     *
     * @return 代替的对象
     */
    public Object errorHandler();
}
