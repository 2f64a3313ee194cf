/*
 * Base for aggregate functions: subclasses keep running state that reset clears, addData adds to
 * and getResult reads. equals and hashCode depend only on the class, so two instances of one type
 * are equal whatever they have added. clone is the shallow Object copy.
 */
package com.fr.data.util.function;

import java.io.Serializable;

/**
 * 汇总函数: 逐个加入数据, 最后取结果. getFormula给出对应的公式函数名, 如 "SUM".
 */
public abstract class DataFunction implements Cloneable, Serializable {

    /**
     * 清空已加入的数据.
     */
    public abstract void reset();

    /**
     * 加入一个数据.
     */
    public abstract void addData(Object data);

    /**
     * 汇总的结果.
     */
    public abstract Object getResult();

    /**
     * 公式中对应的函数名.
     */
    public abstract String getFormula();

    /**
     * 数据转为数字, 不能转时为null.
     */
    protected static Number toNumber(Object data) {
        // Booleans become 1 or 0, and other values are trimmed strings parsed as BigDecimal. For
        // example, " 2.5 " gives 2.5 and "abc" gives null.
        if (data instanceof Number) {
            return (Number) data;
        }
        if (data instanceof Boolean) {
            return new Integer(((Boolean) data).booleanValue() ? 1 : 0);
        }
        if (data != null) {
            try {
                return new java.math.BigDecimal(data.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }

    public String toString() {
        return getFormula();
    }
}
