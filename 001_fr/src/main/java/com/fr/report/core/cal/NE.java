/*
 * A node in the analysis results that links to its left and up parent nodes.
 */
package com.fr.report.core.cal;

/**
 * 分析结果中的扩展节点, 可以找到左父和上父.
 */
public interface NE {
    NE getLeftNE();

    NE getUpNE();
}
