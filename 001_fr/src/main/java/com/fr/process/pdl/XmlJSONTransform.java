package com.fr.process.pdl;

import com.fr.json.JSONTransform;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * 流程定义中既能读写XML(保存到流程文件), 又能和JSON互相转换(与流程设计页面交换)的对象.
 */
public interface XmlJSONTransform extends XMLReadable, XMLWriter, JSONTransform {
}
