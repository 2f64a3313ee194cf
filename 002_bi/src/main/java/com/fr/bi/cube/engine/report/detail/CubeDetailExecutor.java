/*
 * Builds the result block of a detail widget in two phases. execute4Expand runs a DetailExecutor
 * with the widget's dimensions, views, sort targets, parent widget and page to fill cbcells, and
 * it returns its start time. execute4Poly or execute4ECReport then copies the template without its
 * cells and installs cbcells as a CBCellCase. Each of them then calls release, which nulls the
 * shared fields. So execute4Expand must run first, and an executor yields one result only.
 */
package com.fr.bi.cube.engine.report.detail;

import com.fr.base.FRContext;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.report.CBCell;
import com.fr.bi.cube.engine.report.CBCellCase;
import com.fr.bi.cube.engine.store.BITableKey;
import com.fr.bi.report.data.detailtarget.BIDetailTarget;
import com.fr.bi.report.data.target.style.BITableStyle;
import com.fr.bi.report.poly.BIPolyAnalyECBlock;
import com.fr.bi.report.widget.BIDetailWidget;
import com.fr.general.DateUtils;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.core.cal.ExecuteParameterMapNameSpace;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.poly.AbstractPolyECBlock;
import com.fr.report.poly.ResultECBlock;
import com.fr.report.report.Report;
import com.fr.report.report.ResultECReport;
import com.fr.report.report.TemplateReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.PageRWorkSheet;
import com.fr.report.worksheet.WorkSheet;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.Map;
import java.util.logging.Level;

public class CubeDetailExecutor extends SheetExecuter {
    private static final long serialVersionUID = 7869582707254192595L;
    private TemplateElementCase elementCase;
    private BIDetailWidget widget;
    private Calculator cal;
    private CBCell[][] cbcells;
    private Report report;
    private String sessionID;
    /**
     * One style object is shared by every executor through the static getter.
     */
    private static BITableStyle biTableStyle = new BITableStyle();
    /**
     * The default of 1 is always overwritten by the constructor, and the value reaches
     * DetailExecutor as the page to build.
     */
    private int page = 1;

    public static BITableStyle getBITableStyle() {
        return biTableStyle;
    }

    public CubeDetailExecutor(TemplateReport report, BIDetailWidget widget, String sessionID, AbstractPolyECBlock elementCase, Map varHashMap, int page) {
        super(varHashMap);
        this.report = report;
        this.widget = widget;
        this.sessionID = sessionID;
        this.elementCase = elementCase;
        this.page = page;
        // The calculator's namespace holds the parameter map, and release drops it again.
        initCalculator(varHashMap);
    }

    private void initCalculator(Map varHashMap) {
        cal = Calculator.createCalculator();
        cal.pushNameSpace(ExecuteParameterMapNameSpace.create(varHashMap));
    }


    /**
     * A privilege failure is rethrown so the caller sees the denied access. Any other failure is
     * only logged and leaves cbcells empty. The returned start time feeds the timing log in
     * execute4Poly.
     */
    public long execute4Expand(Actor actor) {
        long start = System.currentTimeMillis();
        try {
            execute();
        }catch (NoneAccessablePrivilegeException e){
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            // An empty grid lets the loop in execute4Poly run zero times instead of failing on
            // null.
            cbcells = new CBCell[0][0];
        }
        return start;
    }

    private void execute() throws NoneAccessablePrivilegeException {
        BIDetailTarget[] targets = widget.getAllDimension();
        BITableKey baseTableKey = widget.getTargetDimension();
        String[] regionNames = widget.getViews();
        String parentWidgetName = widget.getParentWidget();
        String[] sortedTarget = widget.getSortTargets();
        // Every input of the detail query comes from the widget, except the page and session ID
        // held here.
        DetailExecutor detailExecutor = new DetailExecutor(widget, baseTableKey, targets, regionNames, sortedTarget, parentWidgetName, page, sessionID);
        cbcells = detailExecutor.createCellElement();
    }

    public ResultBlock execute4Poly(Actor actor, long start) {
        ResultECBlock resultECBlock = null;
        // The new block receives the template block's settings but none of its cells, and cbcells
        // fill that gap below.
        resultECBlock = new BIPolyAnalyECBlock();
        try {
            ((AbstractPolyECBlock) elementCase).cloneWithoutCellCase(resultECBlock);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        resultECBlock.setCellCase(new CBCellCase(cbcells));
        int rows = cbcells.length;
        for (int i = 0; i < rows; i++) {
            // Rows are measured one by one, so rows of different lengths are walked correctly.
            int cols = cbcells[i].length;
            for (int j = 0; j < cols; j++) {
                CellGUIAttr cellGUIAttr;
                // cells shown as HTML keep their column width
                if (cbcells[i][j] != null && (cellGUIAttr = cbcells[i][j].getCellGUIAttr()) != null
                        && cellGUIAttr.isShowAsHTML()) {
                } else {
                    resultECBlock.shrinkTOFitColumnWidthForCellElement(cbcells[i][j]);
                }
            }
        }
        FRContext.getLogger().log(Level.WARNING, DateUtils.timeCostFrom(start) + " beb time");
        // Release comes after the timing log and the cell pass, because both still read cbcells
        // and start.
        release();
        return resultECBlock;
    }

    protected ResultECReport execute4ECReport(Actor actor, long start) {
        long mark = System.currentTimeMillis();
        // The logged time counts from mark, so it covers only building this report.
        ResultECReport re = getResultReport((WorkSheet)report);
        FRContext.getLogger().log(Level.WARNING, DateUtils.timeCostFrom(mark) + " p2");
        release();
        return re;
    }

    private void release() {
        elementCase = null;
        widget = null;
        cal = null;
        cbcells = null;
        report = null;
    }

    private ResultECReport getResultReport(WorkSheet report) {
        PageRWorkSheet resultRWorkSheet = new PageRWorkSheet();
        try {
            // The sheet's settings are copied without its cells, and cbcells then become the new
            // sheet's content.
            report.cloneWithoutCellCase(resultRWorkSheet);
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        CBCellCase cbCellCase = new CBCellCase(cbcells);
        ((AbstractResECWorkSheet) resultRWorkSheet).setCellCase(cbCellCase);
        return resultRWorkSheet;
    }

}
