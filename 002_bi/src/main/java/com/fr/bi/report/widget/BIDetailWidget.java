package com.fr.bi.report.widget;

import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;

/**
 * 明细表组件
 */
public abstract class BIDetailWidget extends BIWidget {

    /**
     * @return 全部的列
     */
    public abstract BIDetailTarget[] getAllDimension();

    /**
     * @return 明细表的主表
     */
    public abstract BITableKey getTargetDimension();

    /**
     * @return 显示的列名
     */
    public abstract String[] getViews();

    /**
     * @return 排序的列名
     */
    public abstract String[] getSortTargets();

    /**
     * @return 上级组件名，没有时为null
     */
    public abstract String getParentWidget();

    /**
     * @return 是否在移动端显示
     */
    public abstract boolean isMobile();
}
