/*
 * Formats numbers by a pattern with half-up rounding. Finite doubles pass through their decimal
 * string form first, so rounding works on the value as written rather than on its binary
 * approximation.
 */
package com.fr.base;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.FieldPosition;

/**
 * 按给定的模式格式化数字, 舍入用四舍五入(DecimalFormat默认是银行家舍入).
 */
public class CoreDecimalFormat extends DecimalFormat {

    /**
     * @param format  基础格式, 提供符号等设置
     * @param pattern 模式, 如"#.##"
     */
    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        // Takes only the symbols from the given format; the pattern comes from the argument.
        super(pattern, format.getDecimalFormatSymbols());
        setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * NaN and infinities take the plain double path because BigDecimal cannot hold them. For
     * example, 2.675 with "#.##" becomes "2.68" rather than "2.67".
     */
    public StringBuffer format(double number, StringBuffer result, FieldPosition fieldPosition) {
        if (Double.isNaN(number) || Double.isInfinite(number)) {
            return super.format(number, result, fieldPosition);
        }
        // 先转成十进制, 避免0.125这类二进制误差影响舍入
        return super.format(new BigDecimal(Double.toString(number)), result, fieldPosition);
    }
}
