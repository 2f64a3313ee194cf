/*
 * Holds one field of a business-package table and stores it as a single XML tag with three
 * attributes, which readXML reads back.
 */
package com.fr.bi.aconfig;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 业务包表中的字段：名字、类型和是否参与分析
 */
public class BIBusiField implements XMLable {
    private static final long serialVersionUID = 5360181913787470421L;

    public static final String XML_TAG = "BIBusiField";

    private String fieldName;

    /**
     * 0数值 1字符串 3日期
     */
    private int fieldType;

    private boolean usable = true;

    public BIBusiField() {
    }

    public BIBusiField(String fieldName, int fieldType) {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getFieldType() {
        return fieldType;
    }

    public boolean isUsable() {
        return usable;
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("field_name", fieldName)
                .attr("field_type", fieldType)
                .attr("usable", usable)
                .end();
    }

    @Override
    public void readXML(XMLableReader reader) {
        // Missing attributes fall back to an empty name, type 1 (a string, per the field comment)
        // and usable true, which matches the usable field's initial value.
        fieldName = reader.getAttrAsString("field_name", "");
        fieldType = reader.getAttrAsInt("field_type", 1);
        usable = reader.getAttrAsBoolean("usable", true);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as every field is a String or a primitive.
        return super.clone();
    }
}
