/*
 * Wraps one computed cell value as a page cell element that also acts as a BoxCE. Each position,
 * span, result-index, source-BE and left-son call is forwarded to the bc field, which the
 * constructor builds from the BE that produced the cell. A Blob value is read into memory during
 * construction, so the element holds its bytes rather than a live stream. lightClone gives the
 * copy a bc taken from bc.clone() instead of the reference that super.clone() would leave shared.
 */
package com.fr.report.core.cal;

import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.data.core.db.handler.BlobDelegate;
import com.fr.report.cell.AbstractPageCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.stable.ColumnRow;

import java.sql.Blob;
import java.sql.SQLException;
import java.util.List;

public class BCE extends AbstractPageCellElement implements BoxCE {

    private static final long serialVersionUID = 1L;

    private BC bc;

    BCE(Object value, BE be_from) {
        if (value instanceof Blob) {
            Blob blob = (Blob) value;

            // The whole binary stream is read into a byte array and paired with the original Blob
            // in a BlobDelegate.
            try {
                this.value = new BlobDelegate(blob, Utils.inputStream2Bytes(blob.getBinaryStream()));
            } catch (SQLException e) {
                // On SQLException the error is logged with its cause and the Blob itself is kept as value.
                FRContext.getLogger().error(e.getMessage(), e);
                this.value = value;
            }
        } else {
            this.value = value;
        }

        bc = new BC(be_from);
    }

    public BE getBeFrom() {
        return bc.getBeFrom();
    }

    public void setBeFrom(BE be) {
        bc.setBeFrom(be);
    }

    public PE getLeftPE() {
        return bc.getLeftPE();
    }

    public PE getUpPE() {
        return bc.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        return bc.getColumnRowFrom();
    }

    /**
     * A leaf element is its own single result, so the array always has length 1.
     */
    public BoxCE[] getResultBoxCE() {
        return new BoxCE[]{this};
    }

    public int getColumn() {
        return bc.getColumn();
    }

    public void setColumn(int col) {
        bc.setColumn(col);
    }

    public int getColumnSpan() {
        return bc.getColumnSpan();
    }

    public void setColumnSpan(int colSpan) {
        bc.setColumnSpan(colSpan);
    }

    public int getRow() {
        return bc.getRow();
    }

    public void setRow(int row) {
        bc.setRow(row);
    }

    public int getRowSpan() {
        return bc.getRowSpan();
    }

    public void setRowSpan(int rowSpan) {
        bc.setRowSpan(rowSpan);
    }

    public void mark_result_index(int i) {
        bc.mark_result_index(i);
    }

    public int get_result_index() {
        return bc.get_result_index();
    }

    public Object getBoxValueFormula() {
        return bc.getBoxValueFormula();
    }

    public boolean isWrite() {
        return false;
    }

    public void addLeftSonBe(BE be) {
        bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return bc.getLeftSonBes();
    }

    public void setLeftSonBe(List sons) {
        bc.setLeftSonBes(sons);
    }

    public String toString() {
        // Without a source BE the label falls back to this cell's own column and row; otherwise it
        // shows the template column-row that the BE came from.
        if (getBeFrom() == null) {
            return "CE:" + this.getColumn() + "," + this.getRow() + "<" + this.hashCode() + ">";
        } else {
            return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
        }
    }

    public Object lightClone() throws CloneNotSupportedException {
        BCE ce = (BCE) super.clone();

        ce.bc = (BC) bc.clone();

        return ce;
    }

    /**
     * The attribute is read through the source BE's template cell, so getBeFrom() must not be null
     * here.
     */
    public CellExpandAttr getCellExpandAttr() {
        return getBeFrom().get_ce_from().getCellExpandAttr();
    }

    /**
     * Two distinct BCE objects count as equal whenever their hashCode values match; an object of
     * any other type is never equal.
     */
    public boolean equals(Object obj) {
        return (this == obj) || (obj instanceof BCE) && ((BCE) obj).hashCode() == this.hashCode();
    }
}
