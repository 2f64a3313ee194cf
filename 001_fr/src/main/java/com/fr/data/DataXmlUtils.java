/*
 * Static helper whose one method reads a DMLConfig from XML.
 */
package com.fr.data;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.config.DMLConfig;

/**
 * 入库配置的XML读取.
 */
public class DataXmlUtils {

    private DataXmlUtils() {
    }

    /**
     * 按当前标签的class属性生成入库配置并读入, 没有class属性时为null.
     */
    public static DMLConfig readDMLConfig(XMLableReader reader) {
        // Throws ClassCastException if the object read is not a DMLConfig.
        return (DMLConfig) GeneralXMLTools.readXMLable(reader);
    }
}
