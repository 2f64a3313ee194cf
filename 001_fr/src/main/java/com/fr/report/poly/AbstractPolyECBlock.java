/*
 * Keeps a block of template cells with its name, its rectangle on the poly sheet and its extra
 * attributes, and keeps that rectangle in step with the cell grid. Each row or column edit runs
 * the inherited element-case code first, then moves the width or height by the change, and
 * setBounds clamps the result and notifies the registered listeners. To run the block,
 * createExecuter clones it, gives zero size to the columns and rows lying past the rectangle, and
 * hands the clone to the subclass's executer factory. The name, rectangle and attributes are also
 * written to and read back from XML, and copied when the block is cloned.
 */
package com.fr.report.poly;

import com.fr.general.ComparatorUtils;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.cal.block.BlockSequenceExecuter;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.report.TemplateReport;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 多态块的抽象类
 */
public abstract class AbstractPolyECBlock extends AbstractElementCase implements TemplateBlock, TemplateElementCase {

    private String blockName;  //block的名称
    /**
     * Null until first set; setBounds keeps x and y at zero or more and width and height no
     * smaller than the grid's totals.
     */
    private UnitRectangle bounds;   //block的范围（在锚点左边的范围和高度）
    private PolyBlockAttr blockAttr;   //type 其它属性
    
    /**
     * Listeners called by firePropertyChange after each setBounds; a clone starts with a fresh
     * empty list, so listeners are not carried to copies.
     */
    private List createListeners = new ArrayList();

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String blockName) {
        this.blockName = blockName;
    }

    public boolean isCells() {
        return true;
    }

    public PolyBlockAttr getBlockAttr() {
        // Created on first use so this getter never returns null; writeXML and the copy methods
        // read the field itself, which stays null until this getter or the setter has run.
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    public void setBlockAttr(PolyBlockAttr blockAttr) {
        this.blockAttr = blockAttr;
    }

    /****The following is the rewrite method of ElementCase*/
    /**
     * 设置行高，同时调整块的范围的高度
     * @param row 指定要设置行高的行
     * @param newValue 新的行高
     */
    public void setRowHeight(int row, UNIT newValue) {
        // The old height is read before the superclass changes it, so the delta is new minus old;
        // a row going from 20 to 30 grows the block height by 10.
        UNIT oldHeight = getRowHeight(row);
        super.setRowHeight(row, newValue);
        UNIT delta = newValue.subtract(oldHeight);
        // Needs the rectangle to be set already, since getBounds returns null otherwise; it
        // returns a copy, so the change takes effect only through setBounds.
        UnitRectangle bounds = getBounds();
        bounds.height = bounds.height.add(delta);

        setBounds(bounds);

        // Then snaps height and width to whole rows and columns, which can take back part of the
        // delta when the rectangle edge falls inside a row.
        reCalculateBlockSize();
    }

    /**
     * 设置列宽，同时调整块的范围的宽度
     * @param column 指定要设置列宽的列
     * @param newValue 新的列宽
     */
    public void setColumnWidth(int column, UNIT newValue) {
        // Same order as setRowHeight: read the old width first, apply, then grow or shrink the
        // rectangle by the difference and snap it to whole columns.
        UNIT oldWidth = getColumnWidth(column);
        super.setColumnWidth(column, newValue);
        UNIT delta = newValue.subtract(oldWidth);
        UnitRectangle bounds = getBounds();
        bounds.width = bounds.width.add(delta);

        setBounds(bounds);

        reCalculateBlockSize();
    }

    /**
     * 插入行，并调整块范围的高度
     * @param rowIndex 指定要插入行的行号
     */
    public void insertRow(int rowIndex) {
        super.insertRow(rowIndex);

        UnitRectangle bounds = getBounds();
        // A new row is taken to have the default row height, so the block grows by exactly that
        // amount.
        bounds.height = bounds.height.add(UNITConstants.DEFAULT_ROW_HEIGHT);

        setBounds(bounds);
    }

    /**
     * 删除行，并调整块范围的高度
     * @param rowIndex 指定要删除行的行号
     */
    public void removeRow(int rowIndex) {
        // The height is read before removal because the row is gone afterwards; setBounds raises
        // the shrunken height back to the grid total if it fell below it.
        UNIT height = getRowHeight(rowIndex);
        super.removeRow(rowIndex);

        UnitRectangle bounds = getBounds();
        bounds.height = bounds.height.subtract(height);

        setBounds(bounds);
    }

    /**
     * 插入列，调整块范围的宽度
     * @param columnIndex 指定插入列的列号
     */
    public void insertColumn(int columnIndex) {
        super.insertColumn(columnIndex);

        UnitRectangle bounds = getBounds();
        // A new column is taken to have the default column width, so the block widens by exactly
        // that amount.
        bounds.width = bounds.width.add(UNITConstants.DEFAULT_COL_WIDTH);

        setBounds(bounds);
    }

    /**
     * 删除列，调整块范围的宽度
     * @param columnIndex 指定删除列的列号
     */
    public void removeColumn(int columnIndex) {
        // The width is read before removal because the column is gone afterwards.
        UNIT width = getColumnWidth(columnIndex);
        super.removeColumn(columnIndex);

        UnitRectangle bounds = getBounds();
        bounds.width = bounds.width.subtract(width);

        setBounds(bounds);
    }

    /*****The following is the methods about Multiblock*/

    /**
     * 获得Block的范围
     */
    public UnitRectangle getBounds() {
        // Returns a copy, so a caller changing the returned rectangle does not change the block
        // until it passes it to setBounds.
        return bounds == null ? null : new UnitRectangle(bounds);
    }

    /**
     * 设置Block的范围
     */
    public void setBounds(UnitRectangle bounds) {
        // Changes and then keeps the caller's rectangle object itself, so callers should pass a
        // rectangle they no longer use, such as the copy from getBounds.
        if (bounds.x.less_than_zero()) {
            bounds.x = UNIT.ZERO;
        }
        if (bounds.y.less_than_zero()) {
            bounds.y = UNIT.ZERO;
        }

        // A width below the total column width is raised to it; width 80 over columns totalling
        // 100 becomes 100, while a wider rectangle is kept as it is.
        UNIT totalWidth = ReportHelper.getTotalColumnWidth(this);
        if (bounds.width.subtract(totalWidth).less_than_zero()) {
            bounds.width = totalWidth;
        }

        UNIT totalHeight = ReportHelper.getTotalRowHeight(this);
        if (bounds.height.subtract(totalHeight).less_than_zero()) {
            bounds.height = totalHeight;
        }

        this.bounds = bounds;

        // Listeners run after the new rectangle is stored, so they see the updated bounds.
        firePropertyChange();
    }


    /**
     * 根据行高列宽属性调整自身的范围
     */
    public void reCalculateBlockSize() {
        // Walks the rows from 0 and takes each row while at least half its height still fits in
        // what is left of the rectangle height; height 50 over rows of 20 takes three rows (50, 30
        // and 10 left against a half of 10), then stops with -10 left, giving 60.
        UNIT totalheight = UNIT.ZERO;
        int i = 0;
        while (true) {
            FU rowHeight = this.getRowHeight(i);
            if (bounds.height.toFU() - totalheight.toFU() >= rowHeight.toFU() / 2) {
                totalheight = totalheight.add(rowHeight);
                i++;
            } else {
                bounds.setHeight(totalheight);
                break;
            }
        }

        // Columns snap the same way; width 130 over columns of 50 becomes 150, as the third column
        // still has 30 left against a half of 25.
        UNIT totalwidth = UNIT.ZERO;
        int j = 0;
        while (true) {
            FU columnWidth = this.getColumnWidth(j);
            if (bounds.width.toFU() - totalwidth.toFU() >= columnWidth.toFU() / 2) {
                totalwidth = totalwidth.add(columnWidth);
                j++;
            } else {
                bounds.setWidth(totalwidth);
                break;
            }
        }
        // setBounds still raises the snapped size to the grid totals and notifies the listeners.
        this.setBounds(bounds);
    }


    /**
     * 根据Block的范围，防止在Block之外的单元格溢出显示。
     */
    private AbstractPolyECBlock getAbstractPolyECBlock2Show() throws CloneNotSupportedException {
        // Works on a clone so the template's own row heights and column widths stay untouched.
        AbstractPolyECBlock block = (AbstractPolyECBlock) clone();
        //-----------------------------列-----------------------------
        //第一步：计算应该保留的列
        UNIT totalwidth = UNIT.ZERO;
        // i ends as the index of the first column whose half-width no longer fits, by the same
        // rule as reCalculateBlockSize; with no rectangle it stays 0.
        int i = 0;
        if (block.bounds != null) {
            FU columnWidth = getColumnWidth(i);
            while (true) {
                if (block.bounds.width.toFU() - totalwidth.toFU() >= columnWidth.toFU() / 2) {
                    totalwidth = totalwidth.add(columnWidth);
                    columnWidth = getColumnWidth(++i);
                } else {
                    break;
                }
            }
        }

        //第二步：将范围之外的列宽置零
        for (; i < block.getColumnCount(); i++) {
            block.setColumnWidth(i, UNIT.ZERO);
        }

	    //-----------------------------行-----------------------------
        //第一步：计算应该保留的行
        UNIT totalheight = UNIT.ZERO;
        // Rows are measured against this block's rectangle, which the clone holds a copy of, using
        // the same half-height rule.
        int j = 0;
        if (bounds != null) {
            FU rowHeight = getRowHeight(j);
            while (true) {
                if (bounds.height.toFU() - totalheight.toFU() >= rowHeight.toFU() / 2) {
                    totalheight = totalheight.add(rowHeight);
                    rowHeight = getRowHeight(++j);
                } else {
                    break;
                }
            }
        }

        //第二步：将范围之外的行高置零
        for (; j < block.getRowCount(); j++) {
            block.setRowHeight(j, UNIT.ZERO);
        }
        return block;
    }

    public SheetExecuter createExecuter(TemplateReport report, Map parameterMap, BlockSequenceExecuter bExecuter) {
        AbstractPolyECBlock block;
        try {
            block = getAbstractPolyECBlock2Show();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        // A null parameter map is replaced with the shared empty immutable map before the subclass
        // builds the executer.
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }

        return createSheetExecuter(report, block, parameterMap, bExecuter);
    }

    /**
     * 由块模板类创建对应的运行类
     * @param report 所在报表
     * @param block 对应的块模板类
     * @param parameterMap 参数信息
     * @param bExecuter 块的上下文运行类
     * @return SheetExecuter 子类
     */
    protected abstract SheetExecuter createSheetExecuter(TemplateReport report,
                                                         AbstractPolyECBlock block, Map parameterMap, BlockSequenceExecuter bExecuter);


    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 增加一个模板单元格，同时覆盖位于此位置已经存在的单元格
     * @param cell 模板单元格
     */
    public void addCellElement(TemplateCellElement cell) {
        super.addCellElement(cell);
    }

    /**
     * 增加一个模板单元格
     * @param cell    模板单元格
     * @param override 是否覆盖此位置已经存在的单元格
     */
    public void addCellElement(TemplateCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    /**
     * 删除指定的单元格
     * @param cell 模板单元格
     */
    public boolean removeCellElement(TemplateCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * 返回指定列行号处的单元格，如果没有，则返回null
     * @param column 列号
     * @param row    行号
     * @return TemplateCellElement
     */
    public TemplateCellElement getTemplateCellElement(int column, int row) {
        return (TemplateCellElement) super.getCellElement(column, row);
    }

    /**
     * 删除指定位置上的模板单元格
     * @param column 列号
     * @param row    行号
     * @return TemplateCellElement
     */
    public TemplateCellElement removeTemplateCellElement(int column, int row) {
        return (TemplateCellElement) super.removeCellElement(column, row);
    }

    /**
     * Positions with no stored cell default to template cells.
     */
    protected CellElement createDefaultCellElementCase() {
        return new DefaultTemplateCellElement();
    }

    public void firePropertyChange() {
        // Notifies in reverse order, last added first. Each listener is a PropertyChangeListener.
        int size = createListeners.size();
        for (int i = (size - 1); i >= 0; i--) {
            ((PropertyChangeListener) createListeners.get(i)).propertyChange();
        }
    }

    public void addPropertyListener(PropertyChangeListener l) {
        // A listener already present, by equals, is replaced in place, which keeps its position in
        // the call order and never registers it twice.
        int i = createListeners.indexOf(l);
        if (i == -1) {
            createListeners.add(l);
        } else {
            createListeners.set(i, l);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only the current child tag is looked at: PECBAttr restores the name and rectangle, and
        // PolyBlockAttr restores the attributes.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if ("PECBAttr".equals(tagName)) {
                setBlockName(reader.getAttrAsString("blockName", StringUtils.EMPTY));
                // Missing attributes default to an empty name and zero coordinates; the rectangle
                // still goes through setBounds, so it is clamped to the grid and listeners fire.
                setBounds(new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)), FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0))));
            } else if ("PolyBlockAttr".equals(tagName)) {
                setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("PECBAttr");
        // The name and rectangle attributes are left out when empty or null, which readXML turns
        // back into an empty name and zeros; coordinates are written in FU, the unit readXML
        // reads.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }

        writer.end();

        // The raw field is passed rather than getBlockAttr, so no attribute object is created just
        // for writing.
        ReportXMLUtils.writeXMLPloyBlockAttr(writer, blockAttr);
    }

    public void cloneWithoutCellCase(ResultECBlock resBlock) throws CloneNotSupportedException {
        // A null target is ignored; otherwise the inherited non-cell state is copied first, then
        // the rectangle and attributes are cloned so the result does not share them.
        if (resBlock == null) {
            return;
        }

        super.cloneWithoutCellCase(resBlock);

        resBlock.blockName = blockName;
        if (bounds != null) {
            resBlock.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            resBlock.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
    }

    public void copyTo(AbstractPolyECBlock toBlock) {
        // Unlike cloneWithoutCellCase, this hands the target the same rectangle, attribute and
        // cell storage objects instead of copies, so changes made in place to them show in both
        // blocks.
        if (toBlock == null) {
            return;
        }
        toBlock.blockName = blockName;
        toBlock.blockAttr = blockAttr;
        toBlock.bounds = bounds;
        toBlock.cellcase = cellcase;

        toBlock.setRowHeightList_DEC(this.getRowHeightList_DEC());
        toBlock.setColumnWidthList_DEC(this.getColumnWidthList_DEC());
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so the listener list is replaced with an empty one
        // and the rectangle and attributes are cloned; the name is a String and is shared as is.
        AbstractPolyECBlock cloned = (AbstractPolyECBlock) super.clone();

        cloned.createListeners = new ArrayList();
        if (bounds != null) {
            cloned.bounds = (UnitRectangle) bounds.clone();
        }
        if (StringUtils.isNotEmpty(blockName)) {
            cloned.blockName = blockName;
        }
        if (blockAttr != null) {
            cloned.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }

        return cloned;
    }

    /**
     * 相等
     */
    public boolean equals(Object o) {
        // The inherited comparison and the type check run first, so the cast below only happens
        // for poly blocks; ComparatorUtils compares fields that may be null.
        return super.equals(o)
                && o instanceof AbstractPolyECBlock
                && ComparatorUtils.equals(blockAttr, ((AbstractPolyECBlock) o).blockAttr)
                && ComparatorUtils.equals(blockName, ((AbstractPolyECBlock) o).blockName)
                && ComparatorUtils.equals(bounds, ((AbstractPolyECBlock) o).bounds)
                && ComparatorUtils.equals(createListeners.iterator(), ((AbstractPolyECBlock) o).createListeners.iterator());
    }
}
