package com.fr.report.core.cal;

/**
 * 分析用的扩展盒子: 所在格子, 分析类型和排序方式.
 */
public interface AE {
    int getColumnIndex();

    int getRowIndex();

    /**
     * 0 不分析, 1 行分析, 2 列分析, 3 行列交叉.
     */
    int getAnalysisType();

    int getSortType();
}
