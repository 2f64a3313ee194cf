/*
 * A raw ArrayList that also carries a label naming what it holds, for identifying it later.
 */
package com.fr.cache.list;

import java.util.ArrayList;

/**
 * 报表计算中暂存值的列表. name标明用途, 便于诊断内存占用.
 */
public class FRCacheList extends ArrayList {
    private String name;

    public FRCacheList(int initialCapacity, String name) {
        super(initialCapacity);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
