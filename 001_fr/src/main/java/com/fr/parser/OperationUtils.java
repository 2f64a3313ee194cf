/*
 * Value rules for formula operators, used by the parser for number literals and by BinaryNode for
 * evaluation. binary and unary first map over FArray operands element by element, then pass error
 * markers through, then dispatch on the operator. + and - handle dates and text; the other
 * operators go through toNumber and arithmetic. arithmetic keeps integer results exact with
 * BigInteger and decimal ones with BigDecimal before narrowing to Integer, Long or Double. equals
 * and compare share one set of coercions: numbers and booleans as numbers, dates by time, anything
 * else as text.
 */
package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.Primitive;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Date;

/**
 * 公式运算符的计算规则.
 * 数组(FArray)按元素计算, 和单个值运算时单个值与每个元素运算.
 * 空值(null, Primitive.NULL)在算术里当0, 在字符串连接里当"".
 * 整数之间的运算结果能用整数表示时为Integer(超出时为Long), 否则为Double.
 */
public class OperationUtils {

    /**
     * Milliseconds in one day, used to turn day counts into Date offsets.
     */
    private static final long MS_OF_DAY = 24L * 60 * 60 * 1000;

    private OperationUtils() {
    }

    /**
     * 数字常量: 整数能放进int时为Integer, 放进long时为Long, 其它为Double
     *
     * @param text 数字文本
     * @return 数
     */
    public static Number parseNumber(String text) {
        // Text with no '.', 'e' or 'E' is read as an exact integer first. "2147483647" has
        // bitLength 31 and stays Integer, "2147483648" has 32 and becomes Long, and a value
        // needing 64 or more bits falls through to Double.
        if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
            BigInteger bi = new BigInteger(text);
            if (bi.bitLength() < 32) {
                return Integer.valueOf(bi.intValue());
            } else if (bi.bitLength() < 64) {
                return Long.valueOf(bi.longValue());
            }
        }
        // Unparseable text throws NumberFormatException here; toNumber catches it.
        return Double.valueOf(text);
    }

    /**
     * 是否数组
     *
     * @param o 值
     * @return 是否FArray
     */
    public static boolean isArray(Object o) {
        return o instanceof FArray;
    }

    /**
     * 是否空值
     *
     * @param o 值
     * @return null或Primitive.NULL
     */
    public static boolean isNull(Object o) {
        return o == null || o == Primitive.NULL;
    }

    private static boolean isError(Object o) {
        // Only these two markers count as errors and pass through operators unchanged.
        return o == Primitive.ERROR_NAME || o == Primitive.ERROR_VALUE;
    }

    /**
     * 转为布尔值: 数非0为真, 字符串"true"(不区分大小写)为真, 空值为假
     *
     * @param o 值
     * @return 布尔值
     */
    public static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof String) {
            // A string is true when it is "true" in any case after trimming, or when it parses as
            // a nonzero number: " 2 " is true, while "yes" and "false" are false.
            String s = ((String) o).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            Number n = toNumber(s);
            return n != null && n.doubleValue() != 0;
        }
        if (o instanceof FArray) {
            FArray array = (FArray) o;
            // An array takes the truth of its first element; an empty array is false.
            return array.length() > 0 && toBoolean(array.elementAt(0));
        }
        // Dates, null, Primitive.NULL and any other objects are false.
        return false;
    }

    /**
     * 转为数: 数本身, 布尔值为1/0, 能解析的字符串, 日期为毫秒数; 其它为null
     *
     * @param o 值
     * @return 数或null
     */
    public static Number toNumber(Object o) {
        if (o instanceof Number) {
            return (Number) o;
        }
        if (o instanceof Boolean) {
            return Integer.valueOf(((Boolean) o).booleanValue() ? 1 : 0);
        }
        if (o instanceof Date) {
            return Long.valueOf(((Date) o).getTime());
        }
        if (o instanceof String) {
            // Whitespace is trimmed first. An empty or unparseable string gives null, which
            // callers turn into ERROR_VALUE or a text fallback.
            String s = ((String) o).trim();
            if (s.length() == 0) {
                return null;
            }
            try {
                return parseNumber(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 一元运算
     *
     * @param op      运算符 - + !
     * @param operand 操作数
     * @return 结果
     */
    public static Object unary(String op, Object operand) {
        // The recursion lets nested arrays map as well.
        if (operand instanceof FArray) {
            FArray array = (FArray) operand;
            Object[] res = new Object[array.length()];
            for (int i = 0; i < res.length; i++) {
                res[i] = unary(op, array.elementAt(i));
            }
            return new FArray(res);
        }
        if (isError(operand)) {
            return operand;
        }
        if ("!".equals(op)) {
            return Boolean.valueOf(!toBoolean(operand));
        }
        // Null counts as 0, so -null is 0; text that is not a number gives ERROR_VALUE.
        Number n = isNull(operand) ? Integer.valueOf(0) : toNumber(operand);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        if ("+".equals(op)) {
            return n;
        }
        // Negation is computed as 0 - n so it shares the integer widening: -(-2147483648) becomes
        // the Long 2147483648.
        return arithmetic("-", Integer.valueOf(0), n);
    }

    /**
     * 二元运算
     *
     * @param op    运算符
     * @param left  左操作数
     * @param right 右操作数
     * @return 结果
     */
    public static Object binary(String op, Object left, Object right) {
        // Arrays are checked before errors, so each error element inside an array is handled
        // separately.
        if (left instanceof FArray || right instanceof FArray) {
            return arrayBinary(op, left, right);
        }
        // When both sides are errors, the left one is returned.
        if (isError(left)) {
            return left;
        }
        if (isError(right)) {
            return right;
        }
        // At this point both sides are already evaluated; short circuit only happens in
        // BinaryNode.
        if ("&&".equals(op)) {
            return Boolean.valueOf(toBoolean(left) && toBoolean(right));
        } else if ("||".equals(op)) {
            return Boolean.valueOf(toBoolean(left) || toBoolean(right));
        } else if ("=".equals(op) || "==".equals(op)) {
            return Boolean.valueOf(equals(left, right));
        } else if ("!=".equals(op) || "<>".equals(op)) {
            return Boolean.valueOf(!equals(left, right));
        } else if ("<".equals(op) || ">".equals(op) || "<=".equals(op) || ">=".equals(op)) {
            int c = compare(left, right);
            boolean res = "<".equals(op) ? c < 0 : ">".equals(op) ? c > 0 : "<=".equals(op) ? c <= 0 : c >= 0;
            return Boolean.valueOf(res);
        } else if ("+".equals(op)) {
            return plus(left, right);
        } else if ("-".equals(op)) {
            return minus(left, right);
        }
        // The remaining operators (*, /, %, ^) treat null as 0, and a value toNumber cannot
        // convert, as in "abc" * 2, gives ERROR_VALUE.
        Number l = isNull(left) ? Integer.valueOf(0) : toNumber(left);
        Number r = isNull(right) ? Integer.valueOf(0) : toNumber(right);
        if (l == null || r == null) {
            return Primitive.ERROR_VALUE;
        }
        return arithmetic(op, l, r);
    }

    private static Object arrayBinary(String op, Object left, Object right) {
        FArray la = left instanceof FArray ? (FArray) left : null;
        FArray ra = right instanceof FArray ? (FArray) right : null;
        // Two arrays pair up to the shorter length: [1,2,3] + [10,20] gives [11,22]. An array
        // against a single value applies that value to every element.
        int len = la != null && ra != null ? Math.min(la.length(), ra.length()) : la != null ? la.length() : ra.length();
        Object[] res = new Object[len];
        for (int i = 0; i < len; i++) {
            res[i] = binary(op, la != null ? la.elementAt(i) : left, ra != null ? ra.elementAt(i) : right);
        }
        return new FArray(res);
    }

    private static Object plus(Object left, Object right) {
        // Date plus a number adds that many days, rounded to the millisecond: date + 1.5 moves 36
        // hours.
        if (left instanceof Date && !(right instanceof Date)) {
            Number days = isNull(right) ? Integer.valueOf(0) : toNumber(right);
            return days == null ? Primitive.ERROR_VALUE : new Date(((Date) left).getTime() + Math.round(days.doubleValue() * MS_OF_DAY));
        }
        if (right instanceof Date && !(left instanceof Date)) {
            // Number plus date is handled as date plus number.
            return plus(right, left);
        }
        // "1" + 2 adds to 3, but two strings such as "1" + "2" concatenate to "12", and two dates
        // also concatenate as text.
        Number l = isNull(left) ? Integer.valueOf(0) : toNumber(left);
        Number r = isNull(right) ? Integer.valueOf(0) : toNumber(right);
        // 两边都是数(或都能当数)时相加, 否则连接成字符串
        if (l != null && r != null && !(left instanceof String && right instanceof String)
                && !(left instanceof Date && right instanceof Date)) {
            return arithmetic("+", l, r);
        }
        // In the text fallback null becomes "" and a whole Double prints without ".0", so "a" +
        // 2.0 gives "a2".
        return toText(left) + toText(right);
    }

    private static Object minus(Object left, Object right) {
        if (left instanceof Date && right instanceof Date) {
            // Date minus date gives the day difference: 36 hours apart gives 1.5, and whole days
            // come back as Integer.
            double days = (double) (((Date) left).getTime() - ((Date) right).getTime()) / MS_OF_DAY;
            return normalize(days, days == Math.rint(days));
        }
        if (left instanceof Date) {
            Number days = isNull(right) ? Integer.valueOf(0) : toNumber(right);
            // Date minus a number moves back that many days.
            return days == null ? Primitive.ERROR_VALUE : new Date(((Date) left).getTime() - Math.round(days.doubleValue() * MS_OF_DAY));
        }
        Number l = isNull(left) ? Integer.valueOf(0) : toNumber(left);
        Number r = isNull(right) ? Integer.valueOf(0) : toNumber(right);
        if (l == null || r == null) {
            return Primitive.ERROR_VALUE;
        }
        return arithmetic("-", l, r);
    }

    /**
     * 两个数的算术运算
     *
     * @param op 运算符 + - * / % ^
     * @param l  左
     * @param r  右
     * @return 结果, 除数为0时为Primitive.ERROR_VALUE
     */
    public static Object arithmetic(String op, Number l, Number r) {
        // Integer-typed operands take the exact BigInteger path for + - * %, so Integer.MAX_VALUE
        // + 1 becomes the Long 2147483648 instead of wrapping.
        boolean integral = isIntegral(l) && isIntegral(r);
        if ("/".equals(op) || "%".equals(op)) {
            // A zero divisor is checked before either path, so both / and % return ERROR_VALUE.
            if (r.doubleValue() == 0) {
                return Primitive.ERROR_VALUE;
            }
        }
        if (integral && !"/".equals(op) && !"^".equals(op)) {
            BigInteger a = BigInteger.valueOf(l.longValue());
            BigInteger b = BigInteger.valueOf(r.longValue());
            BigInteger res;
            if ("+".equals(op)) {
                res = a.add(b);
            } else if ("-".equals(op)) {
                res = a.subtract(b);
            } else if ("*".equals(op)) {
                res = a.multiply(b);
            } else {
                // 余数与除数同号
                res = a.subtract(b.multiply(floorDiv(a, b)));
            }
            // The exact result is narrowed to the smallest of Integer, Long or Double that holds
            // it, the same rule parseNumber uses.
            if (res.bitLength() < 32) {
                return Integer.valueOf(res.intValue());
            } else if (res.bitLength() < 64) {
                return Long.valueOf(res.longValue());
            }
            return Double.valueOf(res.doubleValue());
        }
        if ("^".equals(op)) {
            double d = Math.pow(l.doubleValue(), r.doubleValue());
            // A power is narrowed only when both operands are integral and the exponent is not
            // negative: 2^10 gives Integer 1024, 2^-1 gives Double 0.5.
            return normalize(d, integral && r.doubleValue() >= 0);
        }
        if ("%".equals(op)) {
            double a = l.doubleValue();
            double b = r.doubleValue();
            // Modulo on decimals also follows the divisor's sign: 5.5 % -2 = 5.5 -
            // (-2)*floor(-2.75) = 5.5 - 6 = -0.5, and the result stays Double.
            return normalize(a - b * Math.floor(a / b), false);
        }
        if ("/".equals(op)) {
            // Division runs through BigDecimal with DECIMAL128 (34 digits). Integers that divide
            // evenly, as 6/3, give Integer 2; otherwise the result is a Double such as 0.5.
            double d = toBigDecimal(l).divide(toBigDecimal(r), MathContext.DECIMAL128).doubleValue();
            return normalize(d, integral);
        }
        // Decimal + - * use BigDecimal built from each double's string form, so 0.1 + 0.2 gives
        // 0.3 rather than 0.30000000000000004; the result is always Double.
        BigDecimal a = toBigDecimal(l);
        BigDecimal b = toBigDecimal(r);
        BigDecimal res = "+".equals(op) ? a.add(b) : "-".equals(op) ? a.subtract(b) : a.multiply(b);
        return normalize(res.doubleValue(), false);
    }

    /**
     * Rounds the quotient toward negative infinity. For -7 and 3, divideAndRemainder gives -2 and
     * -1; the remainder's sign differs from 3, so -3 is returned and -7 % 3 becomes -7 - 3*(-3) =
     * 2.
     */
    private static BigInteger floorDiv(BigInteger a, BigInteger b) {
        BigInteger[] qr = a.divideAndRemainder(b);
        if (qr[1].signum() != 0 && (qr[1].signum() != b.signum())) {
            return qr[0].subtract(BigInteger.ONE);
        }
        return qr[0];
    }

    private static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (isIntegral(n)) {
            return BigDecimal.valueOf(n.longValue());
        }
        double d = n.doubleValue();
        // NaN and infinities have no BigDecimal form, so they raise ArithmeticException.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new ArithmeticException(String.valueOf(d));
        }
        return new BigDecimal(String.valueOf(d));
    }

    private static Number normalize(double d, boolean mayBeInteger) {
        // Narrowing needs a whole value no larger than Integer.MAX_VALUE in magnitude; larger
        // whole values stay Double, never Long.
        if (mayBeInteger && d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) {
            return Integer.valueOf((int) d);
        }
        return Double.valueOf(d);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte
                || n instanceof BigInteger;
    }

    private static String toText(Object o) {
        if (isNull(o)) {
            return "";
        }
        if (o instanceof Double) {
            double d = ((Double) o).doubleValue();
            // Whole Doubles below 1e15 in magnitude print as integers, so 3.0 gives "3"; fractions
            // and larger values use Double.toString.
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return o.toString();
    }

    /**
     * 相等比较: 能当数的按数比, 日期按时间比, 空值与空字符串相等, 其它按文本比
     *
     * @param left  左
     * @param right 右
     * @return 是否相等
     */
    public static boolean equals(Object left, Object right) {
        if (isNull(left) || isNull(right)) {
            // Null equals only a value whose text is empty: null = "" is true, while null = 0 is
            // false because 0 prints as "0".
            return toText(left).length() == 0 && toText(right).length() == 0;
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).getTime() == ((Date) right).getTime();
        }
        // When either side is a number or boolean and both convert, they compare by value, so 1 =
        // "1.0" and true = 1 are true. Two strings never reach this branch, and "1" = "1.0" is
        // false as text.
        if (left instanceof Number || right instanceof Number || left instanceof Boolean || right instanceof Boolean) {
            Number l = toNumber(left);
            Number r = toNumber(right);
            if (l != null && r != null) {
                return toBigDecimal(l).compareTo(toBigDecimal(r)) == 0;
            }
        }
        return toText(left).equals(toText(right));
    }

    /**
     * 大小比较: 能当数的按数比, 日期按时间比, 其它按文本比, 空值最小
     *
     * @param left  左
     * @param right 右
     * @return 负数, 0, 正数
     */
    public static int compare(Object left, Object right) {
        if (isNull(left) || isNull(right)) {
            // Nulls sort lowest: null against any non-null value gives -1, and two nulls give 0.
            return (isNull(left) ? 0 : 1) - (isNull(right) ? 0 : 1);
        }
        if (left instanceof Date && right instanceof Date) {
            long d = ((Date) left).getTime() - ((Date) right).getTime();
            return d < 0 ? -1 : d > 0 ? 1 : 0;
        }
        Number l = toNumber(left);
        Number r = toNumber(right);
        // Two strings compare as text even when both are numeric, so "10" < "9" is true. A string
        // against a number compares numerically when the string parses.
        if (l != null && r != null && !(left instanceof String && right instanceof String)) {
            return toBigDecimal(l).compareTo(toBigDecimal(r));
        }
        // The fallback is case-sensitive String.compareTo on the rendered text of both values.
        return toText(left).compareTo(toText(right));
    }
}
