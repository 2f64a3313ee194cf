/*
 * Holder for shared constants; INIT_NULL is a unique sentinel compared by identity.
 */
package com.fr.stable;

/**
 * 共用的常量
 */
public class Constants {

    /**
     * 还没有设置过的值, 和null区分开
     */
    public static final Object INIT_NULL = new Object() {
        public String toString() {
            return "INIT_NULL";
        }
    };

    private Constants() {
    }
}
