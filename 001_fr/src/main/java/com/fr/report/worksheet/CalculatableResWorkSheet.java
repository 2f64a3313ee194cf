/*
 * Result sheet that can recompute cells after one cell's value changes. Dependencies are found
 * lazily: getRelationMap evaluates each result formula once through a namespace that, for every
 * cell reference, records the referring cell as a dependent of each referenced cell, whether in
 * this sheet or another sheet of the book. recalculateCertainCell stores the new value and walks
 * these links breadth-first to collect the affected cells. It then orders those cells with a
 * depth-first walk and reruns each formula through recalculate. The relation map is transient and
 * is dropped on insertRow, on clone and after a failed build, so it is rebuilt on the next lookup.
 */
package com.fr.report.worksheet;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.main.FineBook;
import com.fr.parser.SheetIntervalLiteral;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.report.core.cal.ExecutedReportNameSpaceUtils;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.NameSpace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可重算的结果报表(填报, 分析). 结果公式在结果格子上重算; 格子间的关联关系在第一次用到时,
 * 把所有结果公式算一遍找出来.
 */
public abstract class CalculatableResWorkSheet extends AbstractResECWorkSheet implements CalculatableReport {
    /**
     * Not serialized. When it is null, getTableDataSource falls back to the book's data source.
     */
    private transient SE se;
    /**
     * Maps ColumnRow to FormulaRelation, and null means not built yet. Because it is transient, a
     * deserialized sheet rebuilds it on first use.
     */
    private transient Map relationMap;

    public SE getSE() {
        return se;
    }

    public void setSE(SE se) {
        this.se = se;
    }

    /**
     * 数据集来自计算它的 SE, 没有时来自所属的工作簿.
     */
    public TableDataSource getTableDataSource() {
        return se != null ? se.getTableDataSource() : super.getTableDataSource();
    }

    protected CellElement createDefaultCellElementCase() {
        return getDefaultCellElementCaseCreator().createCellElement();
    }

    /**
     * 格子位置到关联关系(FormulaRelation)的映射.
     */
    protected Map getRelationMap() {
        if (relationMap == null) {
            // Assigned before the loop, so when getVariable calls getRelationMap on this same
            // sheet it gets the map being filled instead of starting a second build.
            relationMap = new HashMap();
            Iterator it = cellIterator();
            // One calculator and one namespace serve all cells. The namespace's current cell is
            // moved before each eval, so each reference is credited to the cell whose formula made
            // it.
            Calculator cal = Calculator.createCalculator();
            RecalRelationNameSpace ns = new RecalRelationNameSpace(getCurrentSheetIndex());
            cal.pushNameSpace(ns);
            while (it.hasNext()) {
                CellElement cell = (CellElement) it.next();
                Object value = cell.getValue();
                // Only result formulas create links, and plain values are skipped.
                if (value instanceof ResultFormula) {
                    ns.setCurCR(ColumnRow.valueOf(cell.getColumn(), cell.getRow()));
                    ns.setCurCE(cell);
                    try {
                        // Prefers the transfer content and falls back to the plain content when it
                        // is empty. The value of eval is discarded, because only the references
                        // recorded by the namespace matter.
                        String content = ((ResultFormula) value).getTransferContent();
                        cal.eval(StringUtils.isEmpty(content) ? ((ResultFormula) value).getContent() : content);
                    } catch (UtilEvalError e) {
                        // Clears the half-built map before rethrowing, so the next call starts
                        // over instead of returning partial links.
                        relationMap = null;
                        throw new RuntimeException("Creating relationship for calcualte failed!", e);
                    }
                }
            }
        }
        return relationMap;
    }

    public FormulaRelation getFormulaRelation(ColumnRow columnRow) {
        // Triggers the build on the first call, and returns null for a cell that nothing refers
        // to.
        return (FormulaRelation) getRelationMap().get(columnRow);
    }

    /**
     * 在所属工作簿中的序号.
     */
    protected int getCurrentSheetIndex() {
        // Looked up in the result workbook, and used as the sheet index in the RelationElem
        // objects this sheet creates.
        return getResultWorkBook().getReportIndex(this);
    }

    protected int getReportIndexBySheetName(String name) {
        FineBook book = getBook();
        // Linear search by name that returns the first match, or -1 when no sheet has that name.
        for (int i = 0, len = book.getReportCount(); i < len; i++) {
            if (ComparatorUtils.equals(book.getReportName(i), name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 重算时遇到不是结果公式的值的处理, 默认保留原值.
     */
    protected void dealWithValue4Recal(CellElement ce) {
    }

    protected void executeCellElementResultFormula(Calculator calculator, ResultFormula formula, Report report,
                                                   TableDataSource source, ResultCellElement ce) {
        // Called by recalculate once for each result cell, and subclasses may override it to
        // change how one formula is run.
        ScriptUtils.executeCellElementResultFormula(calculator, formula, report, source, ce, true);
    }

    /**
     * 重算格子中的结果公式, 计算过的公式记在计算器属性 ScriptUtils.RES_FM_LIST 中.
     * 返回重算过的格子(RelationElem).
     */
    protected List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt, boolean reCalRF) {
        List changed = new ArrayList();
        // Creates the list only when it is absent, so a calculator reused across calls keeps
        // adding to the list it already holds.
        if (calculator.getAttribute(ScriptUtils.RES_FM_LIST) == null) {
            calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());
        }
        // A null parameter map becomes an empty one, so parameter lookups still go through a
        // namespace.
        NameSpace parameterNS = ParameterMapNameSpace.create(parameterMap == null ? new HashMap() : parameterMap);
        // Both namespaces are pushed here and removed in the finally block, so the calculator is
        // restored even when something other than a RuntimeException escapes the loop.
        calculator.pushNameSpace(parameterNS);
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        try {
            while (ceIt.hasNext()) {
                CellElement ce = (CellElement) ceIt.next();
                Object value = ce.getValue();
                if (value instanceof ResultFormula && ce instanceof ResultCellElement) {
                    try {
                        executeCellElementResultFormula(calculator, (ResultFormula) value, report,
                                getTableDataSource(), (ResultCellElement) ce);
                        // Only cells whose formula ran without a RuntimeException are reported. A
                        // failing cell is logged and skipped, and the remaining cells still run.
                        changed.add(new RelationElem(getCurrentSheetIndex(), ce));
                    } catch (RuntimeException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                } else {
                    // Cells without a result formula, or that are not result cells, go to the
                    // hook, which by default leaves the value as it is.
                    dealWithValue4Recal(ce);
                }
            }
        } finally {
            calculator.removeNameSpace(SimpleCellValueNameSpace.getInstance());
            calculator.removeNameSpace(parameterNS);
        }
        return changed;
    }

    /**
     * 插入行后格子的位置变了, 关联关系在下次用到时重新找.
     */
    public void insertRow(int rowIndex) {
        super.insertRow(rowIndex);
        // Cell positions have shifted, so the cached map is dropped and rebuilt on the next
        // lookup.
        relationMap = null;
    }

    /**
     * 依次重算引用了改动格子的格子, 以及引用了这些格子的格子, 每个格子算一次.
     */
    public List recalculateCertainCell(ColumnRow columnRow, Object value, Map parameterMap) throws Exception {
        // A missing cell is not created, so the value is not stored, but dependents are still
        // walked from that position.
        CellElement cell = getCellElement(columnRow.getColumn(), columnRow.getRow());
        if (cell != null) {
            cell.setValue(value);
        }
        List result = new ArrayList();
        // done keeps a cell from being queued twice, so shared dependents and cycles end. For
        // example, if B1 and C1 refer to A1 and D1 refers to both, changing A1 yields B1, C1 and
        // D1 once each.
        Set done = new HashSet();
        LinkedList queue = new LinkedList();
        // Each queue entry pairs a sheet with a position, because links can point into other
        // sheets.
        queue.add(new Object[]{this, columnRow});
        while (!queue.isEmpty()) {
            Object[] item = (Object[]) queue.removeFirst();
            CalculatableResWorkSheet sheet = (CalculatableResWorkSheet) item[0];
            FormulaRelation relation = sheet.getFormulaRelation((ColumnRow) item[1]);
            List links = relation == null ? null : relation.getLinkRelationAsList();
            if (links == null) {
                continue;
            }
            for (int i = 0; i < links.size(); i++) {
                RelationElem re = (RelationElem) links.get(i);
                if (!done.add(re)) {
                    continue;
                }
                result.add(re);
                // Looks up the linked sheet in this sheet's book. A sheet that cannot recalculate
                // is still listed in the result, but its links are not followed.
                Report target = getBook().getReport(re.getSheetIndex());
                if (!(target instanceof CalculatableResWorkSheet)) {
                    continue;
                }
                CalculatableResWorkSheet targetSheet = (CalculatableResWorkSheet) target;
                queue.add(new Object[]{targetSheet, ColumnRow.valueOf(re.getCell().getColumn(), re.getCell().getRow())});
            }
        }
        LinkedList order = new LinkedList();
        // Fixes the run order so that each cell comes before the cells reached through it. In the
        // B1, C1, D1 example the order is C1, B1, D1, so D1 runs after both cells it reads. Order
        // entries hold the cell itself, so recalculate can iterate over it directly.
        sortByDependency(this, columnRow, new HashSet(), order);
        for (Iterator it = order.iterator(); it.hasNext();) {
            Object[] item = (Object[]) it.next();
            CalculatableResWorkSheet targetSheet = (CalculatableResWorkSheet) item[0];
            List single = new ArrayList(1);
            single.add(item[1]);
            // Each cell runs alone on its own sheet with a fresh calculator.
            targetSheet.recalculate(targetSheet, Calculator.createCalculator(), parameterMap, single.iterator(), true);
        }
        // Returns the breadth-first list, which need not match the order in which the cells were
        // recalculated.
        return result;
    }

    /**
     * Depth-first walk over the links. visited is shared across the whole walk, so each cell is
     * placed in the order only once.
     */
    private void sortByDependency(CalculatableResWorkSheet sheet, ColumnRow cr, Set visited, LinkedList order) {
        FormulaRelation relation = sheet.getFormulaRelation(cr);
        List links = relation == null ? null : relation.getLinkRelationAsList();
        if (links == null) {
            return;
        }
        for (int i = 0; i < links.size(); i++) {
            RelationElem re = (RelationElem) links.get(i);
            if (!visited.add(re)) {
                continue;
            }
            Report target = getBook().getReport(re.getSheetIndex());
            if (!(target instanceof CalculatableResWorkSheet)) {
                continue;
            }
            sortByDependency((CalculatableResWorkSheet) target,
                    ColumnRow.valueOf(re.getCell().getColumn(), re.getCell().getRow()), visited, order);
            // Added to the front after all its dependents have been placed, which gives reverse
            // post-order.
            order.addFirst(new Object[]{target, re.getCell()});
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CalculatableResWorkSheet cloned = (CalculatableResWorkSheet) super.clone();
        // The clone starts without cached links and builds its own map on first use.
        cloned.relationMap = null;
        return cloned;
    }

    /**
     * 找关联关系用的名字空间: 公式引用格子时, 把当前格子记为被引用格子的关联格子, 并给出被引用格子的值.
     */
    protected class RecalRelationNameSpace extends AbstractNameSpace {
        /**
         * sheetIndex is the sheet whose formulas are being scanned, and curCE is the cell recorded
         * as the dependent. curCE must be set before each eval.
         */
        private int sheetIndex;
        private ColumnRow curCR;
        private CellElement curCE;

        public RecalRelationNameSpace(int sheetIndex) {
            this.sheetIndex = sheetIndex;
        }

        public void setCurCR(ColumnRow curCR) {
            this.curCR = curCR;
        }

        public void setCurCE(CellElement curCE) {
            this.curCE = curCE;
        }

        /**
         * Resolves a cell or range reference, records curCE as a dependent of each referenced
         * cell, and returns the current values of those cells so the formula can finish
         * evaluating.
         */
        public Object getVariable(Object var, CalculatorProvider calculator) {
            CalculatableResWorkSheet sheet = CalculatableResWorkSheet.this;
            Object atom = var;
            if (var instanceof SheetIntervalLiteral) {
                SheetIntervalLiteral literal = (SheetIntervalLiteral) var;
                // A sheet-qualified reference is resolved by name. A sheet that is unknown or
                // cannot recalculate yields null, and no link is recorded.
                int index = getReportIndexBySheetName(literal.getSheetName());
                if (index < 0 || !(getBook().getReport(index) instanceof CalculatableResWorkSheet)) {
                    return null;
                }
                sheet = (CalculatableResWorkSheet) getBook().getReport(index);
                atom = literal.getSheetAtom();
            }
            // Anything other than a cell range returns null and records nothing.
            if (!(atom instanceof ColumnRowRange)) {
                return null;
            }
            int[] area = ExecutedReportNameSpaceUtils.dealWithColumnRowRange((ColumnRowRange) atom);
            // When the first bound comes back as Integer.MAX_VALUE, the reference is dropped with
            // nothing recorded.
            if (area[0] == Integer.MAX_VALUE) {
                return null;
            }
            // For a reference into another sheet, this may first build that sheet's map, and the
            // links go into the map of the sheet being referenced.
            Map map = sheet.getRelationMap();
            List values = new ArrayList();
            // Only cells that exist within the four bounds are visited, so empty positions get no
            // link.
            Iterator it = sheet.intersect(area[0], area[1], area[2], area[3]);
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                ColumnRow key = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
                FormulaRelation relation = (FormulaRelation) map.get(key);
                if (relation == null) {
                    relation = new FormulaRelation();
                    map.put(key, relation);
                }
                // The link points back to the referring cell. For example, a formula in B1 on
                // sheet 0 that reads A1 on sheet 1 adds (0, B1) to A1's relation in sheet 1's map.
                relation.addLinkRelation(new RelationElem(sheetIndex, curCE));
                Object value = ce.getValue();
                // A formula cell contributes its last result, and any other cell its raw value.
                values.add(value instanceof Formula ? ((Formula) value).getResult() : value);
            }
            if (values.isEmpty()) {
                // An empty range gives Primitive.NULL rather than null, one cell gives its bare
                // value, and several cells give an FArray.
                return Primitive.NULL;
            }
            return values.size() == 1 ? values.get(0) : new FArray(values);
        }
    }
}
