package com.fr.stable.file;

import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * 存成xml文件(在环境的resources中)的配置
 */
public interface XMLFileManagerProvider extends XMLReadable, XMLWriter {

    /**
     * 文件名
     */
    public String fileName();

    /**
     * 从文件读取, 成功时返回true
     */
    public boolean readXMLFile();

    /**
     * 写到文件, 成功时返回true
     */
    public boolean writeXMLFile();
}
