/*
 * Count target whose summary key is a CountKey built on the statistics column's key.
 */
package com.fr.bi.report.data.target;

import com.fr.bi.cube.engine.calculator.key.BITargetKey;
import com.fr.bi.cube.engine.calculator.key.single.CountKey;

/**
 * 记录数：统计字段所在表的行数
 */
public class BICounterTarget extends BIDimensionTarget {

    @Override
    public BITargetKey createSumaryKey() {
        return new CountKey(column.createColumnKey(), null);
    }
}
