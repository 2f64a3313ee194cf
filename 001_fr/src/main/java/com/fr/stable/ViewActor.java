/*
 * Data-analysis execution mode: it answers "view", logs under the view record type when the log
 * configuration enables it, and builds analysis executers for workbooks and poly sheets, plus
 * analysis chart blocks. It also turns on dynamic JavaScript and poly execution and takes its web
 * settings from the view part of ReportWebAttr; hasWidget is left to Actor.
 */
package com.fr.stable;

import com.fr.base.chart.BaseChartPainter;
import com.fr.general.DeclareRecordType;
import com.fr.general.LogConfig;
import com.fr.main.impl.WorkBook;
import com.fr.report.core.cal.block.PolyWorkSheetExecuter;
import com.fr.report.core.cal.sheet.WorkBookExecuter;
import com.fr.report.poly.AnalyChartBlock;
import com.fr.report.poly.PolyWorkSheet;
import com.fr.report.poly.ResultChartBlock;
import com.fr.report.web.WebContent;
import com.fr.view.cal.AnalyPolyWorkSheetExecuter;
import com.fr.view.cal.sheet.AnalyWorkBookExecuter;
import com.fr.web.attr.ReportWebAttr;

import java.util.Map;

/**
 * 数据分析方式的执行
 */
public class ViewActor extends Actor {

    public String description() {
        return "view";
    }

    public DeclareRecordType getRecordType() {
        return DeclareRecordType.EXECUTE_TYPE_VIEW;
    }

    protected boolean shouldRecord(LogConfig config) {
        return config.isRecordExe4view();
    }

    public WorkBookExecuter createWorkBookExecuter(WorkBook workBook, Map parameterMap) {
        return new AnalyWorkBookExecuter(workBook, parameterMap);
    }

    public boolean isDynamicJavaScript() {
        return true;
    }

    public boolean supportPolyExecute() {
        return true;
    }

    /**
     * The actor argument is ignored; the executer is built from the sheet and parameters alone.
     */
    public PolyWorkSheetExecuter createPolySequenceExecuter(PolyWorkSheet sheet, Map parameterMap, Actor actor) {
        return new AnalyPolyWorkSheetExecuter(sheet, parameterMap);
    }

    public ResultChartBlock getChartBlock4Ploy(BaseChartPainter chartPainter) {
        return new AnalyChartBlock(chartPainter);
    }

    protected WebContent getWebContent(ReportWebAttr webAttr) {
        return webAttr.getWebView();
    }
}
