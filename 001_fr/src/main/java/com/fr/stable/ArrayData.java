package com.fr.stable;

import com.fr.stable.xml.XMLable;

/**
 * 数组形式的数据, 能读写xml
 */
public interface ArrayData extends XMLable {

    /**
     * 元素个数
     */
    public int length();

    /**
     * 第index个元素
     */
    public Object elementAt(int index);
}
