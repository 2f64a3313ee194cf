/*
 * Inch length unit; its scale 36576 times the factor 100 from getMoreFUScale equals the 3657600 FU
 * per inch stated above.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * 长度单位: 英寸. 1英寸为3657600FU.
 */
public class INCH extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(36576);

    public INCH(float len) {
        super(len);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    protected long getMoreFUScale() {
        return 100L;
    }
}
