package com.fr.bi.cube.engine.calculator.key;

import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;

import java.io.Serializable;

/**
 * 指标的计算方式，用作分组结果中指标值的键
 */
public interface BITargetKey extends Serializable {

    /**
     * @return 指标所在的表
     */
    BITableKey createKey();

    /**
     * @return 需要在分组上计算的指标，计算指标为它依赖的指标，没有时为null
     */
    BITargetKey[] createCalcualteTargets();

    /**
     * @param gvi 指标所在表中的行
     * @return 指标在这些行上的值
     */
    double calculate(GroupValueIndex gvi);
}
