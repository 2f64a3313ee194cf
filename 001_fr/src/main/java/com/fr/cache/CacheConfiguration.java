/*
 * Holds the settings for one cache: how many entries it keeps in memory, which entry it drops when
 * full, and two expiry times. Each field has a plain getter and setter. A policy can be set either
 * as a MemoryStoreEvictionPolicy constant or by its name.
 */
package com.fr.cache;

/**
 * 一个缓存的设置: 内存中最多放几项, 满时丢掉哪一项, 空闲多久和存在多久后过期(秒, 0为不过期).
 */
public class CacheConfiguration {
    /**
     * Default capacity when no setter is called.
     */
    private int maxElementsInMemory = 10000;
    /**
     * LRU is also the fallback that both policy setters use.
     */
    private MemoryStoreEvictionPolicy memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.LRU;
    private long timeToIdleSeconds;
    private long timeToLiveSeconds;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public MemoryStoreEvictionPolicy getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public void setMemoryStoreEvictionPolicy(MemoryStoreEvictionPolicy policy) {
        // Passing null restores the LRU default rather than storing null, so the getter never
        // returns null.
        this.memoryStoreEvictionPolicy = policy == null ? MemoryStoreEvictionPolicy.LRU : policy;
    }

    /**
     * 按名字设置策略, 如 "LFU".
     */
    public void setMemoryStoreEvictionPolicy(String policy) {
        // Unknown, blank or null names also resolve to LRU through fromString, so this setter
        // never fails.
        this.memoryStoreEvictionPolicy = MemoryStoreEvictionPolicy.fromString(policy);
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }
}
