/*
 * Write result cell that also keeps the data set rows it was extended from; the rows array is
 * stored and returned as given.
 */
package com.fr.write.core.cal;

import com.fr.report.core.cal.BE;
import com.fr.report.core.cal.BoxCE_Extend;

/**
 * 填报中由数据列扩展出的结果格, 记住对应数据集的行.
 */
public class BCE_Extend_WRITE extends BCE_WRITE implements BoxCE_Extend {
    private static final long serialVersionUID = 1L;

    private int[] rows;

    public BCE_Extend_WRITE(int[] rows, Object value, BE beFrom) {
        super(value, beFrom);
        this.rows = rows;
    }

    public int[] getRows() {
        return rows;
    }
}
