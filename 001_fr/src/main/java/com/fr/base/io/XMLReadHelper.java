package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读模板文件的xml.
 */
public class XMLReadHelper {

    private XMLReadHelper() {
    }

    /**
     * 按编码读入流, 建立xml读取器. 流为空或不是xml时为null.
     *
     * @param in       输入
     * @param encoding 编码
     * @return 读取器
     * @throws IOException 读出错
     */
    public static XMLableReader createXMLableReader(InputStream in, String encoding) throws IOException {
        return XMLableReader.createXMLableReader(in, encoding);
    }
}
