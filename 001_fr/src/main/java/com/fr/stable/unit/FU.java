/*
 * FU is the concrete length value that every arithmetic result in the unit family is handed back
 * as. Instances come from getInstance or valueOfPix, which both go through getCache so equal
 * lengths share one object where possible.
 */
package com.fr.stable.unit;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 长度度量单位
 */
public class FU extends UNIT {
    public static final FU ZERO = new FU(0L);
    public static final long DEFAULT_WIDTH = 2743200L;
    public static final long DEFAULT_HEIGHT = 723900L;

    public static final FU DEFAULT_WIDTH_FU = new FU(DEFAULT_WIDTH);
    public static final FU DEFAULT_HEIGHT_FU = new FU(DEFAULT_HEIGHT);

    public long getLen() {
        return toFU();
    }

    public static FU getInstance(long fu) {
        return getCache(fu);
    }

    public static FU valueOfPix(int pix, int dpi) {
        // Uses 3657600 units per inch, the same factor the pixel conversions in UNIT divide by;
        // valueOfPix(96, 96) gives 3657600. The multiplication is done in long, so large pixel
        // counts do not overflow int.
        return getCache(pix * 3657600L / dpi);
    }

    private static Map cache = new HashMap();

    /**
     * The three predefined lengths are returned directly without touching the map. Every other
     * value is created once under the map's lock and kept, since this class never removes entries.
     */
    private static FU getCache(long fu) {
        if (fu == DEFAULT_WIDTH) {
            return DEFAULT_WIDTH_FU;
        } else if (fu == DEFAULT_HEIGHT) {
            return DEFAULT_HEIGHT_FU;
        } else if (fu == 0) {
            return ZERO;
        } else {
            Long key = new Long(fu);
            synchronized (cache) {
                FU result = (FU) cache.get(key);
                if (result == null) {
                    result = new FU(fu);
                    cache.put(key, result);
                }
                return result;
            }
        }
    }

    FU(long fu) {
        super(fu);
    }

    protected long getMoreFUScale() {
        throw new UnsupportedOperationException();
    }

    protected BigDecimal getScaleNumber() {
        throw new UnsupportedOperationException();
    }

    /**
     * Unlike UNIT.equals, only another FU with the same length matches.
     */
    public boolean equals(Object obj) {

        return obj instanceof FU && super.equals(obj);
    }

}
