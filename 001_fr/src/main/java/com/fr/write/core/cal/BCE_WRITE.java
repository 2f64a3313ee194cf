/*
 * Write-mode result cell whose position, spans, source element, parent links and result index all
 * live in a single BC object, which each of those accessors forwards to. Its widget falls back to
 * the template cell's widget. Each clone gets its own BC, and equality is by identity.
 */
package com.fr.write.core.cal;

import com.fr.form.ui.Widget;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.core.cal.BC;
import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.PE;
import com.fr.stable.ColumnRow;
import java.util.List;

/**
 * 填报中由模板格扩展出的结果格. 位置, 跨度和扩展关系放在 BC 中.
 */
public class BCE_WRITE extends AbstractWriteCellElement implements BoxCE {
    private static final long serialVersionUID = 1L;

    /**
     * One BC per cell, created in the constructor and replaced only in the clone methods.
     */
    private BC bc;

    public BCE_WRITE(Object value, BE beFrom) {
        this.value = value;
        this.bc = new BC(beFrom);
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
     * 结果格的结果就是它自己.
     */
    public BoxCE[] getResultBoxCE() {
        // Builds a new one-element array on every call.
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

    public void addLeftSonBe(BE be) {
        bc.addLeftSonBe(be);
    }

    public List getLeftSonBes() {
        return bc.getLeftSonBes();
    }

    public void setLeftSonBe(List sons) {
        bc.setLeftSonBes(sons);
    }

    /**
     * 填报结果格的控件来自模板格.
     */
    public Widget getWidget() {
        // Uses the cell's own widget first. Only when that is null and the source element has a
        // BEB does it take the widget of the template cell that element came from.
        Widget widget = super.getWidget();
        if (widget == null && getBeFrom() != null && getBeFrom().getBEB() != null) {
            widget = getBeFrom().get_ce_from().getWidget();
        }
        return widget;
    }

    public boolean isWrite() {
        return true;
    }

    public Object lightClone() throws CloneNotSupportedException {
        BCE_WRITE ce = (BCE_WRITE) super.lightClone();
        // Gives the copy its own BC from bc.clone(), so setting a row, column or span on the copy
        // goes to that object and not to the original's.
        ce.bc = (BC) bc.clone();
        return ce;
    }

    public Object clone() throws CloneNotSupportedException {
        BCE_WRITE ce = (BCE_WRITE) super.clone();
        ce.bc = (BC) bc.clone();
        return ce;
    }

    public String toString() {
        // Shows the source position plus the identity hash, which tells apart cells extended from
        // the same template cell.
        return "CE:" + getColumnRowFrom() + "<" + hashCode() + ">";
    }

    public boolean equals(Object obj) {
        // Identity equality: two cells with the same value and position are still separate keys in
        // maps and sets.
        return this == obj;
    }

    public int hashCode() {
        return System.identityHashCode(this);
    }
}
