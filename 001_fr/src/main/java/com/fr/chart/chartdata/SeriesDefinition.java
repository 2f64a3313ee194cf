/*
 * Pairs a series name with a series value, both held as plain objects, and handles XML reading and
 * writing, equality, cloning and cell-reference shifting for that pair. In XML each non-null field
 * is written as a SeriesName or SeriesValue element wrapping an object element, and reading fills
 * whichever field matches the enclosing tag. Cloning copies Formula fields so the copy can be
 * edited on its own, while values of other types stay shared.
 */
package com.fr.chart.chartdata;

import com.fr.base.Formula;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 一个系列的定义: 系列名和值. 单元格数据定义中一般是公式, 数据集定义中是列名.
 */
public class SeriesDefinition implements BaseSeriesDefinition, XMLable {

    private static final long serialVersionUID = -6129327151853096766L;
    public static final String XML_TAG = "SeriesDefinition";

    private Object seriesName;
    private Object value;

    public SeriesDefinition() {
    }

    /**
     * The given objects are stored as they are, without copies.
     */
    public SeriesDefinition(Object seriesName, Object value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * 插入删除行列时修改公式中的单元格引用
     */
    public void modDefinitionFormulaString(MOD_COLUMN_ROW mod) {
        // Both name and value pass through mod_object so their cell references shift together when
        // rows or columns change.
        mod.mod_object(seriesName);
        mod.mod_object(value);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            // The tag is captured in a final local because the anonymous reader only sees the
            // inner O element and needs it to choose the field.
            final String tagName = reader.getTagName();
            // Children with any other tag are skipped without being read.
            if ("SeriesName".equals(tagName) || "SeriesValue".equals(tagName)) {
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode() && "O".equals(reader.getTagName())) {
                            if ("SeriesName".equals(tagName)) {
                                seriesName = GeneralXMLTools.readObject(reader);
                            } else {
                                value = GeneralXMLTools.readObject(reader);
                            }
                        }
                    }
                });
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null field writes no element and so reads back as null.
        if (seriesName != null) {
            writer.startTAG("SeriesName");
            GeneralXMLTools.writeObject(writer, seriesName);
            writer.end();
        }
        if (value != null) {
            writer.startTAG("SeriesValue");
            GeneralXMLTools.writeObject(writer, value);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object ob) {
        return ob instanceof SeriesDefinition
                && ComparatorUtils.equals(((SeriesDefinition) ob).seriesName, seriesName)
                && ComparatorUtils.equals(((SeriesDefinition) ob).value, value);
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone shares both fields; Formula fields are then replaced with their own clones.
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        if (seriesName instanceof Formula) {
            cloned.seriesName = ((Formula) seriesName).clone();
        }
        if (value instanceof Formula) {
            cloned.value = ((Formula) value).clone();
        }
        return cloned;
    }
}
