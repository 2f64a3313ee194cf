/*
 * Interns arrays of classes: getInstance returns one shared instance per distinct array content. A
 * static cache, guarded by synchronising getInstance, maps a content-compared Key wrapper to that
 * instance. Entries are never removed from the cache.
 */
package com.fr.data.dao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 一组类, 作为关系对象中各值的键. 相同的类数组得到同一个实例.
 */
public class ClassArrayKey {
    private static final Map CACHE = new HashMap();

    private Class[] classes;

    private ClassArrayKey(Class[] classes) {
        this.classes = classes;
    }

    public static synchronized ClassArrayKey getInstance(Class[] classes) {
        Key key = new Key(classes);
        ClassArrayKey instance = (ClassArrayKey) CACHE.get(key);
        if (instance == null) {
            // The caller's array is used only for the lookup. A copy is stored so that later
            // changes by the caller cannot alter a cached key, and getClasses hands out copies for
            // the same reason.
            instance = new ClassArrayKey(classes.clone());
            CACHE.put(new Key(instance.classes), instance);
        }
        return instance;
    }

    public Class[] getClasses() {
        return classes.clone();
    }

    public int size() {
        return classes.length;
    }

    public Class getClass(int i) {
        return classes[i];
    }

    /**
     * 类在数组中的位置, 没有时为-1.
     */
    public int indexOf(Class cls) {
        for (int i = 0; i < classes.length; i++) {
            // Matches by identity, and the first occurrence wins.
            if (classes[i] == cls) {
                return i;
            }
        }
        return -1;
    }

    public boolean equals(Object obj) {
        return obj instanceof ClassArrayKey && Arrays.equals(classes, ((ClassArrayKey) obj).classes);
    }

    public int hashCode() {
        return Arrays.hashCode(classes);
    }

    /**
     * Wraps an array so the map compares contents, since arrays themselves use identity equality.
     */
    private static class Key {
        private Class[] classes;

        Key(Class[] classes) {
            this.classes = classes;
        }

        public boolean equals(Object obj) {
            return obj instanceof Key && Arrays.equals(classes, ((Key) obj).classes);
        }

        public int hashCode() {
            return Arrays.hashCode(classes);
        }
    }
}
