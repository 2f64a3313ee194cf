package com.fr.report.poly;

import com.fr.report.block.ResultBlock;

/**
 * 分页预览结果中的聚合块.
 */
public interface ClippedPolyPage extends ResultBlock {
}
