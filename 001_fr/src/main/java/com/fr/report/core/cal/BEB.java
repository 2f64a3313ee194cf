/*
 * Groups every BE created from one template cell and holds the data they share: the source data
 * set name, a result set, and the template cell itself. BEs can be added one at a time, as a whole
 * array, or through a merge that keeps BEs with the same left parent together.
 * shouldShareResultSet decides once whether the BEs may share one result set or must each keep
 * their own in beSourceResultSet. It decides by walking the template cell's left and up parent
 * chains through the TemplateElementCase. The remaining getters read position, expand direction,
 * value and ad hoc column names from the template cell.
 */
package com.fr.report.core.cal;

import com.fr.general.data.DataModel;
import com.fr.report.cell.ADHOCCalCellElement;
import com.fr.report.cell.ADHOCCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupCellElement;
import com.fr.report.cell.ADHOCFilterAndGroupResultCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Map;

public class BEB extends BoxElementBox {

    /** Name of datasource which BEB uses */
    private String sourceDSName;

    /** DataModel of the datasource, but it can not be serialized */
    private transient DataModel sourceResultSet;
    //该属性和ce_from对应
    BE[] be_array;

    TemplateCellElement ce_from;

    /**
     * Per-BE result sets, used by BE only when shouldShareResultSet() returns false.
     */
    Map beSourceResultSet = new HashMap();

    private transient TemplateElementCase templateElementCase;

    /**
     * Cached answer of shouldShareResultSet, valid only once hasInitShareResultSetFlag is true.
     */
    private boolean shareResultSetFlag;

    private boolean hasInitShareResultSetFlag;

    /**
     * 是否应该共享结果集
     */
    boolean shouldShareResultSet() {
        // The answer is computed on the first call and never recomputed, so the
        // TemplateElementCase must be set before that call. Without it no parent can be resolved,
        // and only the cell itself is checked.
        if (!hasInitShareResultSetFlag) {
            // 当被单元格含有动态参数时, 或者其四周(父格)包含有动态参数时, 不能共享结果集
            shareResultSetFlag = !hasDynamicParameterInParentFamily(ce_from);
            hasInitShareResultSetFlag = true;
        }

        return shareResultSetFlag;
    }

    /**
     * 递归向上查找包括本格在内的父亲格子, 在上述格子中有变量
     */
    private boolean hasDynamicParameterInParentFamily(TemplateCellElement templateCellElement) {
        // Checks the left parent chain, then the up parent chain, then the cell itself, and stops
        // at the first hit. A null cell ends that branch.
        if (templateCellElement == null) {
            return false;
        }

        // 前向递归
        if (hasDynamicParameterInParentFamily(getLeftParent(templateCellElement))) {
            return true;
        }

        // 上向递归
        if (hasDynamicParameterInParentFamily(getUpParent(templateCellElement))) {
            return true;
        }

        return hasDynamicParameter(templateCellElement);
    }

    /**
     * 获取左父
     */
    private TemplateCellElement getLeftParent(TemplateCellElement templateCellElement) {
        // A cell without expand attributes has no parents.
        CellExpandAttr cellExpandAttr = templateCellElement.getCellExpandAttr();
        if (cellExpandAttr == null) {
            return null;
        }
        ColumnRow ParentColumnRow = cellExpandAttr.getLeftParentColumnRow();

        return getTemplateCellElement(ParentColumnRow);
    }

    /**
     * 获取上父
     */
    private TemplateCellElement getUpParent(TemplateCellElement templateCellElement) {
        CellExpandAttr cellExpandAttr = templateCellElement.getCellExpandAttr();
        if (cellExpandAttr == null) {
            return null;
        }
        ColumnRow ParentColumnRow = cellExpandAttr.getUpParentColumnRow();

        return getTemplateCellElement(ParentColumnRow);
    }

    private TemplateCellElement getTemplateCellElement(ColumnRow columnRow) {
        // Without a column-row or an element case, the parent cannot be looked up and counts as
        // absent.
        if ((columnRow != null) && (templateElementCase != null)) {
            return (templateElementCase.getTemplateCellElement(columnRow.column, columnRow.row));
        }

        return null;
    }

    /**
     * 判断一个格子.
     */
    private boolean hasDynamicParameter(TemplateCellElement cellElement) {
        if (cellElement == null) {
            return false;
        }

        Object value4cell = cellElement.getValue();

        // Only a data-column value can carry parameters, and it counts as dynamic when it has at
        // least one.
        if (!(value4cell instanceof DSColumn)) {
            return false;
        }

        DSColumn cellValueColumn = (DSColumn) value4cell;

        if (cellValueColumn.getParameters().length != 0) {
            return true;
        }

        return false;
    }

    /**
     * Points every given BE back at this BEB before adopting the array. be_array must not be null.
     */
    BEB(BE[] be_array, TemplateCellElement ce_from) {
        int len = be_array.length;

        for (int i = 0; i < len; i++) {
            be_array[i].beb = this;
        }

        set_be_array(be_array);

        this.ce_from = ce_from;
    }

    /**
     * 追加一个BE元素.
     *
     * @param be BE元素
     */
    public void add_more_be(BE be) {
        if (be == null) {
            return;
        }

        // Grows the array by one slot per call, copying the old entries, and then points the new
        // BE back at this BEB.
        if (be_array == null) {
            be_array = new BE[1];
        } else {
            BE[] old_be_array = be_array;

            be_array = new BE[old_be_array.length + 1];

            System.arraycopy(old_be_array, 0, be_array, 0, old_be_array.length);
        }

        be_array[be_array.length - 1] = be;

        be.beb = this;
    }

    /**
     * 附加个数组.
     *
     * @param bes BE对象数组
     */
    void add_be_array(BE[] bes) {
        // An empty BEB takes the array as is; otherwise the new BEs are merged in by left parent.
        if (be_array == null) {
            be_array = bes;
        } else {
            BE[] old_be_array = be_array;

            be_array = this.mergerBeArrayInSort(bes, old_be_array);
        }
    }

    /**
     * Walks old_be_array in runs that share the same left BE. After each run it takes the BEs at
     * the front of bes that have that same left BE, and whatever remains of bes goes at the end.
     * For example, old [a1,a2,b1] with left parents A,A,B and bes [a3,b2,c1] give
     * [a1,a2,a3,b1,b2,c1]. Only the front of bes is consumed, so bes must follow the old array's
     * left-parent order for every group to be merged in place.
     */
    private BE[] mergerBeArrayInSort(BE[] bes, BE[] old_be_array) {
        BE[] ret_be_array = new BE[old_be_array.length + bes.length];
        PE pe = null;

        int old_index = 0;
        int bes_index = 0;
        int i = 0;
        
        boolean flag = true;

        while (old_index != old_be_array.length) {
            pe = this.getLeftBE(old_be_array[old_index]);

            while (old_index < old_be_array.length && (this.getLeftBE(old_be_array[old_index]) == pe)) {
                ret_be_array[i++] = old_be_array[old_index++];
            }

            while (bes_index < bes.length && (this.getLeftBE(bes[bes_index]) == pe)) {
                ret_be_array[i++] = bes[bes_index++];
            }
        }

        System.arraycopy(bes, bes_index, ret_be_array, i, bes.length - bes_index);

        return ret_be_array;
    }

    /**
     * A BoxCE left parent is mapped to the BE it came from; any other left parent is cast to BE.
     */
    private BE getLeftBE(BE be) {
        if (be.getLeftPE() instanceof BoxCE) {
            return ((BoxCE) be.getLeftPE()).getBeFrom();
        } else {
            return (BE) be.getLeftPE();
        }
    }

    ColumnRow columnrow_from() {
        return ColumnRow.valueOf(ce_from.getColumn(), ce_from.getRow());
    }

    public BE[] get_be_array() {
        return be_array;
    }

    void set_be_array(BE[] be_array) {
        this.be_array = be_array;
    }

    public String toString() {
        return "BEB[" + this.columnrow_from() + ":" + (be_array == null ? 0 : be_array.length) + "]";
    }

    public BoxElement[] getSonBoxElement() {
        return be_array;
    }

    public int getColumnIndex() {
        return ce_from.getColumn();
    }

    public int getRowIndex() {
        return ce_from.getRow();
    }

    protected int getExpandDirection() {
        CellExpandAttr attr = ce_from.getCellExpandAttr();

        if (attr == null) {
            return 2;
        }

        return attr.getDirection();
    }

    /**
     * 获取Cell的值
     */
    public Object getCellValue() {
        if (ce_from != null) {
            return ce_from.getValue();
        }

        return null;
    }

    /**
     * 获得ADHOC数据集的列名
     */
    public String getColName4ADHOC() {
        // Each ad hoc getter returns null unless the template cell is of the matching element
        // type.
        if (ce_from instanceof ADHOCCalCellElement) {
            return ((ADHOCCalCellElement) ce_from).getColName();
        }

        return null;
    }

    /**
     * 获得ADHOC数据集的索引
     */
    public String getColIndex4ADHOC() {
        if (ce_from instanceof ADHOCCellElement) {
            return ((ADHOCCellElement) ce_from).getCellIndex();
        }

        return null;

    }

    /**
     * 获得ADHOCGroup数据集的列名
     * @return 返回分组复杂报表数据集的列名
     */
    public String getColName4ADHOCGroup() {
        if (ce_from instanceof ADHOCFilterAndGroupCellElement) {
            return ((ADHOCFilterAndGroupCellElement) ce_from).getCellIndex();
        }

        return null;
    }

    public String getColName4ADHOCGroupResult() {
        if (ce_from instanceof ADHOCFilterAndGroupResultCellElement) {
            return ((ADHOCFilterAndGroupResultCellElement) ce_from).getCellIndex();
        }

        return null;
    }

    /**
     * 获取Cell的扩展属性
     * @return 返回扩展属性
     */
    public CellExpandAttr getCellExpandAttr() {
        return ce_from.getCellExpandAttr();
    }

    String getSourceDSName() {
        return sourceDSName;
    }

    void setSourceDSName(String sourceDSName) {
        this.sourceDSName = sourceDSName;
    }

    /**
     * Return result set of current BE object.
     *
     * @return Result set of current BE object.
     */
    DataModel getSourceResultSet() {
        // BE reads this field only when sharing is allowed, but writes it on every set.
        return sourceResultSet;
    }

    /**
     * Set source result set for current BE .
     *
     * @param sourceResultSet Source result set of current BE object.
     */
    void setSourceResultSet(DataModel sourceResultSet) {
        this.sourceResultSet = sourceResultSet;
    }

    public void setTemplateElementCase(TemplateElementCase templateElementCase) {
        this.templateElementCase = templateElementCase;
    }
}
