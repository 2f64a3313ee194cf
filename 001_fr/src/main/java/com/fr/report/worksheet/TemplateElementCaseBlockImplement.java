/*
 * Reads a template sheet's grid block from XML by handing each node to the inherited reader,
 * except child nodes named CellElementList, FloatElementList or ReportPageAttr, which it returns
 * from without reading; attribute and other nodes pass through unchanged.
 */
package com.fr.report.worksheet;

import com.fr.report.block.ElementCaseBlockImplement;
import com.fr.report.cell.CellElementCaseCreator;
import com.fr.stable.xml.XMLableReader;

/**
 * 模板报表的网格. 格子, 悬浮元素和分页属性由模板报表(WorkSheet)自己读, 这里只读行高列宽和行列权限.
 */
public class TemplateElementCaseBlockImplement extends ElementCaseBlockImplement {
    private static final long serialVersionUID = 1L;

    public TemplateElementCaseBlockImplement(CellElementCaseCreator creator) {
        super(creator);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("CellElementList".equals(tagName) || "FloatElementList".equals(tagName) || "ReportPageAttr".equals(tagName)) {
                return;
            }
        }
        super.readXML(reader);
    }
}
