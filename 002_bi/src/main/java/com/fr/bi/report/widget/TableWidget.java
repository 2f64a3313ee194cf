package com.fr.bi.report.widget;

import com.fr.bi.report.data.dimension.filter.ResultFilter;
import com.fr.general.NameObject;

import java.util.Map;

/**
 * 分组表组件
 */
public abstract class TableWidget extends BISumaryWidget {

    /**
     * @return 在移动端显示时返回true
     */
    public abstract boolean isMobile();

    /**
     * @return 是否显示汇总
     */
    public abstract boolean needSumary();

    /**
     * @return 按指标排序时返回true
     */
    public abstract boolean useTargetSort();

    /**
     * @return 名字为排序的指标名，值为排序方式(0升序 1降序)
     */
    public abstract NameObject getTargetSort();

    /**
     * @return 指标名到指标值的过滤条件
     */
    public abstract Map<String, ResultFilter> getTargetFilterMap();
}
