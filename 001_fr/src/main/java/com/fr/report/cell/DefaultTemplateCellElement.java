/*
 * Default template cell that stores its own position and spans and keeps its design-time extras
 * (expand, highlight group, present) in the inherited optional attribute store, keyed by
 * TemplateCellElementAttribute. writeXML writes the superclass content first and then each extra
 * that is set. readXML handles one node per call: the superclass reads it first, then the Expand,
 * HighlightList and Present child tags are recognised here.
 */
package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 模板单元格的默认实现.
 */
public class DefaultTemplateCellElement extends AbstractWidgetCellElement implements TemplateCellElement {
    private static final long serialVersionUID = 1L;

    protected int column;
    protected int row;
    protected int columnSpan = 1;
    protected int rowSpan = 1;

    /**
     * Through the constructor chain this gives column 0, row 0, a span of 1 by 1 and a null value.
     */
    public DefaultTemplateCellElement() {
        this(0, 0);
    }

    public DefaultTemplateCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public CellExpandAttr getCellExpandAttr() {
        // Returns null when no expand setting is stored; the highlight group and present getters
        // behave the same way.
        return (CellExpandAttr) optionalAttributes.get(TemplateCellElementAttribute.EXPAND);
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        putAttr(TemplateCellElementAttribute.EXPAND, cellExpandAttr);
    }

    public HighlightGroup getHighlightGroup() {
        return (HighlightGroup) optionalAttributes.get(TemplateCellElementAttribute.HIGHLIGHT_GROUP);
    }

    public void setHighlightGroup(HighlightGroup highlightGroup) {
        putAttr(TemplateCellElementAttribute.HIGHLIGHT_GROUP, highlightGroup);
    }

    public Present getPresent() {
        return (Present) optionalAttributes.get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putAttr(TemplateCellElementAttribute.PRESENT, present);
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return TemplateCellElementAttribute.NAME_HYPERLINK_GROUP;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.CELL_GUI_ATTR;
    }

    protected CellElementAttribute getPageAttr() {
        return TemplateCellElementAttribute.PAGE_ATTR;
    }

    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }

    /**
     * Returns the value unchanged.
     */
    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }

    /**
     * 写出顺序: 公共属性, 控件, 扩展属性, 条件属性, 形态.
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        Object obj;
        // Each extra is written only when it is non-null, so a cell without it produces no empty
        // element; obj is reused for each check through assignment inside the condition.
        if ((obj = getCellExpandAttr()) != null) {
            ((CellExpandAttr) obj).writeXML(writer);
        }
        if ((obj = getHighlightGroup()) != null) {
            ((HighlightGroup) obj).writeXML(writer);
        }
        if ((obj = getPresent()) != null) {
            // The present is wrapped in a Present tag, the same tag name readXML looks for.
            GeneralXMLTools.writeXMLable(writer, (Present) obj, "Present");
        }
    }

    public void readXML(XMLableReader reader) {
        // The superclass sees every node first; the checks below act only on child tags named
        // Expand, HighlightList or Present.
        super.readXML(reader);
        // Attribute events are ignored here, because these extras arrive only as child nodes.
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Expand".equals(tmpName)) {
                CellExpandAttr cellExpandAttr = new CellExpandAttr();
                reader.readXMLObject(cellExpandAttr);
                setCellExpandAttr(cellExpandAttr);
            } else if ("HighlightList".equals(tmpName)) {
                HighlightGroup highlightGroup = new HighlightGroup();
                reader.readXMLObject(highlightGroup);
                // An empty highlight list is stored as null, so a read followed by a write drops
                // it, since writeXML skips a null group. Example: a HighlightList with no entries
                // gives size() 0, so no highlight attribute is kept.
                setHighlightGroup(highlightGroup.size() == 0 ? null : highlightGroup);
            } else if ("Present".equals(tmpName)) {
                // Parsing of the Present node is left to ReportXMLUtils.readPresent.
                setPresent(ReportXMLUtils.readPresent(reader));
            }
        }
    }
}
