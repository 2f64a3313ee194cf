/*
 * Cache with a bounded strong part and a separate weak part, each guarded by locking its own map.
 * The strong part is an access-ordered LinkedHashMap that drops its least recently used entry once
 * it holds more than k values. The weak part keeps a value only while something else still
 * references it.
 */
package com.fr.bi.cube.engine.base;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最多保存k个值的缓存，超过时去掉最久没用的值.
 * <p>
 * 另有一个弱引用的部分，内存不够时由垃圾回收去掉.
 *
 * @param <K> 键
 * @param <V> 值
 */
public class LRUWithKHashMap<K, V> {

    private final int k;

    private final LinkedHashMap<K, V> map;

    private final Map<K, WeakReference<V>> weakMap = new HashMap<K, WeakReference<V>>();

    /**
     * @param k 最多保存的值的个数
     */
    public LRUWithKHashMap(int k) {
        // A k below 1 is raised to 1, so the newest value is always kept.
        this.k = Math.max(k, 1);
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // This runs after each insert. Example with k = 2: put A, put B, get A, put C
                // evicts B, the least recently used entry.
                return size() > LRUWithKHashMap.this.k;
            }
        };
    }

    /**
     * 取缓存的值，没有时用creater创建并放入缓存
     *
     * @param key     键
     * @param creater 创建新值
     * @return 值
     */
    public V get(K key, ValueCreater<V> creater) {
        synchronized (map) {
            V value = map.get(key);
            if (value != null) {
                return value;
            }
        }
        // The creator runs outside the lock, so two callers may build a value for the same key;
        // the second locked check returns whichever value was stored first. A null result is
        // returned but not cached.
        V value = creater.createNewObject();
        if (value != null) {
            synchronized (map) {
                V old = map.get(key);
                if (old != null) {
                    return old;
                }
                map.put(key, value);
            }
        }
        return value;
    }

    public V get(K key) {
        synchronized (map) {
            return map.get(key);
        }
    }

    public void put(K key, V value) {
        synchronized (map) {
            map.put(key, value);
        }
    }

    /**
     * 放到弱引用的部分
     */
    public void putWeakValue(K key, V value) {
        synchronized (weakMap) {
            weakMap.put(key, new WeakReference<V>(value));
        }
    }

    public V getWeakHashMapValue(K key) {
        synchronized (weakMap) {
            WeakReference<V> ref = weakMap.get(key);
            if (ref == null) {
                return null;
            }
            V value = ref.get();
            // A collected value leaves an empty reference, which is removed here so dead entries
            // do not pile up.
            if (value == null) {
                weakMap.remove(key);
            }
            return value;
        }
    }

    public int size() {
        synchronized (map) {
            return map.size();
        }
    }

    /**
     * 清空缓存，释放需要释放的值
     */
    public void release() {
        synchronized (map) {
            for (Iterator<V> it = map.values().iterator(); it.hasNext(); ) {
                V value = it.next();
                // Only values in the strong part are released; weak values are just dropped.
                if (value instanceof NeedRelease) {
                    ((NeedRelease) value).release();
                }
            }
            map.clear();
        }
        synchronized (weakMap) {
            weakMap.clear();
        }
    }
}
