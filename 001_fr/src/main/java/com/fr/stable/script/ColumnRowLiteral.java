/*
 * Holds one cell reference from a formula: its position, the hierarchy coordinates that choose
 * among expansions of parent cells, and an optional filter expression. Traversal and text output
 * both walk the dims in order, and toString rebuilds the formula text from these parts.
 */
package com.fr.stable.script;

import com.fr.stable.ColumnRow;

import java.io.Serializable;

/**
 * 公式里的一个单元格: 位置, 可选的层次坐标(A1[B1:2;C1:!0])和过滤条件(A1{B1 > 3}).
 */
public class ColumnRowLiteral implements Serializable {

    private ColumnRow targetColumnRow;
    private LocationDim[] locationDims;
    private Node filter;

    public ColumnRowLiteral(ColumnRow targetColumnRow, LocationDim[] locationDims, Node filter) {
        this.targetColumnRow = targetColumnRow;
        // A null dims array becomes an empty one, so the loops in traversal4Tiny and toString need
        // no null check.
        this.locationDims = locationDims == null ? new LocationDim[0] : locationDims;
        this.filter = filter;
    }

    /**
     * 引用的单元格位置
     *
     * @return 位置
     */
    public ColumnRow getTargetColumnRow() {
        return targetColumnRow;
    }

    /**
     * 层次坐标, 没有时为空数组
     *
     * @return 层次坐标
     */
    public LocationDim[] getLocationDims() {
        return locationDims;
    }

    /**
     * 过滤条件, 没有时为null
     *
     * @return 过滤条件
     */
    public Node getFilter() {
        return filter;
    }

    /**
     * Visits only the index expressions and the filter, not the target cell itself; ColumnRowRange
     * hunts the reference node before calling this. Dims written without an index are skipped.
     */
    void traversal4Tiny(TinyHunter hunter) {
        for (int i = 0; i < locationDims.length; i++) {
            if (locationDims[i].getIndex() != null) {
                locationDims[i].getIndex().traversal4Tiny(hunter);
            }
        }
        if (filter != null) {
            filter.traversal4Tiny(hunter);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(targetColumnRow.toString());
        if (locationDims.length > 0) {
            sb.append('[');
            boolean upStarted = false;
            // A semicolon goes before the first up dim and commas go between the other dims. So
            // [B1:2 left, C1:!0 up] prints as A1[B1:2;C1:!0]: B1:2 gets no separator because i is
            // 0, then C1:!0 gets the semicolon. If the first dim is up, the text starts with "[;".
            for (int i = 0; i < locationDims.length; i++) {
                LocationDim dim = locationDims[i];
                if (dim.isUp() && !upStarted) {
                    sb.append(';');
                    upStarted = true;
                } else if (i > 0) {
                    sb.append(',');
                }
                sb.append(dim);
            }
            sb.append(']');
        }
        if (filter != null) {
            sb.append('{').append(filter).append('}');
        }
        return sb.toString();
    }

    /**
     * 层次坐标的一维: 父格, 方向, 运算符("", "+", "-", "!")和序号.
     * A1[B1:2]取B1第2个扩展下的A1, A1[B1:+1]取B1下一个扩展下的, A1[B1:!0]取B1所有扩展下的.
     */
    public static class LocationDim implements Serializable {
        private ColumnRow columnRow;
        private boolean up;
        private String op;
        private Node index;

        public LocationDim(ColumnRow columnRow, boolean up, String op, Node index) {
            this.columnRow = columnRow;
            this.up = up;
            this.op = op;
            this.index = index;
        }

        public ColumnRow getColumnRow() {
            return columnRow;
        }

        /**
         * 是否上父格(写在分号后面), 否则为左父格
         *
         * @return 是否上父格
         */
        public boolean isUp() {
            return up;
        }

        public String getOp() {
            return op;
        }

        /**
         * 序号表达式, 只写了父格时为null
         *
         * @return 序号表达式
         */
        public Node getIndex() {
            return index;
        }

        public String toString() {
            // Op sits between the colon and the index, so op "!" with index 0 prints B1:!0;
            // without an index only the cell is printed.
            return columnRow + (index == null ? "" : ":" + op + index);
        }
    }
}
