/*
 * Handles the "refresh_relate_data" command by rebuilding one chart's painter and passing it to
 * writeOutChartRelateJS. It reads the session, the chart size and a decoded chart ID from the
 * request. It then builds a calculator whose namespace holds the merged report, session and
 * request parameters. The ID prefix chooses a chart in a report cell, in a float element or in a
 * form widget. That chart's collection is cloned and turned into a painter that only works out
 * table data and formulas. A missing element or a non-chart value gives the plain painter made
 * from the "CP" xml object instead.
 */
package com.fr.web.core.service;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartCollection;
import com.fr.base.chart.BaseChartPainter;
import com.fr.data.TableDataSource;
import com.fr.form.main.Form;
import com.fr.form.ui.BaseChartEditor;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.report.ECReport;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.ParameterProvider;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WidgetSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新图表关联数据的Action
 */
public class ChartRefreshRelateDataAction extends ReportRelateChartAction implements ActionCMD {

    /**
     * Both prefixes are seven characters long, which initParaArray depends on when it cuts the
     * prefix off with a fixed offset.
     */
    public static final String CELL_PREFIX = "Cells__";
    public static final String FLOAT_PREFIX = "Float__";
    /**
     * Used both to join ID parts and as the regex in split; it has no regex metacharacters, so it
     * matches literally.
     */
    public static final String DELIMIER = "__";

    /**
     * 命令
     *
     * @return 命令.
     */
    public String getCMD() {
        // The request command string that routes requests to this action.
        return "refresh_relate_data";
    }

    /**
     * 刷新图表关联数据并输出
     *
     * @param req 表单请求.
     * @param res 响应请求
     * @param sessionID 　sessionID
     * @throws Exception 发生异常则抛出
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

        // A null info means the session timed out or is unknown; the error handler answers and no
        // chart output is written.
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);

        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        Repository repo = new ReportRepositoryDeal(req, sessionIDInfor, 96);
        // The size arrives as a decimal string and is truncated, so "300.7" gives 300; a missing
        // or non-numeric value throws out of actionCMD.
        int width = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
        int height = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
        // The ID is CJK-encoded in the request and must be decoded before the prefix checks below.
        String chartID = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "chartID"));


        // The calculator is built first because each painter branch evaluates the chart's formulas
        // with it.
        Calculator calculator = createCalculatorFormRepo(req, res, sessionIDInfor, repo);
        BaseChartPainter chartPainter = null;
        // Only the two prefixes select report charts; any other ID is taken to be a form widget
        // name.
        if (chartID.startsWith(CELL_PREFIX)) {
            ECReport report = initECReport(sessionIDInfor, req);
            chartPainter = getPainter4Cell(report, initParaArray(chartID), calculator, width, height);
        } else if (chartID.startsWith(FLOAT_PREFIX)) {
            ECReport report = initECReport(sessionIDInfor, req);
            chartPainter = getPainter4Float(report, initParaArray(chartID), calculator, width, height);
        } else {
            // widget
            chartPainter = getPainter4Widget(chartID, sessionIDInfor, calculator, width, height);
        }

        writeOutChartRelateJS(res, repo, chartPainter);
    }
    /**
     * 解析chartID
     * 格式如下Cells__c：r__plotID__makerType
     * @return 解析后所需字符串
     */
    private String[] initParaArray(String chartID){
        // Drops the seven-character prefix and splits the rest, e.g. "Cells__A1__p1__m" gives
        // "A1__p1__m" and then ["A1", "p1", "m"].
        String pos = chartID.substring(7);
        return pos.split(DELIMIER);
    }
    /**
     * 更具cmd应用构造EC报表
     * @param sessionIDInfor 参数信息
     * @param req HttpServletRequest
     *@return ec报表
     */
    private ECReport initECReport(SessionIDInfor sessionIDInfor, HttpServletRequest req){
        // The cast requires a report session; a form session reaching a cell or float ID would
        // throw ClassCastException.
        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) sessionIDInfor;
        int sheetIndex = (int) Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "sheetIndex"));
        // An out-of-range sheet index falls back to the first sheet, e.g. 5 with three reports
        // gives 0.
        if (sheetIndex < 0 || sheetIndex >= reportSessionIDInfor.getReportCount()) {
            sheetIndex = 0;
        }
        return (ECReport) reportSessionIDInfor.getWorkBookDefine().getReport(sheetIndex);
    }

    /**
     * 更具报表参数配置，设置图表绘图器与具体位置--浮动区域
     * @param report EC报表
     * @param calculator 计算器
     * @param width 宽
     * @param height 高
     * @return 图表绘图器
     */
    private BaseChartPainter getPainter4Float(ECReport report, String[] parts, Calculator calculator, int width, int height) throws CloneNotSupportedException {
        // parts[0] is the float element's name; the lookup is done by that name.
        FloatElement fe = report.getFloatElement(parts[0]);
        if (fe == null || !(fe.getValue() instanceof BaseChartCollection)) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }

        // The painter is built from a clone rather than from the element's own collection.
        BaseChartCollection cc = (BaseChartCollection) ((BaseChartCollection) fe.getValue()).clone();
        BaseChartPainter chartPainter = cc.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        // Only the first two parts are kept, e.g. ["F1", "p1", "m"] gives "Float__F1__p1"; a
        // one-part ID fails at parts[1].
        chartPainter.setID(FLOAT_PREFIX + parts[0] + DELIMIER + parts[1]);
        return chartPainter;
    }

    /**
     * 更具报表参数配置，设置图表绘图器与具体位置--某个cell
     * @param report EC报表
     * @param calculator 计算器
     * @param width 宽
     * @param height 高
     * @return 图表绘图器
     */
    private BaseChartPainter getPainter4Cell(ECReport report, String[] parts, Calculator calculator, int width, int height) throws CloneNotSupportedException {
        // parts[0] is a cell reference such as "A1", which is split into column and row indexes.
        ColumnRow cr = ColumnRow.valueOf(parts[0]);
        CellElement ce = report.getCellElement(cr.getColumn(), cr.getRow());

        if (ce == null || !(ce.getValue() instanceof BaseChartCollection)) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }

        BaseChartCollection cc = (BaseChartCollection) ((BaseChartCollection) ce.getValue()).clone();
        BaseChartPainter chartPainter = cc.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        // All three parts go into the ID, so a cell ID needs at least three parts or this line
        // throws ArrayIndexOutOfBoundsException.
        chartPainter.setID(CELL_PREFIX + parts[0] + DELIMIER + parts[1] + DELIMIER + parts[2]);
        return chartPainter;
    }

    /**
     * 更具报表参数配置，设置图表绘图器与具体位置--具体widget
     * @param chartID 图表ID
     * @param sessionIDInfor session id
     * @param calculator 计算器
     * @param width 宽
     * @param height 高
     * @return 图表绘图器
     */
    private BaseChartPainter getPainter4Widget(String chartID, SessionIDInfor sessionIDInfor, Calculator calculator, int width, int height) throws CloneNotSupportedException {
        // The whole ID is split without removing any prefix: parts[0] is the widget name and
        // parts[1] must also exist.
        String[] parts = chartID.split(DELIMIER);
        // The cast requires a form session.
        Form form = (Form) ((WidgetSessionIDInfor) sessionIDInfor).getForm();
        // Only a null widget gets the plain painter; a widget that is not a chart editor fails at
        // this cast.
        BaseChartEditor widget = (BaseChartEditor) form.getWidgetByName(parts[0]);
        if (widget == null) {
            return (BaseChartPainter) StableFactory.createXmlObject("CP");
        }
        BaseChartCollection cc = (BaseChartCollection) widget.getChartCollection().clone();
        BaseChartPainter chartPainter = cc.createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        chartPainter.setID(parts[0] + DELIMIER + parts[1]);
        return chartPainter;

    }

    /**
     * Parameters are merged in order: report, then session execute values, then request values.
     * Later putAll calls overwrite equal keys, so a request value beats a session value of the
     * same name.
     */
    protected Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res,
                                                  SessionIDInfor sessionIDInfor, Repository repo) {
        Map parameterMap = repo.getReportParameterMap();
        parameterMap.putAll(sessionIDInfor.getParameterMap4Execute());
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);

        // The merged parameters become a namespace on top of the session calculator; the table
        // data source is attached so that chart data can be queried.
        calculator.pushNameSpace(createNameSpaceFromParaMeterMap(parameterMap));
        calculator.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
        return calculator;
    }

    /**
     * Each map entry becomes a Parameter named by key.toString() and carrying the unchanged value.
     */
    private NameSpace createNameSpaceFromParaMeterMap(Map parameterMap) {
        Iterator it = parameterMap.entrySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Parameter parameter = new Parameter(entry.getKey().toString(), entry.getValue());
            list.add(parameter);
        }
        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));
    }
}
