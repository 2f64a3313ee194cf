/*
 * Base for highlight actions that swap a cell's style for one derived by modStyle. The derived
 * style goes on the current cell, and for row or column scope also on every other cell in that row
 * or column of the ElementCase the calculator holds under Report.class. The scope is saved to XML
 * as a Scope child node.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.base.Style;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import java.util.Iterator;

/**
 * 改变样式的动作. 范围: 当前格子, 当前格子所在的行或列.
 */
public abstract class AbstractStyleHighlightAction extends AbstractHighlightAction {
    public static final int SCOPE_CELL = 0;
    public static final int SCOPE_ROW = 1;
    public static final int SCOPE_COLUMN = 2;

    /**
     * Any value other than SCOPE_CELL or SCOPE_ROW acts as column scope in action.
     */
    private int scope = SCOPE_CELL;

    protected AbstractStyleHighlightAction() {
    }

    protected AbstractStyleHighlightAction(int scope) {
        this.scope = scope;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * 由原样式得到新样式.
     */
    protected abstract Style modStyle(Style style);

    /**
     * 范围是行(列)时, 改计算器中当前报表(Report.class 属性)在这一行(列)上的格子.
     */
    public void action(CellElement currentCellElement, Calculator calculator) {
        if (currentCellElement == null) {
            return;
        }
        // The current cell is restyled before the scope check, so it always changes, even when the
        // report cannot be found.
        currentCellElement.setStyle(modStyle(currentCellElement.getStyle()));
        if (scope == SCOPE_CELL) {
            return;
        }
        Object report = calculator.getAttribute(Report.class);
        // Without an ElementCase in the calculator, row and column scope fall back to changing
        // only the current cell.
        if (!(report instanceof ElementCase)) {
            return;
        }
        Iterator it = scope == SCOPE_ROW ? ((ElementCase) report).getRow(currentCellElement.getRow())
                : ((ElementCase) report).getColumn(currentCellElement.getColumn());
        while (it.hasNext()) {
            CellElement cell = (CellElement) it.next();
            // The current cell already got its new style above; skipping it keeps modStyle from
            // being applied to it twice.
            if (cell != currentCellElement) {
                cell.setStyle(modStyle(cell.getStyle()));
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Scope".equals(reader.getTagName())) {
            // A missing val attribute reads as SCOPE_CELL.
            this.scope = reader.getAttrAsInt("val", SCOPE_CELL);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Scope").attr("val", scope).end();
    }

    public boolean equals(Object o) {
        // super.equals has already checked that the classes match, so the cast cannot fail.
        return super.equals(o) && ((AbstractStyleHighlightAction) o).scope == scope;
    }
}
