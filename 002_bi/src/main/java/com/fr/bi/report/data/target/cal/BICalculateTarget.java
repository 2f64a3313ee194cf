package com.fr.bi.report.data.target.cal;

import com.fr.bi.report.data.target.BISumaryTarget;

import java.util.List;

/**
 * 由其它指标算出的指标
 */
public abstract class BICalculateTarget extends BISumaryTarget {

    /**
     * @param targets 可以引用的指标
     * @return 计算时用到的指标，找不到的为null
     */
    public abstract List<BISumaryTarget> createCalculateUseTarget(BISumaryTarget[] targets);
}
