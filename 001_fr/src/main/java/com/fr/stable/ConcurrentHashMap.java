/*
 * Thin subclass of java.util.concurrent.ConcurrentHashMap adding only a raw-typed no-argument
 * constructor.
 */
package com.fr.stable;

/**
 * 线程安全的HashMap, 就是java.util.concurrent的ConcurrentHashMap(键和值都不能为null)
 */
public class ConcurrentHashMap extends java.util.concurrent.ConcurrentHashMap {

    public ConcurrentHashMap() {
        super();
    }
}
