/*
 * Highlight action that puts a copy of its NameJavaScriptGroup on the cell as the cell's hyperlink
 * group. The group is cloned on every action call and again when the action itself is cloned.
 * analyzeCorrelative, readXML and writeXML forward to the group only when one is set.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 将单元格设置为超级链接
 * <br/>
 */
public class HyperlinkHighlightAction extends AbstractHighlightAction {

    /**
     * While null, action, analyzeCorrelative and writeXML do nothing.
     */
    private NameJavaScriptGroup jsGroup;

    public HyperlinkHighlightAction() {

    }

    public HyperlinkHighlightAction(NameJavaScriptGroup jsGroup) {
        this.jsGroup = jsGroup;
    }

    public void setHyperlink(NameJavaScriptGroup jsGroup) {
        this.jsGroup = jsGroup;
    }

    public NameJavaScriptGroup getHperlink() {
        return this.jsGroup;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null || jsGroup == null) {
            return;
        }
        try {
            // Each cell receives its own clone, so later changes to one cell's hyperlinks do not
            // reach this action's group or other cells. If cloning fails the error is logged and
            // the cell's hyperlinks stay unchanged.
            currentCellElement.setNameHyperlinkGroup((NameJavaScriptGroup) jsGroup.clone());
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (jsGroup != null) {
            jsGroup.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        HyperlinkHighlightAction cloned = (HyperlinkHighlightAction) super.clone();
        if (jsGroup != null) {
            cloned.jsGroup = (NameJavaScriptGroup) jsGroup.clone();
        }
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            // A NameJavaScriptGroup child is read into a new group that replaces any current one.
            if ("NameJavaScriptGroup".equals(tmpName)) {
                NameJavaScriptGroup g = new NameJavaScriptGroup();
                reader.readXMLObject(g);
                this.setHyperlink(g);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // With no group nothing is written, and reading such XML leaves jsGroup null.
        if (this.jsGroup != null) {
            this.jsGroup.writeXML(writer);
        }
    }

    public boolean equals(Object o) {
        return o instanceof HyperlinkHighlightAction && super.equals(o) &&
                ComparatorUtils.equals(jsGroup, ((HyperlinkHighlightAction) o).jsGroup);
    }
}
