package com.fr.base;

import java.io.Serializable;

/**
 * 按像素取值的行高或列宽列表. 每个位置的像素数由累计长度换算后相减得到, 所以各段像素之和等于总长的像素数.
 */
public class DynamicPixList implements Serializable {

    private DynamicUnitList unitList;
    /**
     * 累计长度(FU), sums[i]为前i项的和
     */
    private long[] sums;

    public DynamicPixList(DynamicUnitList unitList) {
        this.unitList = unitList;
        int size = unitList.size();
        sums = new long[size + 1];
        for (int i = 0; i < size; i++) {
            sums[i + 1] = sums[i] + unitList.get(i).toFU();
        }
    }

    /**
     * 设置过值的个数
     *
     * @return 个数
     */
    public int getElementSize() {
        return sums.length - 1;
    }

    /**
     * 前index+1项的累计长度
     *
     * @param index 位置
     * @return 累计长度(FU)
     */
    public long getElement(int index) {
        return sumTo(index + 1);
    }

    private long sumTo(int index) {
        if (index <= 0) {
            return 0;
        }
        int size = getElementSize();
        if (index <= size) {
            return sums[index];
        }
        return sums[size] + (long) (index - size) * unitList.getDefaultValue().toFU();
    }

    private static int toPix(long fu, int resolution) {
        return (int) Math.round((double) fu * resolution / 36576d / 100d);
    }

    /**
     * 第index项的像素数
     *
     * @param index      位置
     * @param resolution 分辨率
     * @return 像素
     */
    public int get(int index, int resolution) {
        return toPix(sumTo(index + 1), resolution) - toPix(sumTo(index), resolution);
    }

    /**
     * [from, to)的像素数
     *
     * @param from       开始(含)
     * @param to         结束(不含)
     * @param resolution 分辨率
     * @return 像素
     */
    public int getRangeValue(int from, int to, int resolution) {
        return toPix(sumTo(to), resolution) - toPix(sumTo(from), resolution);
    }

    /**
     * [0, to)的像素数
     *
     * @param to         结束(不含)
     * @param resolution 分辨率
     * @return 像素
     */
    public int getRangeValueFromZero(int to, int resolution) {
        return toPix(sumTo(to), resolution);
    }
}
