package com.fr.bi.report.data.target.filter;

import com.fr.bi.cube.engine.base.ParseJSONWithUID;
import com.fr.bi.cube.engine.index.GroupValueIndex;
import com.fr.bi.cube.engine.store.BITableKey;

/**
 * 指标上的过滤条件：只统计目标表中满足条件的行
 */
public interface TargetFilter extends ParseJSONWithUID {

    /**
     * @param targetTable 指标所在的表
     * @return 满足条件的行
     */
    GroupValueIndex createFilterIndex(BITableKey targetTable);
}
