/*
 * A paged result cell expanded from a data column, carrying the data set row numbers it stands for
 * exactly as they were passed in.
 */
package com.fr.report.core.cal;

/**
 * 由数据列扩展出的分页结果格, 记住对应数据集的行.
 */
public class BCE_Extend extends BCE implements BoxCE_Extend {
    private static final long serialVersionUID = 1L;

    private int[] rows;

    public BCE_Extend(int[] rows, Object value, BE beFrom) {
        super(value, beFrom);
        this.rows = rows;
    }

    public int[] getRows() {
        return rows;
    }
}
