/*
 * Abstract widget for summary views; it exposes its targets, its dimensions, an optional link to
 * another widget, and whether results must be computed in full.
 */
package com.fr.bi.report.widget;

import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;

/**
 * 有维度和指标的汇总组件(分组表、交叉表、图表)
 */
public abstract class BISumaryWidget extends BIWidget {

    public abstract BISumaryTarget[] getTargets();

    public abstract BIDimension[] getDimensions();

    /**
     * @return 联动到的组件，没有时为null
     */
    public abstract BITargetBind getTargetBind();

    /**
     * @return 需要一次算出全部结果(比如移动端在结果上分页)时返回true
     */
    public abstract boolean needPreCalculateAll();
}
