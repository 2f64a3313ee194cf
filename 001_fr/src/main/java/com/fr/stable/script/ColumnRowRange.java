/*
 * Represents a single cell or a rectangular range as a formula node. Evaluation is handed to the
 * calculator's resolveReference. resolve turns the two corners into a top-left corner plus a size
 * for an IntersectAction, and exString lets an ExTool stored in the calculator rewrite the
 * reference text.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;
import com.fr.stable.UtilEvalError;

/**
 * 单元格引用: 单个格子(A1)或区域(A1:B3).
 */
public class ColumnRowRange implements Atom {

    private ColumnRowLiteral from;
    private ColumnRowLiteral to;

    /**
     * @param from 开始的格子
     * @param to   结束的格子, 单个格子时为null
     */
    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    /**
     * 由一个位置生成单个格子的引用
     *
     * @param columnRow 位置
     * @return 引用
     */
    public static ColumnRowRange columnRow2Range(ColumnRow columnRow) {
        return new ColumnRowRange(new ColumnRowLiteral(columnRow, null, null), null);
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    /**
     * 按区域覆盖的矩形(左上角, 宽, 高)交给action解析, 两个角的先后不限
     *
     * @param calculator 计算器
     * @param action     解析矩形的动作
     * @return 解析结果
     */
    public Object resolve(CalculatorProvider calculator, IntersectAction action) {
        ColumnRow crFrom = from.getTargetColumnRow();
        ColumnRow crTo = to == null ? crFrom : to.getTargetColumnRow();
        int column = Math.min(crFrom.getColumn(), crTo.getColumn());
        int row = Math.min(crFrom.getRow(), crTo.getRow());
        // Sizes count both ends. Corners at column 2, row 4 and column 0, row 1 give column 0, row
        // 1, width 3, height 4; a single cell gives width and height 1.
        int width = Math.abs(crFrom.getColumn() - crTo.getColumn()) + 1;
        int height = Math.abs(crFrom.getRow() - crTo.getRow()) + 1;
        return action.intersect(calculator, column, row, width, height);
    }

    public Object eval(CalculatorProvider calculator) throws UtilEvalError {
        return calculator.resolveReference(this);
    }

    public void traversal4Tiny(TinyHunter hunter) {
        // The range itself is hunted before the index and filter expressions of its corners, so a
        // hunter sees the reference first.
        hunter.hunt(this);
        from.traversal4Tiny(hunter);
        if (to != null) {
            to.traversal4Tiny(hunter);
        }
    }

    public String exString(CalculatorProvider calculator) {
        // Falls back to the plain text when no ExTool is stored under its tag or when the tool
        // returns null.
        Object tool = calculator.getAttribute(ExTool.TAG);
        if (tool instanceof ExTool) {
            String res = ((ExTool) tool).ex(calculator, this);
            if (res != null) {
                return res;
            }
        }
        return toString();
    }

    public String toString() {
        // Prints from:to, using each literal's own text, so dims and filters are included.
        return to == null ? from.toString() : from + ":" + to;
    }

    /**
     * 解析单元格区域的动作
     */
    public interface IntersectAction {

        /**
         * @param c      计算器
         * @param column 左上角列
         * @param row    左上角行
         * @param width  列数
         * @param height 行数
         * @return 区域里的值
         */
        Object intersect(CalculatorProvider c, int column, int row, int width, int height);
    }
}
