/*
 * Groups rows by their value in one column, in one of three modes. List mode makes one group per
 * row. Continuum mode starts a new group whenever a value differs from the first value of the
 * current run. Grouping mode collects the rows of each distinct value in a ListMap keyed by the
 * value, so groups follow the order of first appearance. In every mode the rows inside a group
 * keep their input order, so sorting beforehand shapes the result.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 按值分组: 0 普通分组(相同的值一组, 按首次出现的顺序), 1 列表(每行一组), 2 相邻连续分组(相邻且相同的值一组).
 */
public class FunctionGrouper extends RecordGrouper {
    public static final int GROUPING_MODE = 0;
    public static final int LIST_MODE = 1;
    public static final int CONTINUUM_MODE = 2;

    /**
     * Any value other than LIST_MODE or CONTINUUM_MODE takes the grouping-mode branch.
     */
    private int divideMode = GROUPING_MODE;
    private boolean custom = false;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public Iterator group(DataModel dataModel, int columnIndex, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        if (divideMode == LIST_MODE) {
            for (int i = 0; i < rows.length; i++) {
                groups.add(new Group(valueAt(dataModel, rows[i], columnIndex), new int[]{rows[i]}));
            }
        } else if (divideMode == CONTINUUM_MODE) {
            int start = 0;
            // The loop runs up to rows.length inclusive so the last run is flushed when i reaches
            // rows.length. An empty rows array yields no groups. For values A,A,B,A the groups are
            // A[r0,r1], B[r2], A[r3].
            for (int i = 1; i <= rows.length; i++) {
                // The i == rows.length test comes first, so rows[i] is never read past the end.
                if (i == rows.length || !ComparatorUtils.equals(valueAt(dataModel, rows[i], columnIndex), valueAt(dataModel, rows[start], columnIndex))) {
                    int[] array = new int[i - start];
                    System.arraycopy(rows, start, array, 0, array.length);
                    groups.add(new Group(valueAt(dataModel, rows[start], columnIndex), array));
                    start = i;
                }
            }
        } else {
            // Rows with equal values share one list, and groups follow insertion order. For values
            // A,B,A the groups are A[r0,r2] and B[r1].
            ListMap map = new ListMap();
            for (int i = 0; i < rows.length; i++) {
                Object value = valueAt(dataModel, rows[i], columnIndex);
                IntList list = (IntList) map.get(value);
                if (list == null) {
                    list = new IntList();
                    map.put(value, list);
                }
                list.add(rows[i]);
            }
            for (int i = 0; i < map.size(); i++) {
                groups.add(new Group(map.getKeyByIndex(i), ((IntList) map.getByIndex(i)).toArray()));
            }
        }
        return groups.iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // divideMode is always written, and custom only when true, matching the reader's defaults.
        writer.attr("divideMode", divideMode);
        if (custom) {
            writer.attr("custom", true);
        }
    }

    public boolean equals(Object o) {
        // Equal when both the mode and the custom flag match.
        return o instanceof FunctionGrouper && ((FunctionGrouper) o).divideMode == divideMode
                && ((FunctionGrouper) o).custom == custom;
    }
}
