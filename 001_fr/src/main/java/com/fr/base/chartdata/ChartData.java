/*
 * Base for chart data: it holds the category labels as parallel arrays of original and displayed
 * values, and both getters return null for an out-of-range index. object2Number turns loosely
 * typed data values into numbers.
 */
package com.fr.base.chartdata;

import java.io.Serializable;

/**
 * 图表的数据: 由数据定义取数后得到, 图表据此生成数据点.
 * 所有数据都有分类, 分类有原始值和显示值(经过形态转换后的值).
 */
public abstract class ChartData implements Serializable, Cloneable {

    private static final long serialVersionUID = -6613436592745627052L;

    protected Object[] categoryOriginalLabels;
    protected Object[] categoryPresentLabels;

    protected ChartData(Object[] categoryLabels) {
        // The same array is used for both original and displayed labels until setCategoryLabels is
        // called with separate arrays.
        setCategoryLabels(categoryLabels, categoryLabels);
    }

    /**
     * 设置分类的原始值和显示值, 两者个数应相同
     *
     * @param originalLabels 原始值
     * @param presentLabels  显示值
     */
    public void setCategoryLabels(Object[] originalLabels, Object[] presentLabels) {
        // A null array becomes an empty one, so getCategoryLabelCount returns 0 instead of
        // throwing. A null presentLabels falls back to the original labels.
        this.categoryOriginalLabels = originalLabels == null ? new Object[0] : originalLabels;
        this.categoryPresentLabels = presentLabels == null ? this.categoryOriginalLabels : presentLabels;
    }

    public int getCategoryLabelCount() {
        // The count comes only from the original labels; a shorter presentLabels array simply
        // returns null at the missing indices.
        return categoryOriginalLabels.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        return index >= 0 && index < categoryOriginalLabels.length ? categoryOriginalLabels[index] : null;
    }

    public Object getCategoryPresentLabel(int index) {
        return index >= 0 && index < categoryPresentLabels.length ? categoryPresentLabels[index] : null;
    }

    /**
     * 把数据中的值转成数字: 数字直接返回, 文字按数字解析, 解析不了或为空时返回null
     *
     * @param value 值
     * @return 数字
     */
    public static Number object2Number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value == null) {
            return null;
        }
        // Surrounding whitespace is trimmed before parsing, so " 3.5 " parses to 3.5, while "abc"
        // and "  " both give null.
        String text = value.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: the clone shares both label arrays with this object.
        return super.clone();
    }
}
