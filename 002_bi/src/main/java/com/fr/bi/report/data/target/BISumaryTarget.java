/*
 * Abstract grouped-table target that adds a data-mining flag on top of the styled target; each
 * subclass supplies its own summary key.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.report.data.BIStyleTarget;

/**
 * 分组表的指标
 */
public abstract class BISumaryTarget extends BIStyleTarget {

    /**
     * @return 指标的计算方式，也是结果节点中指标值的键
     */
    public abstract BITargetKey createSumaryKey();

    /**
     * Starts false and can only be set, never cleared, through setMiningTarget.
     */
    private boolean miningTarget;

    /**
     * 标为数据挖掘的预测目标
     */
    public void setMiningTarget() {
        miningTarget = true;
    }

    public boolean isMiningTarget() {
        return miningTarget;
    }
}
