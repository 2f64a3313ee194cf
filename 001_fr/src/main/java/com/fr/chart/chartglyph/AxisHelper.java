package com.fr.chart.chartglyph;

import java.math.BigDecimal;

/**
 * 坐标轴(及按数值分段的配色)计算刻度时用到的工具
 */
public class AxisHelper {

    private AxisHelper() {
    }

    /**
     * 数的数量级, 即10的几次方: 1234为3, 0.05为-2, 0为0
     *
     * @param value 数
     * @return 数量级
     */
    public static double getMoveInt(BigDecimal value) {
        if (value == null || value.signum() == 0) {
            return 0;
        }
        BigDecimal abs = value.abs();
        return abs.precision() - abs.scale() - 1;
    }
}
