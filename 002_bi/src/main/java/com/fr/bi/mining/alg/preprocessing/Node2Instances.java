package com.fr.bi.mining.alg.preprocessing;

import com.fr.bi.cube.engine.index.base.DateKey;

/**
 * 把分组结果的维度值转成数据挖掘的分类属性值
 */
public class Node2Instances {

    private static final int MONTH = 2;

    private Node2Instances() {
    }

    /**
     * @param group 日期分组方式，即DateKey中的位置：0年 1季度 2月 3星期 4日，其它值取全部
     * @param key   日期分组的值
     * @return 作为分类属性值的文本，月从1开始
     */
    public static String getDateString(int group, DateKey key) {
        if (key == null) {
            return null;
        }
        if (group < 0 || group > 4) {
            return key.toString();
        }
        int value = key.get(group);
        return String.valueOf(group == MONTH ? value + 1 : value);
    }
}
