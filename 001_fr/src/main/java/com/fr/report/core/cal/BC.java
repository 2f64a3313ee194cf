/*
 * Holds where one expanded result cell sits and what it came from. Position and spans start as the
 * source template cell's when the owning BE has a box, and later layout moves them through the
 * setters. The BE link is transient, so a deserialized BC loses it: it falls back to its stored
 * column and row, with null parents and no formula. The son lists record the BEs that use this
 * result as their left or up parent.
 */
package com.fr.report.core.cal;

import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果格的扩展信息: 来自的扩展元素, 在结果中的位置和跨度, 第几个结果, 以及以它为父格的扩展元素.
 * 位置开始时与来源模板格相同, 结果排版时再移动.
 */
public class BC implements Cloneable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This field is not serialized and is null after deserialization.
     */
    private transient BE beFrom;
    private int column;
    private int row;
    /**
     * Spans default to 1 when no source cell is copied.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;
    private int resultIndex;
    private List leftSonBes;
    private List upSonBes;

    public BC(BE beFrom) {
        setBeFrom(beFrom);
    }

    public BE getBeFrom() {
        return beFrom;
    }

    public void setBeFrom(BE beFrom) {
        this.beFrom = beFrom;
        // When the BE has no box, the previous position and spans are kept; at construction these
        // are 0, 0, 1 and 1.
        if (beFrom != null && beFrom.getBEB() != null) {
            TemplateCellElement ce = beFrom.get_ce_from();
            this.column = ce.getColumn();
            this.row = ce.getRow();
            this.columnSpan = ce.getColumnSpan();
            this.rowSpan = ce.getRowSpan();
        }
    }

    public PE getLeftPE() {
        return beFrom == null ? null : beFrom.getLeftPE();
    }

    public PE getUpPE() {
        return beFrom == null ? null : beFrom.getUpPE();
    }

    public ColumnRow getColumnRowFrom() {
        // Without a BE the stored position is returned, and it may already have been moved by
        // layout.
        return beFrom == null ? ColumnRow.valueOf(column, row) : beFrom.getColumnRowFrom();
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

    public void mark_result_index(int resultIndex) {
        this.resultIndex = resultIndex;
    }

    public int get_result_index() {
        return resultIndex;
    }

    /**
     * 来源模板格的值是公式时返回这个公式, 否则为 null.
     */
    public Object getBoxValueFormula() {
        // Returns null for a missing BE or box, as well as for a value that is not a formula.
        if (beFrom == null || beFrom.getBEB() == null) {
            return null;
        }
        Object value = beFrom.get_ce_from().getValue();
        return value instanceof FormulaProvider ? value : null;
    }

    public void addLeftSonBe(BE be) {
        // The list is created lazily with room for two, so getLeftSonBes returns null until the
        // first add.
        if (leftSonBes == null) {
            leftSonBes = new ArrayList(2);
        }
        leftSonBes.add(be);
    }

    public List getLeftSonBes() {
        return leftSonBes;
    }

    public void setLeftSonBes(List leftSonBes) {
        this.leftSonBes = leftSonBes;
    }

    public void addUpSonBe(BE be) {
        if (upSonBes == null) {
            upSonBes = new ArrayList(2);
        }
        upSonBes.add(be);
    }

    public List getUpSonBes() {
        return upSonBes;
    }

    public Object clone() throws CloneNotSupportedException {
        // The son lists are copied, so adding to the clone does not change the original, but the
        // BE objects inside them are shared.
        BC cloned = (BC) super.clone();
        if (leftSonBes != null) {
            cloned.leftSonBes = new ArrayList(leftSonBes);
        }
        if (upSonBes != null) {
            cloned.upSonBes = new ArrayList(upSonBes);
        }
        return cloned;
    }
}
