/*
 * Wraps an optional ExcelExportAttr as the single child of its own XML tag. It reads that child
 * when the child appears and writes it only when set. clone copies the nested attribute too, so
 * changing the clone's Excel settings leaves the original unchanged.
 */
package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 模板的导出设置
 */
public class ReportExportAttr implements XMLable {

    public static final String XML_TAG = "ReportExportAttr";

    private ExcelExportAttr excelExportAttr;

    public ExcelExportAttr getExcelExportAttr() {
        return excelExportAttr;
    }

    public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
        this.excelExportAttr = excelExportAttr;
    }

    public void readXML(XMLableReader reader) {
        // Each ExcelExportAttr child replaces the field with a fresh object, so with duplicates
        // the last one wins; other children are ignored.
        if (reader.isChildNode() && ExcelExportAttr.XML_TAG.equals(reader.getTagName())) {
            excelExportAttr = new ExcelExportAttr();
            reader.readXMLObject(excelExportAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // When the field is null an empty tag is written, and reading that tag back leaves the
        // field null.
        if (excelExportAttr != null) {
            excelExportAttr.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportExportAttr
                && ComparatorUtils.equals(excelExportAttr, ((ReportExportAttr) obj).excelExportAttr);
    }

    public Object clone() throws CloneNotSupportedException {
        ReportExportAttr cloned = (ReportExportAttr) super.clone();
        // Without this copy, super.clone would leave both objects sharing one mutable
        // ExcelExportAttr.
        if (excelExportAttr != null) {
            cloned.excelExportAttr = (ExcelExportAttr) excelExportAttr.clone();
        }
        return cloned;
    }
}
