/*
 * Writes the wrapped xml object as a value that names its runtime class; subclasses must set xml
 * before use.
 */
package com.fr.stable.xml;

/**
 * 把能写xml的对象写成值的写出器: 类名写在class属性里, 内容由对象自己写
 */
public abstract class XML extends ObjectXMLWriter {

    protected XMLWriter xml;

    public String className() {
        return xml.getClass().getName();
    }

    public void writeXML(XMLPrintWriter writer) {
        xml.writeXML(writer);
    }
}
