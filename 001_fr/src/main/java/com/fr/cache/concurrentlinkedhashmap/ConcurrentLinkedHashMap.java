/*
 * Provides a size-bounded ConcurrentMap whose operations all lock one monitor and delegate to an
 * access-ordered LinkedHashMap. Once a put pushes the size past the capacity, the least recently
 * accessed entry is removed. Reads through get also count as access and move the entry to the most
 * recent end. The Builder is the only way to create an instance, and its default capacity is
 * effectively unbounded.
 */
package com.fr.cache.concurrentlinkedhashmap;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

/**
 * 有容量上限的线程安全的Map: 超过上限时丢掉最久没有访问的项. 每项的权重为1.
 */
public class ConcurrentLinkedHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {
    /**
     * The bound on entry count; because every entry weighs 1, this is simply a size limit.
     */
    private final long capacity;
    private final LinkedHashMap<K, V> map;

    private ConcurrentLinkedHashMap(long capacity) {
        this.capacity = capacity;
        // The third argument true orders entries by access, not insertion, which makes the eldest
        // entry the least recently used one. removeEldestEntry runs after each insertion. For
        // example, with capacity 2, putting a, b, then get(a), then c evicts b. With capacity 0,
        // every put is removed at once.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > ConcurrentLinkedHashMap.this.capacity;
            }
        };
    }

    public long capacity() {
        return capacity;
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized V get(Object key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    public synchronized V remove(Object key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized V putIfAbsent(K key, V value) {
        // The get also counts as access and refreshes the key's recency. A key mapped to a null
        // value counts as absent and gets overwritten.
        V old = map.get(key);
        if (old == null) {
            map.put(key, value);
        }
        return old;
    }

    public synchronized boolean remove(Object key, Object value) {
        // containsKey is checked first so that a key stored with a null value can match a null
        // argument.
        if (map.containsKey(key) && java.util.Objects.equals(map.get(key), value)) {
            map.remove(key);
            return true;
        }
        return false;
    }

    public synchronized boolean replace(K key, V oldValue, V newValue) {
        if (map.containsKey(key) && java.util.Objects.equals(map.get(key), oldValue)) {
            map.put(key, newValue);
            return true;
        }
        return false;
    }

    public synchronized V replace(K key, V value) {
        // Only existing keys are replaced. For a missing key the map is unchanged and null is
        // returned.
        return map.containsKey(key) ? map.put(key, value) : null;
    }

    /**
     * 当前各项的快照.
     */
    public synchronized Set<Map.Entry<K, V>> entrySet() {
        // The entries are copied while the lock is held. Changes to the returned set do not reach
        // this map, and later map changes do not show in the set.
        return new LinkedHashMap<K, V>(map).entrySet();
    }

    /**
     * 生成ConcurrentLinkedHashMap.
     */
    public static final class Builder<K, V> {
        /**
         * Long.MAX_VALUE means the int size never exceeds it, so nothing is evicted unless a
         * capacity is set.
         */
        private long capacity = Long.MAX_VALUE;

        public Builder<K, V> maximumWeightedCapacity(long capacity) {
            // Zero is accepted and gives a map that keeps nothing. Only negative values are
            // rejected.
            if (capacity < 0) {
                throw new IllegalArgumentException();
            }
            this.capacity = capacity;
            return this;
        }

        public ConcurrentLinkedHashMap<K, V> build() {
            return new ConcurrentLinkedHashMap<K, V>(capacity);
        }
    }
}
