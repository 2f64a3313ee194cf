/*
 * Hands the frozen column and row from the thread that read it to the code that reads the rest of
 * the template, for one read only.
 */
package com.fr.xml;

import com.fr.stable.ColumnRow;

/**
 * 读模板时, 网页属性中读到的填报冻结行列, 按线程保存, 由读完模板的代码取走
 */
public class SynchronizedFrozenColumnRow {

    private static final ThreadLocal FROZEN = new ThreadLocal();

    private SynchronizedFrozenColumnRow() {
    }

    public static void putSynchronizedFrozenColumnRow(ColumnRow columnRow) {
        FROZEN.set(columnRow);
    }

    /**
     * 取走当前线程读到的冻结行列, 没有时为null
     */
    public static ColumnRow getSynchronizedFrozenColumnRow() {
        ColumnRow cr = (ColumnRow) FROZEN.get();
        // Removed on read, so a second call returns null until a new value is put.
        FROZEN.remove();
        return cr;
    }
}
