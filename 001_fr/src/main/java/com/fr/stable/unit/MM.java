/*
 * Millimetre length unit; the scale 1440 times the factor 100 gives the 144000 FU per millimetre
 * stated above.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;

/**
 * 长度单位: 毫米. 1毫米为144000FU.
 */
public class MM extends UNIT {

    private static final BigDecimal SCALE = new BigDecimal(1440);

    public MM(float len) {
        super(len);
    }

    protected BigDecimal getScaleNumber() {
        return SCALE;
    }

    protected long getMoreFUScale() {
        return 100L;
    }
}
