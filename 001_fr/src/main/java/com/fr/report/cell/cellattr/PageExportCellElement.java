/*
 * Wraps an existing cell element for paged export, giving it its own position and span while
 * taking style, hyperlinks and GUI attributes from the wrapped cell. The value and page attributes
 * also come from the wrapped cell unless they are overridden. Two private sentinel objects stand
 * for "not overridden", which is kept apart from an explicit null; getValue, getCellPageAttr,
 * clone and writeXML all test against them by identity. deriveCellElement and the positioned clone
 * create copies at new coordinates that share the wrapped cell. Setters for style, GUI attributes
 * and hyperlinks throw, and the authority methods do nothing.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.Style;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.js.NameJavaScriptGroup;
import com.fr.privilege.finegrain.CellPrivilegeControl;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.report.ResultECReport;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 分页单元。
 *
 */
public class PageExportCellElement implements ResultCellElement {
    /**
     * Marks a value never set on this wrapper, so getValue falls through to the wrapped cell; a
     * null passed to setValue is a real override and getValue then returns null.
     */
    private static final Object NULL = new Object();
    /**
     * Sentinel for the page attribute, compared by identity, so any other CellPageAttr instance,
     * even a default one, counts as an override.
     */
    private static final CellPageAttr C_NULL = new CellPageAttr();

    /**
     * Most getters dereference this; the constructors that take a cell reject null, but the no-arg
     * constructor leaves it null until readXML meets a C child.
     */
    protected CellElement cell;

    private int row = 0;
    private int column = 0;
    private int rowspan = 1;
    private int columnspan = 1;
    private Object value = NULL;
    private CellPageAttr cellPageAttr = C_NULL;
    public static final String CELL_XML_TAG = "C";

    /**
     * Only stored, and written and read as a BCI element.
     */
    private BrokenCellInfo info = null;

    public BrokenCellInfo getBrokenCellInfo() {
        return this.info;
    }

    public void setBrokenCellInfo(BrokenCellInfo info) {
        this.info = info;
    }

    /**
     * Both Excel import hooks do nothing for this wrapper.
     */
    public void doExcelImportWithLeftSon(ResultECReport rer, CellElement sonCE, int col, int row, int Ratio) {

    }

    public void doExcelImportWithUpSon(ResultECReport rer, CellElement sonCE, int col, int row, int Ratio) {

    }

    public PageExportCellElement() {

    }

    public boolean isReadyToDelete() {
        return false;
    }


    /**
     * Copies position and span from the wrapped cell, e.g. a cell at column 2, row 5 spanning 3
     * columns gives a wrapper with those same four values.
     */
    public PageExportCellElement(CellElement cell) {
        this.cell = cell;
        if (this.cell == null) {
            throw new NullPointerException("Covered cell can not be null");
        }
        this.column = cell.getColumn();
        this.row = cell.getRow();
        this.columnspan = cell.getColumnSpan();
        this.rowspan = cell.getRowSpan();
    }

    /**
     * Position and span are taken as given and need not match the wrapped cell.
     */
    public PageExportCellElement(CellElement cell, int column, int row,
                                 int columnspan, int rowspan) {
        this.cell = cell;
        if (this.cell == null) {
            throw new NullPointerException("Covered cell can not be null");
        }
        this.column = column;
        this.row = row;
        this.columnspan = columnspan;
        this.rowspan = rowspan;
    }

    protected PageExportCellElement(CellElement cell, int column, int row,
                                    int columnspan, int rowspan, Object value) {
        this(cell, column, row, columnspan, rowspan);
        // The value is stored unchanged, including the NULL sentinel, so derived copies keep the
        // "not overridden" state.
        this.value = value;
    }

    public CellElement clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // The deep-copy rules in clone() apply first; only the position and span are then changed.
        PageExportCellElement clonedCell = (PageExportCellElement) clone();
        clonedCell.setColumn(column);
        clonedCell.setRow(row);
        clonedCell.setColumnSpan(columnSpan);
        clonedCell.setRowSpan(rowSpan);
        return clonedCell;
    }

    public CellElement deriveCellElement(int column, int row) {
        // Keeps the span and value but not a page attribute override or BrokenCellInfo, since the
        // constructor leaves those at their sentinel and null.
        return new PageExportCellElement(this.cell, column, row, this.columnspan, this.rowspan, this.value);
    }

    public CellElement deriveCellElement(int column, int row, int colspan, int rowspan) {
        return new PageExportCellElement(this.cell, column, row, colspan, rowspan, this.value);
    }

    public int getColumn() {
        return column;
    }

    public int getColumnSpan() {
        return columnspan;
    }

    public int getRow() {
        return row;
    }

    public int getRowSpan() {
        return rowspan;
    }

    public void setColumn(int col) {
        this.column = col;
    }

    public void setColumnSpan(int colSpan) {
        this.columnspan = colSpan;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setRowSpan(int rowSpan) {
        this.rowspan = rowSpan;
    }

    public CellGUIAttr getCellGUIAttr() {
        return cell.getCellGUIAttr();
    }

    public CellExpandAttr getCellExpandAttr() {
        // Returns a new default object on each call, so changes made to it are not kept.
        return new CellExpandAttr();
    }

    public CellPageAttr getCellPageAttr() {
        // Returns the override if one was set, otherwise the wrapped cell's page attribute.
        return this.cellPageAttr != C_NULL ? cellPageAttr : cell.getCellPageAttr();
    }

    public CellPrivilegeControl getCellPrivilegeControl() {
        return null;
    }

    public NameJavaScriptGroup getNameHyperlinkGroup() {
        return this.cell.getNameHyperlinkGroup();
    }

    public Style getStyle() {
        return this.cell.getStyle();
    }

    public CellElement getOldCell() {
        return this.cell;
    }

    public Object getValue() {
        // 未单独设置值时，使用被包装单元格的值
        if (this.value != NULL) {
            return this.value;
        } else {
            return this.cell.getValue();
        }
    }

    public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
        // GUI attributes, hyperlinks and style always come from the wrapped cell and cannot be set
        // on the wrapper.
        throw new UnsupportedOperationException();
    }

    public void setCellPageAttr(CellPageAttr cellPageAttr) {
        this.cellPageAttr = cellPageAttr;
    }

    public void setNameHyperlinkGroup(NameJavaScriptGroup group) {
        throw new UnsupportedOperationException();
    }

    public void setStyle(Style style) {
        throw new UnsupportedOperationException();
    }

    public void setValue(final Object value) {
        this.value = value;
    }

    public boolean isDoneAuthority(String roleName) {
        return false;
    }

    public boolean isDoneNewvalueAuthority(String roleName) {
        return false;
    }

    public void changeNewValueAuthorityState(String roleName, boolean opt,
                                             Object newValue) {
        // do nothing
    }

    public void changeAuthorityState(String roleName, boolean opt) {
        // do nothing
    }

    public void cleanAuthority(String roleName) {
        // do nothing
    }

    public Object clone() throws CloneNotSupportedException {
        // Field copy first, which shares the wrapped cell and BrokenCellInfo; then a set, non-null
        // value is deep-copied only if it is FCloneable, and an overridden page attribute is
        // cloned.
        PageExportCellElement cloneCell = (PageExportCellElement) super.clone();
        if (this.value != NULL && this.value != null
                && this.getValue() instanceof FCloneable) {
            cloneCell.setValue(((FCloneable) this.getValue()).clone());
        }
        if (this.cellPageAttr != C_NULL && this.cellPageAttr != null) {
            cloneCell.setCellPageAttr((CellPageAttr) this.cellPageAttr.clone());
        }

        return cloneCell;
    }

    public Object getShowValue() {
        return this.cell.getShowValue();
    }

    public boolean isExist() {
        return this.cell.isExist();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Out-of-range numbers are clamped, e.g. c="-4" gives column 0 and cs="0" gives span
            // 1.
            setColumn(Math.max(reader.getAttrAsInt("c", 0), 0));
            setRow(Math.max(reader.getAttrAsInt("r", 0), 0));
            setColumnSpan(Math.max(reader.getAttrAsInt("cs", 1), 1));
            setRowSpan(Math.max(reader.getAttrAsInt("rs", 1), 1));
        }

        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // A child O sets the value override, CellPageAttr sets the page override, C replaces
            // the wrapped cell, and BCI sets the broken-cell info.
            if (tmpName.equals("O")) {
                this.value = GeneralXMLTools.readObject(reader, true);
            } else if ("CellPageAttr".equals(tmpName)) {
                CellPageAttr cellPageAttr = new CellPageAttr();
                reader.readXMLObject(cellPageAttr);
                this.cellPageAttr = cellPageAttr;
            } else if (CELL_XML_TAG.equals(tmpName)) {
                CellElement cell = new DefaultPageCellElement();
                reader.readXMLObject(cell);
                this.cell = cell;
            } else if ("BCI".equals(tmpName)) {
                BrokenCellInfo bci = new BrokenCellInfo();
                reader.readXMLObject(bci);
                this.info = bci;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {

        // The value is written only when overridden; an explicit null override is still passed to
        // writeObject.
        if (this.value != NULL) {
            GeneralXMLTools.writeObject(writer, this.value);
        }

        if (this.cellPageAttr != C_NULL && this.cellPageAttr != null) {
            this.cellPageAttr.writeXML(writer);
        }

        if (this.info != null) {
            writer.startTAG("BCI");
            this.info.writeXML(writer);
            writer.end();
        }

        if (this.cell != null) {
            // The wrapped cell is written through a DefaultPageCellElement built from it, the same
            // type readXML creates for a C child.
            DefaultPageCellElement dp = new DefaultPageCellElement(this.cell);
            ReportXMLUtils.writeCellElement(writer, dp);
        }

    }

    public void writeCommonResultAttrXML(XMLPrintWriter writer) {
        throw new UnsupportedOperationException();
    }

    public CellElement getCell() {
        return cell;
    }

    /**
     * This wrapper never reports itself as a writer or view cell.
     */
    public boolean isWriter() {
        return false;
    }

    public boolean isView() {
        return false;
    }
}
