/*
 * Links a tree node to a single Dictionary and persists it as a Dictionary child element, also
 * accepting the older MVList tag when reading. dependence passes straight through to the
 * dictionary, so a dictionary must be set before it is called.
 */
package com.fr.data.impl;

import com.fr.data.Dictionary;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;

/**
 * 用于将树节点和一个字典关联起来.
 */
public class TreeNodeAttr implements XMLable, Serializable {

    public static final String XML_TAG = "TreeNodeAttr";

    private Dictionary dict;


    public void setDictionary(Dictionary dict) {
        this.dict = dict;
    }

    public Dictionary getDictionary() {
        return dict;
    }

    /**
     * 返回该ATTR的所有依赖项
     *
     * @return 该ATTR的所有依赖项
     */
    public String[] dependence(Calculator c) {
        // Throws NullPointerException when no dictionary has been set or read.
        return dict.getDependence(c);
    }

    /**
     * 读取xml
     *
     * @param reader 输入流
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String nodeName = reader.getTagName();
            if (nodeName.equals("Dictionary") || nodeName.equals("MVList")) {//MVList兼容老版本
                this.dict = DataCoreXmlUtils.readXMLDictionary(reader);
            }
        }
    }

    /**
     * 写入xml
     *
     * @param writer 输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        if (this.dict != null) {
            // A null dictionary writes nothing, so reading the output back leaves the dictionary
            // null.
            GeneralXMLTools.writeXMLable(writer, this.dict, "Dictionary");
        }
    }

    /**
     * 重载equals方法
     *
     * @param obj 对应的Attr
     * @return 是否相等
     */
    public boolean equals(Object obj) {
        return (obj instanceof TreeNodeAttr &&
                ComparatorUtils.equals(dict, ((TreeNodeAttr) obj).dict));
    }


    public Object clone() throws CloneNotSupportedException {
    	TreeNodeAttr cloned = (TreeNodeAttr)super.clone();
    	// The clone gets the same dictionary instance, not a copy, so changes to it show through
    	// both objects.
    	if(this.dict != null)
    		cloned.dict = this.dict;
    	return cloned;
    }

}
