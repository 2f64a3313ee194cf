/*
 * Pixel unit at 96 dpi; the scale 381 times the factor 100 is 38100 FU, which is 3657600 FU per
 * inch divided by 96.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * 长度单位: 旧版本中的像素, 按96dpi. 1像素(1/96英寸)为38100FU.
 */
public class OLDPIX extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(381);

    public OLDPIX(float len) {
        super(len);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    protected long getMoreFUScale() {
        return 100L;
    }
}
