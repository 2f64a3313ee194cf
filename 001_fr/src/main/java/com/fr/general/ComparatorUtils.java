/*
 * Provides null-tolerant equality and ordering for formula values. equals and compare start with
 * identity and null checks, then send numbers through compareNumber so values of different numeric
 * classes compare by value. arg1InArg2 builds membership in an FArray on equals.
 */
package com.fr.general;

import com.fr.stable.StringUtils;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 比较对象的工具方法, 都对null安全
 */
public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * 两个对象是否相等. 都为null时相等; 两个数字按数值比较, 所以1和1.0相等; 数组按元素比较.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Only mixed numeric classes use compareNumber; same-class numbers use their own equals.
        // So Integer 1 equals Double 1.0, but BigDecimal 1.0 and 1.00 differ by scale.
        if (obj1 instanceof Number && obj2 instanceof Number && obj1.getClass() != obj2.getClass()) {
            return compareNumber((Number) obj1, (Number) obj2) == 0;
        }
        if (obj1.getClass().isArray() && obj2.getClass().isArray()) {
            return arrayEquals(obj1, obj2);
        }
        return obj1.equals(obj2);
    }

    /**
     * 两个数组长度相同, 对应元素也都相等
     */
    private static boolean arrayEquals(Object array1, Object array2) {
        int len = Array.getLength(array1);
        if (len != Array.getLength(array2)) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            // Recursing through equals gives nested arrays and mixed numeric elements the same
            // rules.
            if (!equals(Array.get(array1, i), Array.get(array2, i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较两个对象的大小. null最小; 数字按数值, 日期按时间, 同类的Comparable用compareTo, 其它按toString的文本比.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2);
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            long t1 = ((Date) obj1).getTime();
            long t2 = ((Date) obj2).getTime();
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }
        // compareTo runs only when obj2 is an instance of obj1's class; other pairs, such as a
        // String and a Boolean, compare by toString text.
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            return ((Comparable) obj1).compareTo(obj2);
        }
        return obj1.toString().compareTo(obj2.toString());
    }

    /**
     * arg1是否在arg2中: arg2为数组时看有无元素和arg1相等; 两个都是字符串时看arg2是否含有arg1; 其它为false.
     */
    public static boolean arg1InArg2(Object arg1, Object arg2) {
        if (arg2 instanceof FArray) {
            FArray array = (FArray) arg2;
            // Because membership uses equals, 1 is found in an array holding 1.0.
            for (int i = 0, len = array.length(); i < len; i++) {
                if (equals(arg1, array.elementAt(i))) {
                    return true;
                }
            }
            return false;
        }
        if (arg1 instanceof String && arg2 instanceof String) {
            return StringUtils.contains((String) arg2, (String) arg1);
        }
        return false;
    }

    /**
     * 数据集列名是否相等, 不分大小写
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        return name1 == null ? name2 == null : name1.equalsIgnoreCase(name2);
    }

    private static int compareNumber(Number n1, Number n2) {
        // Whole types compare as longs, so 9007199254740993 and 9007199254740992 stay different,
        // though as doubles they would round to the same value.
        if (isWhole(n1) && isWhole(n2)) {
            long l1 = n1.longValue();
            long l2 = n2.longValue();
            return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
        // Going through decimal text gives BigDecimal 0.1 and Double 0.1 equal order, because
        // Double.toString writes "0.1".
        if (n1 instanceof BigDecimal || n2 instanceof BigDecimal) {
            return new BigDecimal(n1.toString()).compareTo(new BigDecimal(n2.toString()));
        }
        // Remaining mixes, such as Integer with Double or Float, compare as doubles.
        return Double.compare(n1.doubleValue(), n2.doubleValue());
    }

    private static boolean isWhole(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
