/*
 * Wraps a name string, and toString returns that name unchanged so it prints as the bare name.
 */
package com.fr.json;

/**
 * 写进JSON中的js变量名, 输出时不加引号
 */
public class JSONVariable {

    private String name;

    public JSONVariable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
