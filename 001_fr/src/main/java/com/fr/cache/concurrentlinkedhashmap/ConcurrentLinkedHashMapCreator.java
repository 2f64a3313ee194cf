/*
 * Builds a ConcurrentLinkedHashMap bounded by the given maximum weighted capacity.
 */
package com.fr.cache.concurrentlinkedhashmap;

public class ConcurrentLinkedHashMapCreator {
    public static <K, V> ConcurrentLinkedHashMap<K, V> create(int capacity) {
        return new ConcurrentLinkedHashMap.Builder<K, V>().maximumWeightedCapacity(capacity).build();
    }
}
