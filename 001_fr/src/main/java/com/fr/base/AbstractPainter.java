/*
 * Shallow clone through Object.clone, so the copy and the original share field values.
 */
package com.fr.base;

/**
 * Painter的基类: 克隆为浅克隆.
 */
public abstract class AbstractPainter implements Painter {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
