package com.fr.stable.xml;

/**
 * 把一个值写成xml的写出器. 值写在&lt;O t="type()"&gt;节点中, 类型码由tokenizer读回时使用.
 */
public abstract class ObjectXMLWriter implements XMLWriter {

    /**
     * 写在t属性中的类型码, null时不写(读回时当作字符串)
     */
    public String type() {
        return null;
    }

    /**
     * 写在class属性中的类名, null时不写
     */
    public String className() {
        return null;
    }

    /**
     * 写出值的内容, 缺省没有内容(比如空值)
     */
    public void writeXML(XMLPrintWriter writer) {
    }
}
