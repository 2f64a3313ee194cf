/*
 * Reads and writes pluggable data objects (connections, table data, dictionaries, conditions and
 * tree fields) as XML elements that carry the name of the implementing class. The reader uses that
 * name to build an object of the exact type, then lets the object parse its own content. Every
 * typed read method goes through readXMLableByClass, and most write methods go through
 * writeXMLableByClass. Stored procedures are written without a class attribute, and tree fields
 * are written into a tag the caller has already opened.
 */
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.condition.XMLATreeNodeField;
import com.fr.data.impl.Connection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.general.FRLogger;
import com.fr.general.GeneralUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 数据连接, 数据集, 数据字典, 条件等的XML读写. 各对象写成一个带class属性(实现类的类名)的标签,
 * 如 &lt;Connection class="com.fr.data.impl.JDBCDatabaseConnection"&gt;, 读时按class生成对象再读内容.
 * 读的时候reader停在该标签上, 标签名由调用者判断.
 */
public class DataCoreXmlUtils {
    private static final String CLASS_ATTR = "class";
    private static final String NAME_ATTR = "name";

    private DataCoreXmlUtils() {
    }

    /**
     * 按当前标签的class属性生成对象并读入内容; 没有class属性或生成失败时为null.
     */
    private static XMLable readXMLableByClass(XMLableReader reader) {
        // Without a class attribute nothing is created, and this method leaves the element's
        // content unread.
        String className = reader.getAttrAsString(CLASS_ATTR, null);
        if (className == null) {
            return null;
        }
        XMLable xmlable;
        try {
            // The class needs a public no-argument constructor. Any failure (class not found,
            // wrong type, constructor error) is logged and returns null, so callers must handle
            // null.
            xmlable = (XMLable) GeneralUtils.classForName(className).newInstance();
        } catch (Exception e) {
            FRLogger.getLogger().error("Cannot create " + className + ": " + e.getMessage(), e);
            return null;
        }
        // Reading is handed to the new object, which receives the element's attributes and
        // children.
        reader.readXMLObject(xmlable);
        return xmlable;
    }

    private static void writeXMLableByClass(XMLPrintWriter writer, String tag, XMLable xmlable, String name) {
        // A null object writes nothing, so the element is simply absent rather than present but
        // empty.
        if (xmlable == null) {
            return;
        }
        writer.startTAG(tag);
        if (name != null) {
            writer.attr(NAME_ATTR, name);
        }
        // The class attribute is written before the object's own content, because
        // readXMLableByClass reads it from the element's attributes.
        writer.attr(CLASS_ATTR, xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    public static Connection readXMLConnection(XMLableReader reader) {
        // The cast throws ClassCastException if the class attribute names some other kind of
        // XMLable.
        return (Connection) readXMLableByClass(reader);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLConnection(writer, connection, null);
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection, String name) {
        writeXMLableByClass(writer, "Connection", connection, name);
    }

    public static TableData readXMLTableData(XMLableReader reader) {
        return (TableData) readXMLableByClass(reader);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLTableData(writer, tableData, null);
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData, String name) {
        writeXMLableByClass(writer, "TableData", tableData, name);
    }

    public static void writeXMLStoreProcedure(XMLPrintWriter writer, StoreProcedure storeProcedure, String name) {
        if (storeProcedure == null) {
            return;
        }
        // Unlike the other writers, this one emits no class attribute.
        writer.startTAG("StoreProcedure");
        if (name != null) {
            writer.attr(NAME_ATTR, name);
        }
        storeProcedure.writeXML(writer);
        writer.end();
    }

    public static Dictionary readXMLDictionary(XMLableReader reader) {
        return (Dictionary) readXMLableByClass(reader);
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        writeXMLableByClass(writer, "Dictionary", dictionary, null);
    }

    public static Condition readCondition(XMLableReader reader) {
        return (Condition) readXMLableByClass(reader);
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writeXMLableByClass(writer, "Condition", condition, null);
    }

    public static XMLATreeNodeField readXMLField(XMLableReader reader) {
        return (XMLATreeNodeField) readXMLableByClass(reader);
    }

    /**
     * 字段写在调用者已开始的标签里: 该标签加上class属性, 再写字段的内容.
     */
    public static void writeXMLField(XMLPrintWriter writer, XMLATreeNodeField field) {
        if (field == null) {
            return;
        }
        // This must run while the caller's element is still open, because attr adds to the current
        // start tag; the field's pairs then follow as child elements.
        writer.attr(CLASS_ATTR, field.getClass().getName());
        field.writeXML(writer);
    }
}
