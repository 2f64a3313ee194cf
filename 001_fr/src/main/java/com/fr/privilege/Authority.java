/*
 * A named permission whose equality and hash code depend on the name alone. Two instances with the
 * same name are therefore interchangeable as keys in sets and maps.
 */
package com.fr.privilege;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;

/**
 * 一个权限(角色), 只有名字; 名字相同即为同一个权限.
 */
public class Authority implements Serializable {

    private String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof Authority && ComparatorUtils.equals(((Authority) obj).name, this.name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return name;
    }
}
