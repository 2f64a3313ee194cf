/*
 * HashMap that also keeps its keys in a parallel list, giving insertion order and access by index.
 * Each overridden mutator updates keyList together with the map, and putAll goes through put so
 * bulk inserts stay in step. Only keySet reflects the order; the inherited values() and entrySet()
 * follow hash order.
 */
package com.fr.stable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 保留放入顺序, 还能按序号取键和值的Map
 */
public class ListMap extends HashMap {

    /**
     * Keys in order; the sized constructor replaces this list with one of matching capacity.
     */
    private List keyList = new ArrayList();

    public ListMap() {
        super();
    }

    public ListMap(int initialCapacity) {
        super(initialCapacity);
        keyList = new ArrayList(initialCapacity);
    }

    public Object put(Object key, Object value) {
        // Re-putting an existing key replaces its value but keeps its position.
        if (!containsKey(key)) {
            keyList.add(key);
        }
        return super.put(key, value);
    }

    /**
     * 放在指定的位置上; 键已经有了时先去掉原来的
     */
    public Object put(int index, Object key, Object value) {
        if (containsKey(key)) {
            keyList.remove(key);
        }
        // The index is clamped to [0, size]: -3 inserts first, and 99 with two keys appends at
        // position 2.
        keyList.add(Math.min(Math.max(index, 0), keyList.size()), key);
        return super.put(key, value);
    }

    public void putAll(Map m) {
        Iterator it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            put(e.getKey(), e.getValue());
        }
    }

    public Object remove(Object key) {
        keyList.remove(key);
        return super.remove(key);
    }

    public void clear() {
        keyList.clear();
        super.clear();
    }

    /**
     * 键的序号, 没有时为-1
     */
    public int indexOf(Object key) {
        return keyList.indexOf(key);
    }

    public Object getKeyByIndex(int index) {
        return keyList.get(index);
    }

    public Object getByIndex(int index) {
        return get(keyList.get(index));
    }

    /**
     * 按放入顺序的键
     */
    public Set keySet() {
        // A fresh copy: removing from it does not touch the map.
        return new LinkedHashSet(keyList);
    }

    public Object clone() {
        ListMap cloned = (ListMap) super.clone();
        // The clone gets its own key list, so reordering one map leaves the other unchanged.
        cloned.keyList = new ArrayList(keyList);
        return cloned;
    }
}
