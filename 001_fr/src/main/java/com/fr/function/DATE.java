/*
 * Formula function building a Date either from one argument or from three to six numeric fields.
 * With one argument, a Date is returned as is and a String is parsed by DateUtils.string2Date;
 * anything else, or an unparsable string, gives ERROR_VALUE. Two arguments give ERROR_NAME.
 * Otherwise each argument is converted with OperationUtils.toNumber and truncated to int.
 */
package com.fr.function;

import com.fr.general.DateUtils;
import com.fr.parser.OperationUtils;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.script.Function;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期: DATE(年, 月, 日[, 时, 分, 秒])或DATE(日期文本).
 */
public class DATE extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length == 1) {
            Object arg = args[0];
            if (arg instanceof Date) {
                return arg;
            }
            if (arg instanceof String) {
                Date date = DateUtils.string2Date((String) arg, true);
                return date == null ? Primitive.ERROR_VALUE : date;
            }
            return Primitive.ERROR_VALUE;
        }
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }
        // Slots not supplied stay 0, so hour, minute and second default to midnight, and arguments
        // past the sixth are ignored by the loop bound.
        int[] fields = new int[6];
        for (int i = 0; i < args.length && i < fields.length; i++) {
            Number n = OperationUtils.toNumber(args[i]);
            if (n == null) {
                return Primitive.ERROR_VALUE;
            }
            fields[i] = n.intValue();
        }
        // 超出范围的月和日顺延, 如DATE(2008, 13, 1)为2009-01-01
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so nothing of the current time leaks
        // into the result.
        c.clear();
        c.setLenient(true);
        // The month is shifted to Calendar's 0-based numbering, and lenient mode carries any
        // overflow: DATE(2008, 1, 32) sets January day 32, which becomes February 1.
        c.set(fields[0], fields[1] - 1, fields[2], fields[3], fields[4], fields[5]);
        return c.getTime();
    }

    public Function.Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATE(year,month,day): 返回一个表示某一特定日期的系列数。\n"
                + "year: 代表年, 可为一到四位数。\n"
                + "month: 代表月份, 超出1到12时从指定年份的一月份开始往上累加。\n"
                + "day: 代表日, 超出当月天数时从指定月份的第一天开始往上累加。\n"
                + "示例:\n"
                + "DATE(1978, 9, 19) 等于 1978年9月19日.\n"
                + "DATE(1211, 12, 1) 等于 1211年12月1日.";
    }

    public String getEN() {
        return "DATE(year,month,day): returns a date.\n"
                + "Year: a year of one to four digits.\n"
                + "Month: months out of 1 to 12 roll over to the following years.\n"
                + "Day: days out of the month roll over to the following months.\n"
                + "Example:\n"
                + "DATE(1978, 9, 19) equals September 19, 1978.";
    }
}
