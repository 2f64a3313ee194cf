/*
 * Collects the expansion relations met while reading a data analysis result in a per-thread
 * Relation, then links them in one pass. putBEPar records each result cell under the position of
 * its expansion element, with its index, and indexes every such cell by its own position.
 * putLeftPar and putUpPar record parent positions for later lookup. connect must run after all
 * cells are read: it resolves positions through cellMap, sets each element's left parent, up
 * parent and result box, and then drops the thread's Relation.
 */
package com.fr.xml;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.cal.CommonBE;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读数据分析结果时, 扩展关系(格子所属的扩展元素, 扩展元素的左父格和上父格)按线程收集,
 * 读完全部格子后由connect把它们连起来
 */
public class SynchronizedBoxRelation {

    /**
     * Each thread gets its own Relation on first use, and a new one after connect removes the old
     * one.
     */
    private static final ThreadLocal RELATION = new ThreadLocal() {
        protected Object initialValue() {
            return new Relation();
        }
    };

    private static class Relation {
        /**
         * 扩展元素所在格 -> [序号, 格子]的列表
         */
        private final Map sonMap = new HashMap();
        /**
         * Pairs of a parent position and an expansion element, resolved only when connect runs.
         */
        private final List leftList = new ArrayList();
        private final List upList = new ArrayList();
        /**
         * 格子的位置 -> 格子
         */
        private final Map cellMap = new HashMap();
    }

    private SynchronizedBoxRelation() {
    }

    private static Relation get() {
        return (Relation) RELATION.get();
    }

    /**
     * 格子cell是(col, row)处扩展元素的第idx个结果
     */
    public static void putBEPar(int row, int col, int idx, AnalyCellElement cell) {
        Relation r = get();
        // The parameters come in row, column order, while the key is built in column, row order.
        ColumnRow key = ColumnRow.valueOf(col, row);
        List sons = (List) r.sonMap.get(key);
        if (sons == null) {
            sons = new ArrayList();
            r.sonMap.put(key, sons);
        }
        sons.add(new Object[]{Integer.valueOf(idx), cell});
        // Each result cell is also indexed by its own position, so that connect can find it as a
        // parent or as the owner of an expansion element.
        r.cellMap.put(ColumnRow.valueOf(cell.getColumn(), cell.getRow()), cell);
    }

    /**
     * 扩展元素be的左父格在parent
     */
    public static void putLeftPar(ColumnRow parent, CommonBE be) {
        get().leftList.add(new Object[]{parent, be});
    }

    /**
     * 扩展元素be的上父格在parent
     */
    public static void putUpPar(ColumnRow parent, CommonBE be) {
        get().upList.add(new Object[]{parent, be});
    }

    /**
     * 把收集到的关系连起来: 扩展元素的左父格, 上父格和结果格; 然后清空当前线程收集的关系
     */
    public static void connect() {
        Relation r = get();
        // A parent position with no recorded cell sets the parent to null.
        for (int i = 0; i < r.leftList.size(); i++) {
            Object[] pair = (Object[]) r.leftList.get(i);
            ((CommonBE) pair[1]).setLeft((AnalyCellElement) r.cellMap.get(pair[0]));
        }
        for (int i = 0; i < r.upList.size(); i++) {
            Object[] pair = (Object[]) r.upList.get(i);
            ((CommonBE) pair[1]).setUp((AnalyCellElement) r.cellMap.get(pair[0]));
        }
        java.util.Iterator it = r.sonMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            AnalyCellElement owner = (AnalyCellElement) r.cellMap.get(e.getKey());
            // Positions without a recorded cell, or whose cell's box element is not a CommonBE,
            // get no result box.
            if (owner == null || !(owner.getBoxElement() instanceof CommonBE)) {
                continue;
            }
            CommonBE be = (CommonBE) owner.getBoxElement();
            List sons = (List) e.getValue();
            int size = 0;
            // The box length is the largest index plus one; indices 0 and 2 give a length of 3
            // with box[1] left null, and a repeated index keeps the last cell.
            for (int i = 0; i < sons.size(); i++) {
                size = Math.max(size, ((Integer) ((Object[]) sons.get(i))[0]).intValue() + 1);
            }
            AnalyCellElement[] box = new AnalyCellElement[size];
            for (int i = 0; i < sons.size(); i++) {
                Object[] son = (Object[]) sons.get(i);
                box[((Integer) son[0]).intValue()] = (AnalyCellElement) son[1];
            }
            be.setResultBox(box);
        }
        // Removing the Relation ends this read, so the next read on the thread starts empty.
        RELATION.remove();
    }
}
