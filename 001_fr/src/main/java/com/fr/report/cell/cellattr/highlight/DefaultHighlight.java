/*
 * Extends AbstractHighlight with an ordered list of HighlightAction objects. action applies every
 * action in insertion order to the same cell, so a later action overrides what an earlier one set
 * on the same attribute. analyzeCorrelative, clone, readXML and writeXML each handle the
 * superclass part and then walk the same list. In XML each action sits inside its own
 * HighlightAction tag carrying its class name and is read back through
 * ReportXMLUtils.readHighlightAction.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.ComparatorUtils;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认高亮设置
 * <br/>
 */
public class DefaultHighlight extends AbstractHighlight {

    /**
     * Raw list that holds HighlightAction elements only; getHighlightAction casts on every read.
     */
    private List highlightActionList = new ArrayList();

	public DefaultHighlight() {
	}

    public void addHighlightAction(HighlightAction action) {
        highlightActionList.add(action);
    }

    public int actionCount() {
        return highlightActionList.size();
    }

    public HighlightAction getHighlightAction(int index) {
        return (HighlightAction) highlightActionList.get(index);
    }

    public void removeActions() {
        highlightActionList.clear();
    }
    /*
     * 把条件和动作结合起来
     */
	public void action(CellElement currentCellElement, Calculator calculator) {
        // An empty list simply runs no action, so no emptiness check is needed.
        int size = highlightActionList.size();
        for (int i = 0; i < size; i++) {
            getHighlightAction(i).action(currentCellElement, calculator);
        }
	}

	public void analyzeCorrelative(CalculatorProvider cal, ExTool exTool, ColumnRow currentCr) {
        // The superclass part is analysed first, then each action for the same cell position.
        super.analyzeCorrelative(cal, exTool, currentCr);

        int len = highlightActionList.size();
        for (int i = 0; i < len; i++) {
            getHighlightAction(i).analyzeCorrelative(cal, exTool, currentCr);
        }
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy gets a new list of cloned actions, so neither highlight shares action objects
		// with the other.
		DefaultHighlight newDefaultHighlight = (DefaultHighlight)super.clone();
        List actionLst = new ArrayList();
        for (int i = 0, size = actionCount(); i < size; i++) {
            actionLst.add(getHighlightAction(i).clone());
        }
		newDefaultHighlight.highlightActionList = actionLst;
		return newDefaultHighlight;
	}
	
	 /**
     * 读取XML
     *
     * @param reader xml读取器
     * @see com.fr.stable.xml.XMLable#readXML(com.fr.stable.xml.XMLableReader)
     */
    public void readXML(XMLableReader reader) {
        // The superclass reads its own nodes from the same reader first; only a HighlightAction
        // child adds an action, and a null result from ReportXMLUtils is dropped.
        super.readXML(reader);

        if (reader.isChildNode()) {
            if ("HighlightAction".equals(reader.getTagName())) {
                HighlightAction action = ReportXMLUtils.readHighlightAction(reader);
                if (action != null) {
                    this.addHighlightAction(action);
                }
            }
        }
    }

    /**
     * 输出XML 
     *
     * @param writer XMl输出器
     * @see com.fr.stable.xml.XMLable#writeXML(com.fr.stable.xml.XMLPrintWriter)
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0, size = actionCount(); i < size; i++) {
            HighlightAction action = getHighlightAction(i);
            // The class attribute carries the concrete action class name and is written before the
            // action's own content.
            writer.startTAG("HighlightAction").attr("class", action.getClass().getName());
            action.writeXML(writer);
            writer.end();
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof DefaultHighlight && super.equals(obj) &&
                ComparatorUtils.equals(highlightActionList, ((DefaultHighlight) obj).highlightActionList);
    }
}
