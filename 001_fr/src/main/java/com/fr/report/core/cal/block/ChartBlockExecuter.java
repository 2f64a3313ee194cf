/*
 * Executes one chart block of a poly worksheet in two steps that a block sequence executer drives.
 * The constructor resolves the report's name in its book and prepares a calculator with the book
 * as table data source and the parameters as a namespace. execute4Expand registers the chart's
 * block references with the sequence executer and pushes a report namespace. execute4Poly then
 * renders the chart into a result block and releases everything, so it must be the last call.
 */
package com.fr.report.core.cal.block;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.general.Inter;
import com.fr.report.block.ResultBlock;
import com.fr.report.core.cal.ExecuteParameterMapNameSpace;
import com.fr.report.core.cal.LNS;
import com.fr.report.core.cal.SE;
import com.fr.report.core.cal.sheet.SheetExecuter;
import com.fr.report.poly.PolyChartBlock;
import com.fr.report.poly.PolyECBlock;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.script.Calculator;
import com.fr.stable.Actor;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: ChartBlockExecuter.java
 * <p>Description: 图表Block执行器.
 * <p>负责图表Block的execute4Expand和execute4Poly方法
 */
public class ChartBlockExecuter extends SheetExecuter {
    protected PolyChartBlock tplBlock;
    /**
     * Null when the chart runs without sequencing; block references are then not registered.
     */
    protected BlockSequenceExecuter bsExecuter;
    protected String reportName;//report在整个Book中的ID
    private TemplateReport report;

    public ChartBlockExecuter(TemplateReport report, PolyChartBlock tplBlock, Map parameterMap, BlockSequenceExecuter bsExecuter) {
        super(parameterMap);

        // Matches by identity, not equals; the name comes from the first book entry that is this
        // very report object.
        for (int i = 0; i < report.getBook().getReportCount(); i++) {
            if (report.getBook().getReport(i) == report) {
                reportName = report.getBook().getReportName(i);
                break;
            }
        }
        if (reportName == null) {
            // Fallback when the report is not found in its book, e.g. "12345" for hash code 12345;
            // the name is used only as the prefix of the chart ID.
            reportName = "" + report.hashCode();
        }
        
        this.report = report;

        this.tplBlock = tplBlock;
        this.bsExecuter = bsExecuter;

        calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.class, report.getBook());

        // 把参数放在了运算的通用参数中。
        calculator.pushNameSpace(ExecuteParameterMapNameSpace.create(parameterMap));
    }

    /**
     * 执行图表
     *
     * @param actor
     * @return 返回开始执行的时间
     */
    @Override
    public long execute4Expand(Actor actor) {
        long startTime = System.currentTimeMillis();
        BaseChartCollection cc = tplBlock.getChartCollection();
        // Lists the block references that the chart's formulas need, evaluated with this
        // calculator.
        List bilList = cc.buidExecuteSequenceList(calculator);
        if (bilList != null && (bsExecuter != null)) {
            bsExecuter.checkTargetExecuteSequence(bilList, this);
        }

        calculator.setAttribute(Report.class, report);

        // No element-case block applies to a chart, so the SE is built with a null block.
        PolyECBlock pec = null;
        SE se = new SE(report, pec, parameterMap, bsExecuter);
        calculator.pushNameSpace(new LNS(se));
        return startTime;
    }

    /**
     * 利用Actor actor创建一个ResultChartBlock
     *
     * @param actor 执行者
     * @return 返回ResultChartBlock
     */
    @Override
    public ResultBlock execute4Poly(Actor actor, long startTime) {
        BaseChartCollection cc = tplBlock.getChartCollection();
        BaseChartPainter chartPainter = cc.createChartPainterJustTableDataAndDealFormual(calculator, 300, 400);//其它与报表无关的参数在分页时处理.
        // The ID joins the report name and the block name, so chart blocks with the same name in
        // different reports get different IDs.
        chartPainter.setID(reportName + tplBlock.getBlockName());
        ResultChartBlock pcb = actor.getChartBlock4Ploy(chartPainter);

        // Copies the template block's settings into the result via cloneWidthoutCC; if cloning is
        // refused, the error is logged and the result is still returned.
        try {
            tplBlock.cloneWidthoutCC(pcb);
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        release(startTime);//在执行完execute4Poly后方可释放资源
        return pcb;
    }

    /**
     * Drops the template, calculator, parameters and sequence executer, so any later
     * execute4Expand or execute4Poly on this object fails; logs the time elapsed since startTime.
     */
    protected void release(long startTime) {
        releaseTableData();
        tplBlock = null;

        calculator = null;
        parameterMap = null;
        bsExecuter = null;
        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info(Inter.getLocText(new String[]{"INFO-End_Executing_Report", "INFO-Time_Taken"}) + ":" + (endTime - startTime) + "ms!");
    }
}
