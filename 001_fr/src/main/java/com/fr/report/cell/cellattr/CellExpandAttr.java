/*
 * Holds how a report cell expands relative to its left and up parent cells: the direction, which
 * axes it may grow along, cover mode, expand multiple, parent coordinates with a "use default
 * parent" flag for each, and a sort order with its formula. readXML takes these from the
 * attributes of one tag plus a SortFormula child. writeXML leaves out every attribute that equals
 * its constructor default, so reading that output back restores the same defaults. modColumnRow
 * keeps the stored coordinates and the sort formula in step when template rows or columns are
 * inserted or deleted. The static helpers test an extendable code against the four constants.
 */
package com.fr.report.cell.cellattr;

import com.fr.base.BaseUtils;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.MOD_COLUMN_ROW;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 单元格相对父单元格的扩展属性
 *
 */
public class CellExpandAttr implements XMLable {
    // 既可横,也可纵扩展
    public static final byte Both_EXTENDABLE = 0;
    // 纵扩展
    public static final byte Vertical_EXTENDABLE = 1;
    // 横扩展
    public static final byte Horizontal_EXTENDABLE = 2;
    // 不扩展
    public static final byte None_EXTENDABLE = 3;

    // 自适应的方向(HORIZONTAL, VERTICAL)
    private byte direction;

    // extendable => 0: 既可横,也可纵扩展, 1: 纵扩展, 2: 横扩展, 3: 不扩展
    private byte extendable;

    // 按照可扩展模板扩展时，是否是覆盖式扩展
    private boolean extendIsCover;

    // 按照可扩展模板扩展倍数
    private int extendMultipleNumber;
    // 默认左父格
    private boolean leftParentDefault;
    // 默认上父格
    private boolean upParentDefault;

    // 父格坐标定义
    private ColumnRow leftParentColumnRow;
    /**
     * Either coordinate may be null, and modColumnRow hands it to the mod object as is; writeXML
     * then writes only the matching "ParentDefault" flag.
     */
    private ColumnRow upParentColumnRow;
    //排序
    private int order;
    /**
     * May begin with "="; modColumnRow strips that before rewriting the formula, and writeXML
     * emits it as a SortFormula child only when it is non-empty.
     */
    private String sortFormula;

    /**
     * Every value set here is also the fallback readXML uses and the value writeXML skips, so a
     * fresh object writes a bare Expand tag and reads back equal.
     */
    public CellExpandAttr() {
        // 水平方向
        this.direction = Horizontal_EXTENDABLE;
        // 默认既可横向也可纵向扩展
        this.extendable = Both_EXTENDABLE;
        // 默认是非覆盖式扩展
        this.extendIsCover = false;
        // 默认 -1
        this.extendMultipleNumber = -1;

        this.leftParentDefault = true;
        this.upParentDefault = true;

        this.leftParentColumnRow = null;
        this.upParentColumnRow = null;

        this.order = 0;

        this.sortFormula = null;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getSortFormula() {
        return this.sortFormula;
    }

    public void setSortFormula(String sortFormula) {
        this.sortFormula = sortFormula;
    }

    public byte getDirection() {
        return this.direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public byte getExtendable() {
        return this.extendable;
    }

    public void setExtendable(byte extendable) {
        this.extendable = extendable;
    }

    public void setExtendIsCover(boolean isCover) {
        this.extendIsCover = isCover;
    }

    /**
     * @return 扩展倍数。
     */
    public int getMultipleNumber() {
        return this.extendMultipleNumber;
    }

    /**
     * @param num 扩展倍数。
     */
    public void setMultipleNumber(int num) {
        this.extendMultipleNumber = num;
    }

    /**
     * 左父格坐标
     */
    public ColumnRow getLeftParentColumnRow() {
        return this.leftParentColumnRow;
    }

    /**
     * 左父格坐标
     */
    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    /**
     * 上父格坐标
     */
    public ColumnRow getUpParentColumnRow() {
        return this.upParentColumnRow;
    }

    /**
     * 上父格坐标
     */
    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    /**
     * 左父格是否是默认左父格
     */
    public boolean isLeftParentDefault() {
        return this.leftParentDefault;
    }

    /**
     * 左父格是否是默认左父格
     */
    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    /**
     * 上父格是否是默认上父格
     */
    public boolean isUpParentDefault() {
        return this.upParentDefault;
    }

    /**
     * 上父格是否是默认上父格
     */
    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    /**
     * 模板上的行列在插入/删除这些操作下，行列位置的改变
     *
     * @param mod 修改模板行列标识
     */
    public void modColumnRow(MOD_COLUMN_ROW mod) {
        // Each parent coordinate is replaced by whatever the mod object returns for it.
        this.setLeftParentColumnRow(mod.mod_columnrow(this.getLeftParentColumnRow()));
        this.setUpParentColumnRow(mod.mod_columnrow(this.getUpParentColumnRow()));

        // 修改模板的排序里的坐标，只有在设置了排序属性时，才会进行修改。
        if (this.getOrder() != 0 && StringUtils.isNotEmpty(this.sortFormula)) {
            // The leading "=" is removed before the statement is rewritten, e.g. "=SUM(A1)" is
            // passed as "SUM(A1)".
            if (this.sortFormula.startsWith("=")) {
                this.sortFormula = this.sortFormula.substring(1);
            }
            this.setSortFormula(mod.mod_fm_statement(this.sortFormula));
        }
    }

    /**
     * Reports only the two parent coordinates, as "UP:" + up + ";LEFT:" + left, with a null
     * coordinate appended as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("UP:");
        sb.append(this.upParentColumnRow);
        sb.append(';');
        sb.append("LEFT:");
        sb.append(this.leftParentColumnRow);
        return sb.toString();
    }

    /**
     * Called for the tag's attributes and again for each child node; any attribute that is missing
     * takes the constructor default.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.setDirection(reader.getAttrAsByte("dir", Horizontal_EXTENDABLE));
            this.setExtendable(reader.getAttrAsByte("extendable", Both_EXTENDABLE));//是否可扩展
            this.setExtendIsCover(reader.getAttrAsBoolean("isCover", false));
            this.setMultipleNumber(reader.getAttrAsInt("multiNumber", -1));
            this.setOrder(reader.getAttrAsInt("order", 0));

            this.setLeftParentDefault(reader.getAttrAsBoolean("leftParentDefault", true));

            String tmpVal;
            // Order matters: the flag is read first, then a present "left" attribute forces it to
            // false even if leftParentDefault said true.
            if ((tmpVal = reader.getAttrAsString("left", null)) != null) {
                this.leftParentColumnRow = BaseUtils.convertCellStringToColumnRow(tmpVal);
                this.leftParentDefault = false;
            }

            this.setUpParentDefault(reader.getAttrAsBoolean("upParentDefault", true));

            // Same rule as the left parent: an explicit "up" coordinate overrides the
            // upParentDefault attribute.
            if ((tmpVal = reader.getAttrAsString("up", null)) != null) {
                this.upParentColumnRow = BaseUtils.convertCellStringToColumnRow(tmpVal);
                this.upParentDefault = false;
            }
        } else if (reader.isChildNode()) {
            // 排序公式
            if ("SortFormula".equals(reader.getTagName())) {
                this.sortFormula = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Expand");
        if (direction != Horizontal_EXTENDABLE) {
            // 默认是Horizontal_EXTENDABLE
            writer.attr("dir", direction);
        }
        if (extendable != Both_EXTENDABLE) {
            // 默认是Both_EXTENDABLE
            writer.attr("extendable", extendable);
        }
        if (extendIsCover) {
            // 默认是false
            writer.attr("isCover", extendIsCover);
        }
        if (extendMultipleNumber != -1) {
            // 默认是-1
            writer.attr("multiNumber", extendMultipleNumber);
        }
        // The coordinate is written only while the default flag is false; if the flag is false but
        // the coordinate is null, only leftParentDefault="false" is written.
        if (!this.isLeftParentDefault()) {
            writer.attr("leftParentDefault", "false");
            if (this.leftParentColumnRow != null) {
                writer.attr("left", this.leftParentColumnRow.toString());
            }
        }

        if (!this.isUpParentDefault()) {
            writer.attr("upParentDefault", "false");
            if (this.upParentColumnRow != null) {
                writer.attr("up", this.upParentColumnRow.toString());
            }
        }
        if (this.getOrder() != 0) {
            writer.attr("order", this.getOrder());
        }
        // An empty formula is not written, so after a round trip it reads back as null.
        if (sortFormula != null && sortFormula.length() > 0) {
            writer.startTAG("SortFormula").textNode(this.sortFormula).end();
        }
        writer.end();
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares the ColumnRow objects with this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 返回是否可横向扩展。
     *
     * @return 可横向扩展返回真，否则返回假。
     */
    public static boolean horizontalExtendable(int extendable) {
        // For example, codes 0 and 2 give true, and 1 and 3 give false.
        return extendable == Both_EXTENDABLE || extendable == Horizontal_EXTENDABLE;
    }

    /**
     * 返回是否可纵向扩展。
     *
     * @return 可纵向扩展返回真，否则返回假。
     */
    public static boolean verticalExtendable(int extendable) {
        // For example, codes 0 and 1 give true, and 2 and 3 give false.
        return extendable == Both_EXTENDABLE || extendable == Vertical_EXTENDABLE;
    }

    public boolean equals(Object o) {
        return o instanceof CellExpandAttr
                && this.direction == ((CellExpandAttr) o).direction
                && this.extendable == ((CellExpandAttr) o).extendable
                && this.extendIsCover == ((CellExpandAttr) o).extendIsCover
                && this.extendMultipleNumber == ((CellExpandAttr) o).extendMultipleNumber
                && this.leftParentDefault == ((CellExpandAttr) o).leftParentDefault
                && this.upParentDefault == ((CellExpandAttr) o).upParentDefault
                && ComparatorUtils.equals(this.leftParentColumnRow, ((CellExpandAttr) o).leftParentColumnRow)
                && ComparatorUtils.equals(this.upParentColumnRow, ((CellExpandAttr) o).upParentColumnRow);
    }
}
