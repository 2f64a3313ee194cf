package com.fr.bi.report.data.dimension;

import com.fr.bi.cube.engine.store.ColumnKey;
import com.fr.bi.report.data.BINameTargetAndDimension;
import com.fr.bi.report.data.dimension.filter.ResultFilter;

import java.util.List;

/**
 * 分组表的维度
 */
public interface BIDimension extends BINameTargetAndDimension {

    /**
     * @param preColumn 前一个key，可以为null
     * @return 维度在cube中的key
     */
    ColumnKey createColumnKey(ColumnKey preColumn);

    /**
     * @param value 分组值
     * @return 显示的文字
     */
    String toString(Object value);

    /**
     * @param value 分组值
     * @return 联动、钻取时传给前台的值
     */
    Object toFilterObject(Object value);

    /**
     * @return 0升序 1降序 2自定义
     */
    int getSortType();

    /**
     * @return 按哪个指标排序，不按指标排序时为null
     */
    String getSortTarget();

    /**
     * @return 结果过滤条件，没有时为null
     */
    ResultFilter getFilter();

    /**
     * @return 过滤和排序用到的指标名
     */
    List<String> getUsedTargets();
}
