/*
 * Highlight action that replaces a cell's value, either with a fixed object or with the result of
 * a formula evaluated against the cell's current value. getActionResult computes the new value and
 * action stores it on the cell. analyzeCorrelative records the formula's references for the cell
 * position. The value goes to and from XML through GeneralXMLTools object reading and writing
 * under an O tag.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.CellElement;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.script.Calculator;
import com.fr.script.CurrentValueNameSpace;
import com.fr.stable.ColumnRow;
import com.fr.stable.FormulaProvider;
import com.fr.stable.Primitive;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ExTool;
import com.fr.stable.script.NameSpace;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;

/**
 * 单元格内容的修改动作
 * <br/>
 */
public class ValueHighlightAction extends AbstractHighlightAction {
    /**
     * Either a plain value used as is or a Formula evaluated anew for each cell.
     */
    private Object obj;

    public ValueHighlightAction() {
    }

    public ValueHighlightAction(Object obj) {
        this.obj = obj;
    }

    public Object getValue() {
        return this.obj;
    }

    public void setValue(Object obj) {
        this.obj = obj;
    }

    public Object getActionResult(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null) {
            // Primitive.NULL, not Java null, marks a missing cell.
            return Primitive.NULL;
        }
        Object object = this.obj;
        if (obj instanceof Formula) {
            Object cellValue = currentCellElement.getValue();
            // When the cell holds a formula, its current-value result is used instead, so the
            // highlight formula works with a plain value.
            if(cellValue instanceof Formula){
                cellValue = ((Formula)cellValue).getResultForCurrentValue();
            }
            NameSpace ns = new CurrentValueNameSpace(cellValue);
            // The namespace exposes cellValue to the formula while it runs and is removed
            // afterwards, so it does not carry over to later evaluations on the same calculator.
            calculator.pushNameSpace(ns);
            Formula objFormula = (Formula) obj;
            Object result = ScriptUtils.executeNormalFormula(calculator, objFormula);
    		// If the formula is to be kept in the result or on write and analysis, a ResultFormula
    		// wraps it. The wrapper holds the content rewritten for the calculator's ColumnRow
    		// attribute, the computed result and the original cell value. Otherwise the bare
    		// result becomes the new value.
    		if(objFormula.isReserveInResult() || objFormula.isReserveOnWriteOrAnaly()){
    			ResultFormula rf = new ResultFormula(objFormula);
                rf.setTransferContent(calculator.exStatement((ColumnRow) calculator.getAttribute(ColumnRow.class), objFormula.getContent()));
    			rf.setResult(result);
    			rf.setOriginResult(cellValue);
    			object = rf;
    		}else{
    			object = result;
    		}
            calculator.removeNameSpace(ns);
        }
        return object;
    }

    public void action(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null) {
            return;
        }
        // The value set here replaces any earlier one, so among several value actions in a list
        // the last one decides.
        currentCellElement.setValue(this.getActionResult(currentCellElement, calculator));
    }

    /**
     * 重新计算单个单元格
     * @param currentCellElement 当前单元格
     * @param calculator 计算器
     */
    private void recalculateCertainCell(CellElement currentCellElement, Calculator calculator) {
        // Only a CalculatableResWorkSheet report is recalculated; any other report type leaves the
        // cell alone. Any exception from the recalculation is rethrown wrapped in a
        // RuntimeException.
        Report report = (Report)calculator.getAttribute(Report.class);
        if(report instanceof CalculatableResWorkSheet){
            ColumnRow columnRow = ColumnRow.valueOf(currentCellElement.getColumn(),currentCellElement.getRow());
            CalculatableResWorkSheet calResWorkSheet = (CalculatableResWorkSheet)report;
            try {
                calResWorkSheet.recalculateCertainCell(columnRow, currentCellElement.getShowValue(), new HashMap<Object, Object>());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }
    }

    public void analyzeCorrelative(CalculatorProvider calculator, ExTool exTool, ColumnRow currentCr) {
        if (obj instanceof FormulaProvider) {
            // Relation creation is switched on only around this statement, so the formula's
            // references are recorded against currentCr and later statements are unaffected.
            exTool.setCreateRelation(true);
            calculator.exStatement(
                    currentCr,
                    ((FormulaProvider) obj).getPureContent()
            );
            exTool.setCreateRelation(false);

        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String name = reader.getTagName();
            // Only an O child sets the value.
            if ("O".equals(name)) {
                this.setValue(GeneralXMLTools.readObject(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        GeneralXMLTools.writeObject(writer, this.getValue());
    }

    public boolean equals(Object o) {
        return o instanceof ValueHighlightAction && super.equals(o) &&
                ComparatorUtils.equals(obj, ((ValueHighlightAction) o).obj);
    }
}
