/*
 * Point length unit; the scale 508 times the factor 100 gives 50800 FU, which is the inch's
 * 3657600 FU divided by 72.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * 长度单位: 磅. 1磅(1/72英寸)为50800FU.
 */
public class PT extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(508);

    public PT(float len) {
        super(len);
    }

    /**
     * 磅数换成指定dpi下的像素数, 四舍五入
     */
    public static int pt2pix(double pt, int dpi) {
        // Math.round rounds halves up before the cast to int, so a result of exactly n.5 pixels
        // becomes n+1.
        return (int) Math.round(pt * dpi / PT_PER_INCH);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    protected long getMoreFUScale() {
        return 100L;
    }
}
