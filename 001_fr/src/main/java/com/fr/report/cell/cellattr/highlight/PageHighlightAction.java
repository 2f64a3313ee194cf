/*
 * Marks a page break at the current cell by setting one of four flags on the cell's page
 * attribute. The type picks the flag; it defaults to a break after the row and is saved in XML as
 * the i attribute of a P node.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 在格子处分页: 0 行前分页, 1 行后分页, 2 列前分页, 3 列后分页.
 */
public class PageHighlightAction extends AbstractHighlightAction {
    public static final int PAGE_BEFORE_ROW = 0;
    public static final int PAGE_AFTER_ROW = 1;
    public static final int PAGE_BEFORE_COLUMN = 2;
    public static final int PAGE_AFTER_COLUMN = 3;

    /**
     * Values outside 0 to 3 set no flag in action.
     */
    private int type = PAGE_AFTER_ROW;

    public PageHighlightAction() {
    }

    public PageHighlightAction(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null) {
            return;
        }
        CellPageAttr pageAttr = currentCellElement.getCellPageAttr();
        try {
            // The attribute is cloned before it is changed, so any other holder of the old object
            // does not see the new flag; a cell with no attribute gets a fresh one.
            pageAttr = pageAttr == null ? new CellPageAttr() : (CellPageAttr) pageAttr.clone();
        } catch (CloneNotSupportedException e) {
            pageAttr = new CellPageAttr();
        }
        // Flags are only ever set to true, so breaks already on the attribute are kept; for
        // example, a cell that already breaks before its row and gets type 3 ends up with both
        // breaks.
        if (type == PAGE_BEFORE_ROW) {
            pageAttr.setPageBeforeRow(true);
        } else if (type == PAGE_AFTER_ROW) {
            pageAttr.setPageAfterRow(true);
        } else if (type == PAGE_BEFORE_COLUMN) {
            pageAttr.setPageBeforeColumn(true);
        } else if (type == PAGE_AFTER_COLUMN) {
            pageAttr.setPageAfterColumn(true);
        }
        // The new attribute is set even when the type matched no flag, in which case it is an
        // unchanged copy.
        currentCellElement.setCellPageAttr(pageAttr);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "P".equals(reader.getTagName())) {
            // Without an i attribute the type reads as PAGE_AFTER_ROW, the same as the field
            // default.
            this.type = reader.getAttrAsInt("i", PAGE_AFTER_ROW);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("P").attr("i", type).end();
    }

    public boolean equals(Object o) {
        return super.equals(o) && ((PageHighlightAction) o).type == type;
    }
}
