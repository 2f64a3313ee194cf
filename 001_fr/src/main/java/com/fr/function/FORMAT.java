/*
 * Formula function that turns a date or a number into text using the pattern in its second
 * argument, and returns the plain text of any other value.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * FORMAT(object,format): 按格式把数或日期转为文本.
 */
public class FORMAT extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 2) {
            return Primitive.ERROR_NAME;
        }
        String pattern = FunctionHelper.text(args[1]);
        Object value = args[0];
        try {
            if (value instanceof Date) {
                // Dates use SimpleDateFormat pattern syntax and numbers use DecimalFormat syntax,
                // so the same pattern text means different things for the two.
                return new SimpleDateFormat(pattern).format((Date) value);
            }
            Number n = FunctionHelper.number(value);
            if (n != null) {
                DecimalFormat df = new DecimalFormat(pattern);
                df.setRoundingMode(RoundingMode.HALF_UP);
                // Building the BigDecimal from the number's string keeps the digits as written, so
                // HALF_UP rounds 2.675 with "0.00" to 2.68 instead of acting on the binary double
                // just below 2.675.
                return df.format(new BigDecimal(n.toString()));
            }
        } catch (IllegalArgumentException e) {
            return Primitive.ERROR_VALUE;
        }
        return FunctionHelper.text(value);
    }

    public Function.Type getType() {
        return Function.TEXT;
    }

    public String getCN() {
        return "FORMAT(object,format): 按格式把数或日期转为文本, 如FORMAT(1234.5, \"#,##0.00\")为1,234.50, FORMAT(TODAY(), \"yyyy-MM-dd\")为当天的日期。";
    }

    public String getEN() {
        return "FORMAT(object,format): formats a number or a date with the pattern, e.g. FORMAT(1234.5, \"#,##0.00\") is 1,234.50.";
    }
}
