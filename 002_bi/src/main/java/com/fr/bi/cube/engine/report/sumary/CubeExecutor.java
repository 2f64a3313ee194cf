/*
 * Gives static access to the table style for result cells, taken from the detail executor so that
 * grouped and detail tables share one style.
 */
package com.fr.bi.cube.engine.report.sumary;

import com.fr.bi.cube.engine.report.detail.CubeDetailExecutor;
import com.fr.bi.report.data.target.style.BITableStyle;

/**
 * 分组表与明细表共用的结果样式
 */
public class CubeExecutor {

    /**
     * Private constructor: the class is used only through its static method.
     */
    private CubeExecutor() {
    }

    public static BITableStyle getBITableStyle() {
        return CubeDetailExecutor.getBITableStyle();
    }
}
