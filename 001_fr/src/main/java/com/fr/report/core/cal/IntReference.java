/*
 * A mutable int holder, starting at 0, that a callback can update and its caller can read back.
 */
package com.fr.report.core.cal;

import java.io.Serializable;

/**
 * 可在内部类中改的整数.
 */
public class IntReference implements Serializable {
    private int i;

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }
}
