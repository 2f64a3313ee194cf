/*
 * Form-side counterpart of BCE. It holds a computed value as a form cell element and forwards
 * position, span, result index, source BE, and both the left and the up son lists to the bc field
 * created from the producing BE. The value is stored exactly as given, with no Blob handling.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.AbstractFormCellElement;
import com.fr.stable.ColumnRow;

import java.util.List;

public class BCE_Form extends AbstractFormCellElement implements BoxCE {

    private static final long serialVersionUID = 1L;

    private BC bc;

    BCE_Form(Object value, BE be_from) {
        this.value = value;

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
     * Returns itself as the single result, so the array always has exactly one entry.
     */
    public BoxCE[] getResultBoxCE() {
        return new BoxCE[]{this};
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

    public void addUpSonBe(BE be) {
        bc.addUpSonBe(be);
    }

    public List getUpSonBes() {
        return bc.getUpSonBes();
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

    public String toString() {
        // Unlike BCE, the label always uses the template column-row of the source BE, with no
        // fallback to this cell's own position.
        return "CE:" + this.getColumnRowFrom() + "<" + this.hashCode() + ">";
    }

    /**
     * super.clone() would share bc with the original, so the copy is given the result of
     * bc.clone() instead.
     */
    public Object lightClone() throws CloneNotSupportedException {
        BCE_Form ce = (BCE_Form) super.clone();

        ce.bc = (BC) bc.clone();

        return ce;
    }

    /**
     * Equality holds for the same object, or for any BCE_Form whose hashCode matches this one.
     */
    public boolean equals(Object obj) {
        return (this == obj) || (obj instanceof BCE_Form) && ((BCE_Form) obj).hashCode() == this.hashCode();
    }
}
