/*
 * Keeps an ordered array of Highlight settings for one cell and runs them in two passes. execute
 * first evaluates every highlight's eval against the cell and only then applies the actions of
 * those that passed, in array order. A null array stands for an empty group; size reports 0 for
 * it, so the loops in execute, analyzeCorrelative and writeXML do nothing. readXML turns an empty
 * HighlightList back into null, and clone deep-copies the array and each highlight.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件高亮组,管理若干个高亮设置
 */
public class HighlightGroup implements XMLable {
    /**
     * Null means no highlights; the array passed to the constructor is kept as given, not copied.
     */
    private Highlight[] highlight_array = null;

    public HighlightGroup() {
    }

    public HighlightGroup(Highlight[] array) {
        this.highlight_array = array;
    }

    public int size() {
        return highlight_array == null ? 0 : highlight_array.length;
    }

    public Highlight getHighlight(int index) {
        // No bounds or null check here, so callers keep the index below size().
        return highlight_array[index];
    }

    /**
     * 先计算所有成立的高亮条件,再依次执行它们的动作,后执行的动作覆盖先执行的.
     *
     * @param ce   克隆的当前单元格
     * @param calculator 计算器
     */
    public void execute(CellElement ce, Calculator calculator) {
        // All passing indices are collected before any action runs, so every condition sees the
        // cell as it was before this group changed it. For example, with three highlights where 0
        // and 2 pass, the list is [0, 2]; action 0 runs and then action 2, whose changes win.
        IntList passed_list = new IntList();

        for (int ii = 0; ii < this.size(); ii++) {

            if (this.getHighlight(ii).eval(ce, calculator)) {
                passed_list.add(ii);
            }
        }
        for (int ii = 0; ii < passed_list.size(); ii++) {

            this.getHighlight(passed_list.get(ii)).action(ce, calculator);
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        for (int i = 0; i < size(); i++) {
            getHighlight(i).analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        HighlightGroup newHighlightGroup = (HighlightGroup) super.clone();
        if (highlight_array != null) {
            newHighlightGroup.highlight_array = new Highlight[highlight_array.length];
            for (int i = 0; i < newHighlightGroup.highlight_array.length; i++) {
                newHighlightGroup.highlight_array[i] = (Highlight) this.getHighlight(i).clone();
            }
        }

        return newHighlightGroup;
    }

    public void writeXML(XMLPrintWriter writer) {
        // An empty group writes no HighlightList tag at all.
        if (this.size() == 0) {
            return;
        }
        writer.startTAG("HighlightList");
        for (int i = 0, size = this.size(); i < size; i++) {
            Highlight highlight = this.getHighlight(i);
            GeneralXMLTools.writeXMLable(writer, highlight, "Highlight");
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // Parsing starts at the attribute stage of the HighlightList node; the anonymous XMLObject
        // collects each Highlight child and skips any that ReportXMLUtils returns as null.
        if (reader.isAttr()) {
            final List list = new ArrayList();
            reader.readXMLObject(new XMLObject(list) {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode()) {
                        if (reader.getTagName().equals("Highlight")) {
                            Highlight hl = ReportXMLUtils.readHighlight(reader);
                            if (hl != null) {
                                ((List) this.getObject()).add(hl);
                            }
                        }
                    }
                }
            });
            // An empty result is stored as null so size() and writeXML treat it as no highlights.
            if (list.size() == 0) {
                this.highlight_array = null;
            } else {
                this.highlight_array = (Highlight[]) list.toArray(new Highlight[list.size()]);
            }
        }
    }

    public boolean equals(Object o) {
        return (o instanceof HighlightGroup) && ComparatorUtils.equals(highlight_array, ((HighlightGroup) o).highlight_array);
    }
}
