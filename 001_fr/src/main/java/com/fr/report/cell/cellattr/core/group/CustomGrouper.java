/*
 * Splits rows into groups using an ordered list of ConditionGroups, then deals with the rows that
 * no condition matched. Each condition is evaluated with evalTableData over candidate rows. With
 * force, rows claimed by an earlier group are removed first, so a row lands in at most one
 * condition group. Leftover rows are merged into one group labelled odisplay, dropped, or grouped
 * by value through a default FunctionGrouper. Groups come out in condition order, followed by any
 * leftover groups.
 */
package com.fr.report.cell.cellattr.core.group;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 自定义分组: 按条件分成若干组. 不满足任何条件的行(其它): 0 合成一组显示为 odisplay,
 * 1 丢掉, 2 按值各自分组. force 为 true 时, 一行只归入第一个满足条件的组.
 */
public class CustomGrouper extends RecordGrouper {
    /**
     * setOther does not validate. In group, any value other than OTHER_MERGE or OTHER_KEEP leaves
     * the leftover rows out, just as OTHER_DISCARD does.
     */
    public static final int OTHER_MERGE = 0;
    public static final int OTHER_DISCARD = 1;
    public static final int OTHER_KEEP = 2;

    /**
     * Kept non-null by setConditionGroups; readXML resets it to empty when attributes arrive.
     */
    private ConditionGroup[] conditionGroups = new ConditionGroup[0];
    private boolean force = false;
    private int other = OTHER_MERGE;
    private String odisplay;

    public ConditionGroup[] getConditionGroups() {
        return conditionGroups;
    }

    public void setConditionGroups(ConditionGroup[] conditionGroups) {
        this.conditionGroups = conditionGroups == null ? new ConditionGroup[0] : conditionGroups;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public int getOther() {
        return other;
    }

    public void setOther(int other) {
        this.other = other;
    }

    public String getOdisplay() {
        return odisplay;
    }

    public void setOdisplay(String odisplay) {
        this.odisplay = odisplay;
    }

    public Iterator group(DataModel dataModel, int columnIndex, int[] rows, Calculator calculator) {
        List groups = new ArrayList();
        // Collects every row that any condition matched, with or without force, so the leftover
        // rows are the ones no condition matched.
        Set used = new HashSet();
        for (int i = 0; i < conditionGroups.length; i++) {
            int[] candidates = rows;
            // For rows {1,2,3}, suppose A matches {1,2} and B would match {2,3}. With force, B
            // sees only {3} and its group is {3}. Without force, B's group is {2,3}, so row 2 is
            // in both groups.
            if (force) {
                IntList left = new IntList();
                for (int k = 0; k < rows.length; k++) {
                    if (!used.contains(Integer.valueOf(rows[k]))) {
                        left.add(rows[k]);
                    }
                }
                candidates = left.toArray();
            }
            Condition condition = conditionGroups[i].getCondition();
            // A group without a condition matches nothing, and a null result from evaluation is
            // treated as empty.
            int[] matched = condition == null ? new int[0] : condition.evalTableData(dataModel, candidates, columnIndex, calculator);
            if (matched == null) {
                matched = new int[0];
            }
            for (int k = 0; k < matched.length; k++) {
                used.add(Integer.valueOf(matched[k]));
            }
            // A condition that matches no rows yields no group, not an empty one.
            if (matched.length > 0) {
                groups.add(new Group(conditionGroups[i].getDisplay(), matched));
            }
        }
        IntList others = new IntList();
        for (int k = 0; k < rows.length; k++) {
            if (!used.contains(Integer.valueOf(rows[k]))) {
                others.add(rows[k]);
            }
        }
        // In the example above, with rows {1,2,3,4}, only row 4 is left over and handled by the
        // other policy.
        if (others.size() > 0) {
            if (other == OTHER_MERGE) {
                groups.add(new Group(odisplay, others.toArray()));
            } else if (other == OTHER_KEEP) {
                // Uses a new FunctionGrouper in its default mode, which groups equal values in
                // order of first appearance.
                FunctionGrouper grouper = new FunctionGrouper();
                Iterator it = grouper.group(dataModel, columnIndex, others.toArray(), calculator);
                while (it.hasNext()) {
                    groups.add(it.next());
                }
            }
        }
        return groups.iterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            force = reader.getAttrAsBoolean("force", false);
            other = reader.getAttrAsInt("other", OTHER_MERGE);
            odisplay = reader.getAttrAsString("odisplay", null);
            // The attribute event starts a fresh read, so the ConditionGroup children that follow
            // replace any earlier groups instead of adding to them. This relies on attributes
            // arriving before the children.
            conditionGroups = new ConditionGroup[0];
        } else if (reader.isChildNode() && "ConditionGroup".equals(reader.getTagName())) {
            ConditionGroup group = new ConditionGroup();
            reader.readXMLObject(group);
            // Grows the array by one per child, keeping document order, which is also the order of
            // evaluation.
            ConditionGroup[] array = new ConditionGroup[conditionGroups.length + 1];
            System.arraycopy(conditionGroups, 0, array, 0, conditionGroups.length);
            array[conditionGroups.length] = group;
            conditionGroups = array;
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes attributes onto the element the caller has already opened (DSColumn opens the RG
        // element), then the condition groups as its children.
        writer.attr("force", force).attr("other", other);
        if (odisplay != null) {
            writer.attr("odisplay", odisplay);
        }
        for (int i = 0; i < conditionGroups.length; i++) {
            conditionGroups[i].writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CustomGrouper cloned = (CustomGrouper) super.clone();
        cloned.conditionGroups = new ConditionGroup[conditionGroups.length];
        for (int i = 0; i < conditionGroups.length; i++) {
            // Each group is cloned, so the copy's conditions do not change with the original's.
            cloned.conditionGroups[i] = (ConditionGroup) conditionGroups[i].clone();
        }
        return cloned;
    }

    public boolean equals(Object o) {
        return o instanceof CustomGrouper && Arrays.equals(conditionGroups, ((CustomGrouper) o).conditionGroups)
                && force == ((CustomGrouper) o).force && other == ((CustomGrouper) o).other
                && ComparatorUtils.equals(odisplay, ((CustomGrouper) o).odisplay);
    }
}
