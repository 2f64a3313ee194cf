/*
 * Defines a closed set of three eviction policy values, each carrying its display name. fromString
 * maps free text, such as a configuration value, onto one of these values, and falls back to LRU.
 */
package com.fr.cache;

import java.io.Serializable;

/**
 * 内存缓存满时丢掉哪一项: LRU(最久没有用), LFU(用得最少), FIFO(最早放入).
 */
public final class MemoryStoreEvictionPolicy implements Serializable {
    public static final MemoryStoreEvictionPolicy LRU = new MemoryStoreEvictionPolicy("LRU");
    public static final MemoryStoreEvictionPolicy LFU = new MemoryStoreEvictionPolicy("LFU");
    public static final MemoryStoreEvictionPolicy FIFO = new MemoryStoreEvictionPolicy("FIFO");

    private final String name;

    /**
     * The constructor is private, so callers choose one of the three constants above.
     */
    private MemoryStoreEvictionPolicy(String name) {
        this.name = name;
    }

    /**
     * 按名字(不分大小写)取策略, 不认识的名字为LRU.
     */
    public static MemoryStoreEvictionPolicy fromString(String name) {
        if (name != null) {
            // Input is trimmed before the case-insensitive match, so " fifo " gives FIFO. Null,
            // empty and unrecognised text all reach the LRU return below.
            if (name.trim().equalsIgnoreCase("LFU")) {
                return LFU;
            }
            if (name.trim().equalsIgnoreCase("FIFO")) {
                return FIFO;
            }
        }
        return LRU;
    }

    public String toString() {
        return name;
    }
}
