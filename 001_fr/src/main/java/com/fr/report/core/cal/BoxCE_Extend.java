package com.fr.report.core.cal;

/**
 * 由数据列扩展出的结果格: 记住它对应数据集的哪些行.
 */
public interface BoxCE_Extend extends BoxCE {
    /**
     * 对应数据集中的行号.
     */
    int[] getRows();
}
