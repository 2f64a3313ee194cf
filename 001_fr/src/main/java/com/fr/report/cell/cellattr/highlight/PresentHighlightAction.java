/*
 * Highlight action that assigns its Present to the cell, but only for cells that are
 * DynamicAttrElem instances. Other cell types get a logged, localized error and no change. clone
 * deep-copies the present. In XML the present sits inside a Present tag and is read back through
 * ReportXMLUtils.readPresent.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.FRContext;
import com.fr.base.present.Present;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DynamicAttrElem;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

/**
 * 表示高亮满足的条件产生表现样式， 用于表格导出展示
 * <br/>
 */
public class PresentHighlightAction extends AbstractHighlightAction {

    private Present present;

    public PresentHighlightAction() {

    }

    public PresentHighlightAction(Present present) {
        this.present = present;
    }

    public Present getPresent() {
        return this.present;
    }

    public void setPresent(Present present) {
        this.present = present;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        
        // A null cell or a null present ends the action without any message.
        if (currentCellElement == null || this.present == null) {
        	
            return;
        }
        if (!(currentCellElement instanceof DynamicAttrElem)) {
        	
            // The error is logged rather than thrown, so the cell is left unchanged and no
            // exception reaches the caller.
            FRContext.getLogger().error(Inter.getLocText("current_not_support"));
            return;
        }
        DynamicAttrElem el = (DynamicAttrElem) currentCellElement;
        // The action's own Present object is set on the cell, not a copy.
        el.setPresent(this.present);
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        // Dependencies are analysed only when a present is set.
        if (present != null) {
            present.analyzeCorrelative(calculator, exTool, currentCr);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        PresentHighlightAction cloned = (PresentHighlightAction) super.clone();
        if (this.present != null) {
            cloned.present = (Present) this.present.clone();
        }
        return cloned;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tmpName = reader.getTagName();
            if ("Present".equals(tmpName)) {
                // setPresent takes whatever readPresent returns, null included.
                this.setPresent(ReportXMLUtils.readPresent(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Without a present no tag is written, so reading such XML leaves present null.
        if (this.present == null) {
            return;
        }
        GeneralXMLTools.writeXMLable(writer, present, "Present");
    }

    public boolean equals(Object o) {
        return o instanceof PresentHighlightAction && super.equals(o) &&
                ComparatorUtils.equals(this.present, ((PresentHighlightAction) o).present);
    }
}
