package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 行高或列宽的列表: 没有设置过的位置取默认值, 设置时自动变长.
 */
public class DynamicUnitList implements Serializable, Cloneable {

    private UNIT defaultValue;
    private UNIT[] values;
    private int size;

    public DynamicUnitList() {
        this(UNIT.ZERO, 0);
    }

    /**
     * @param defaultValue 默认值
     * @param size         初始长度
     */
    public DynamicUnitList(UNIT defaultValue, int size) {
        this.defaultValue = defaultValue == null ? UNIT.ZERO : defaultValue;
        this.values = new UNIT[Math.max(size, 8)];
        this.size = Math.max(size, 0);
    }

    public UNIT getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(UNIT defaultValue) {
        this.defaultValue = defaultValue == null ? UNIT.ZERO : defaultValue;
    }

    /**
     * 设置过的长度
     *
     * @return 长度
     */
    public int size() {
        return size;
    }

    /**
     * 取值, 超出长度或没有设置过的取默认值
     *
     * @param index 位置
     * @return 值
     */
    public UNIT get(int index) {
        if (index < 0 || index >= size || values[index] == null) {
            return defaultValue;
        }
        return values[index];
    }

    /**
     * 设置值, 超出长度时变长
     *
     * @param index 位置
     * @param value 值, null表示用默认值
     */
    public void set(int index, UNIT value) {
        if (index < 0) {
            return;
        }
        ensureCapacity(index + 1);
        values[index] = value;
        size = Math.max(size, index + 1);
    }

    /**
     * 按FU设置值
     *
     * @param index 位置
     * @param fu    长度(FU)
     */
    public void setToFU(int index, long fu) {
        set(index, FU.getInstance(fu));
    }

    /**
     * 在index处插入一个默认值, 后面的后移
     *
     * @param index 位置
     */
    public void insert(int index) {
        if (index < 0 || index > size) {
            return;
        }
        ensureCapacity(size + 1);
        System.arraycopy(values, index, values, index + 1, size - index);
        values[index] = null;
        size++;
    }

    /**
     * 删除index处的值, 后面的前移
     *
     * @param index 位置
     */
    public void remove(int index) {
        if (index < 0 || index >= size) {
            return;
        }
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        values[--size] = null;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > values.length) {
            values = Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    /**
     * [from, to)的和
     *
     * @param from 开始(含)
     * @param to   结束(不含)
     * @return 和
     */
    public UNIT getRangeValue(int from, int to) {
        long fu = 0;
        for (int i = from; i < to; i++) {
            fu += get(i).toFU();
        }
        return FU.getInstance(fu);
    }

    /**
     * [0, to)的和
     *
     * @param to 结束(不含)
     * @return 和
     */
    public UNIT getRangeValueFromZero(int to) {
        return getRangeValue(0, to);
    }

    /**
     * 转为按像素取值的列表
     *
     * @return 像素列表
     */
    public DynamicPixList toDynamicPixList() {
        return new DynamicPixList(this);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicUnitList cloned = (DynamicUnitList) super.clone();
        cloned.values = values.clone();
        return cloned;
    }
}
