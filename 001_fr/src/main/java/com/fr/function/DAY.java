/*
 * Formula function returning the day of the month, 1 to 31, of one date argument.
 */
package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;

/**
 * DAY(date): 返回日期的日(1到31); 参数可以是日期或日期文本。
 */
public class DAY extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length != 1) {
            return Primitive.ERROR_NAME;
        }
        // Anything that is not already a Date goes through DATE.run with the same single argument.
        // Date text is parsed there, and a number or unparsable text comes back as ERROR_VALUE.
        Object date = args[0] instanceof Date ? args[0] : new DATE().run(args);
        if (!(date instanceof Date)) {
            return Primitive.ERROR_VALUE;
        }
        // Calendar.getInstance uses the JVM's default time zone, so the day is read in that zone.
        Calendar c = Calendar.getInstance();
        c.setTime((Date) date);
        return Integer.valueOf(c.get(Calendar.DAY_OF_MONTH) + 0);
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DAY(date): 返回日期的日(1到31); 参数可以是日期或日期文本。";
    }

    public String getEN() {
        return "DAY(date): returns the day of the month of the date; the argument may be a date or a date text.";
    }
}
