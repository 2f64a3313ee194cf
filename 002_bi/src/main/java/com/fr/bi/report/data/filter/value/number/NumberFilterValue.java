package com.fr.bi.report.data.filter.value.number;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.report.data.filter.value.FilterValue;

/**
 * 数值的过滤条件
 */
public interface NumberFilterValue extends FilterValue {

    /**
     * @param node 结果节点
     * @param key  过滤的指标
     * @return 节点的指标值满足条件时返回true
     */
    boolean showNode(Node node, TargetGettingKey key);
}
