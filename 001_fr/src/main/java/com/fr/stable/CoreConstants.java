/*
 * Holds DEFAULT_FRC, one shared identity-transform FontRenderContext, so text measured by
 * different callers agrees.
 */
package com.fr.stable;

import java.awt.font.FontRenderContext;

/**
 * 画图用的常量
 */
public class CoreConstants {

    /**
     * 计算文字大小时用的缺省字体环境: 不变换, 抗锯齿, 小数度量
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);

    private CoreConstants() {
    }
}
