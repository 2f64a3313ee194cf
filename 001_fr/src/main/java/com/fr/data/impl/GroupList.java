/*
 * Keeps the values and row numbers of one group in two parallel lists, so index i of both lists
 * refers to the same added row. The result slot stays null until setResult.
 */
package com.fr.data.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组统计中一组的值: 组中各行的值和行号, 以及统计的结果.
 */
public class GroupList {
    private List values = new ArrayList();
    private List rows = new ArrayList();
    private Object result;

    public void add(Object value, int row) {
        values.add(value);
        rows.add(new Integer(row));
    }

    public int size() {
        return values.size();
    }

    public Object getValue(int i) {
        return values.get(i);
    }

    public int getRow(int i) {
        return ((Integer) rows.get(i)).intValue();
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
