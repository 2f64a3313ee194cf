/*
 * A computed cell block that adds a name, a position rectangle, block attributes and row and
 * column mapping arrays to the cell storage it inherits. Both XML writers emit the inherited
 * content first and then one PECBAttr element. readXML does the inherited read first and then
 * takes the name and bounds back from that element when it is the current child. clone gives the
 * copy its own bounds and blockAttr objects.
 */
package com.fr.report.poly;

import com.fr.report.block.ResultBlock;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 计算结果中的单元格块.
 */
public abstract class ResultECBlock extends AbstractElementCase implements ResultBlock, ResultElementCase {
    protected String blockName;
    protected UnitRectangle bounds;
    protected PolyBlockAttr blockAttr;
    private int[] rowMappingArray;
    private int[] columnMappingArray;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    /**
     * Hands out a new UnitRectangle built from the stored one, so a caller that changes the result
     * does not move the block; null bounds stay null.
     */
    public UnitRectangle getBounds() {
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    /**
     * Keeps the caller's rectangle itself, so later changes to that object do show up in the
     * block.
     */
    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    public boolean isCells() {
        return true;
    }

    /**
     * A null cell passes the cast as null; a stored element of another type makes the cast throw
     * ClassCastException.
     */
    public ResultCellElement getResultCellElement(int column, int row) {
        return (ResultCellElement) getCellElement(column, row);
    }

    public int[] getRowMappingArray() {
        return rowMappingArray;
    }

    public void setRowMappingArray(int[] rowMappingArray) {
        this.rowMappingArray = rowMappingArray;
    }

    public int[] getColumnMappingArray() {
        return columnMappingArray;
    }

    public void setColumnMappingArray(int[] columnMappingArray) {
        this.columnMappingArray = columnMappingArray;
    }

    /**
     * 块名和位置写在 PECBAttr 中, 与模板块相同.
     */
    public void writeCommonXML(XMLPrintWriter writer) {
        super.writeCommonXML(writer);
        writeBlockAttr(writer);
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writeBlockAttr(writer);
    }

    /**
     * The name is written only when non-empty, and the four bounds attributes, in FU, only when
     * bounds is set, so a block with neither gives an empty PECBAttr tag.
     */
    private void writeBlockAttr(XMLPrintWriter writer) {
        writer.startTAG("PECBAttr");
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode() && "PECBAttr".equals(reader.getTagName())) {
            blockName = reader.getAttrAsString("blockName", StringUtils.EMPTY);
            // Absent attributes read as 0, so a PECBAttr written with null bounds comes back as a
            // 0,0,0,0 rectangle rather than null; blockAttr is not read here.
            bounds = new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                    FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
        }
    }

    /**
     * Only bounds and blockAttr get new objects here; the mapping arrays are left as super.clone
     * returns them.
     */
    public Object clone() throws CloneNotSupportedException {
        ResultECBlock cloned = (ResultECBlock) super.clone();
        if (bounds != null) {
            cloned.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            cloned.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return cloned;
    }
}
