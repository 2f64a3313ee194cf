package com.fr.bi.report.poly;

import com.fr.report.block.AnalyPolyBlock;

/**
 * BI分析结果中的块
 */
public interface BIAnalyPolyBlock extends AnalyPolyBlock {
}
