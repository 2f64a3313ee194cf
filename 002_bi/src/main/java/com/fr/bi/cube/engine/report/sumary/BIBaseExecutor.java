/*
 * Holds the shared inputs of summary executors: the table widget, the dimensions, the used and all
 * summary targets, the page, the target binding and the session ID. All of these are set once at
 * construction and read by subclasses as protected fields. The class declares none of
 * BIEngineExecutor's methods itself.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.target.BISumaryTarget;
import com.fr.bi.report.widget.BITargetBind;
import com.fr.bi.report.widget.TableWidget;

public abstract class BIBaseExecutor<T> implements BIEngineExecutor<T> {
    // 所有维度 包括在用的
    protected BIDimension[] allDimensions;
    protected BISumaryTarget[] allSumTarget;
    protected BISumaryTarget[] usedSumTarget;
    //用作表格展示按字段分页器
    protected int page;
    protected String sessionID;
    protected TableWidget widget;

    protected BITargetBind bind;

    /**
     * Used targets come before all targets in the parameter list, which is the reverse of the
     * field order.
     */
    protected BIBaseExecutor(TableWidget widget, BIDimension[] allDimensions, BISumaryTarget[] usedSumTarget, BISumaryTarget[] allSumTarget, int page, BITargetBind bind, String sessionID) {
        this.widget = widget;
        this.allDimensions = allDimensions;
        this.usedSumTarget = usedSumTarget;
        this.allSumTarget = allSumTarget;
        this.page = page;
        this.bind = bind;
        this.sessionID = sessionID;
    }
}
