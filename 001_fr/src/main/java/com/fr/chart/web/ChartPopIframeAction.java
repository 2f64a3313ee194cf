/*
 * Serves the pop_chart command requested by ChartHyperPoplink's click script. It checks the
 * session, takes the stored hyperlink back from the session's chart source, and evaluates the
 * link's chart collection with a calculator built from report, session and request parameters. It
 * then writes a JSON description of the dialog. Nothing is written when the value found is not a
 * pop link or when no painter results; an expired session is reported as an error instead.
 */
package com.fr.chart.web;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.data.TableDataSource;
import com.fr.js.ChartHyperlink;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建弹出iframe 的动作链
 */
public class ChartPopIframeAction implements ActionCMD {


    private static final int DAILOGHEIGHT = 50;

    public String getCMD() {
        return "pop_chart";
    }

    /**
     * 处理请求
     *
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        SessionIDInfor sessionIDInfor = SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }

        ChartHyperlink chartHyperlink = getChartHyperlinkFromRepoWithHttpRequest(req, sessionIDInfor);

        // This also returns when the lookup found nothing, because null is never an instance of a
        // type.
        if (!(chartHyperlink instanceof ChartHyperPoplink)) {
            return;
        }

        ChartHyperPoplink chartHyperPoplink = (ChartHyperPoplink) chartHyperlink;
        Repository repo = new RepositoryDeal(req, sessionIDInfor, 96);
        /**
         * 从超链中获取图表大小.
         */
        int width = chartHyperPoplink.getWidth();
        int height = chartHyperPoplink.getHeight();

        // The calculator is built first because the chart collection evaluates its table data and
        // formulas against it.
        Calculator calculator = createCalculatorFormRepo(req, res, sessionIDInfor, repo);

        // 后台分析图表的数据集

        BaseChartPainter painter = chartHyperPoplink.getChartCollection().createChartPainterJustTableDataAndDealFormual(calculator, width, height);
        if (painter == null) {
            return;
        }

        /**
         *  输出的结构
         */
        JSONObject popIframeJS = new JSONObject();
        // The title, an empty div's HTML and the chart's widget configuration make up the dialog.
        popIframeJS.put("title", chartHyperPoplink.getChartDigTitle());
        Tag iframeOnShow = new Tag("div");
        popIframeJS.put("iframe", iframeOnShow.toHtml());
        popIframeJS.put("widget", painter.createJSONConfig(repo, width, height));
        /**
         *  加上dialog top
         */
        int dialogTitleHeight=DAILOGHEIGHT;
        // Example: a 400 by 300 chart gives a 450 by 350 dialog, with 50 added on each axis.
        popIframeJS.put("width", width + dialogTitleHeight);
        popIframeJS.put("height", height + dialogTitleHeight);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(popIframeJS);
        writer.flush();
        writer.close();

    }


    protected ChartHyperlink getChartHyperlinkFromRepoWithHttpRequest(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        // The request carries the session-store key; a value found there is used only if it is a
        // map, and the link is read under ChartHyperlink_Value, where ChartHyperPoplink stores it.
        String chartlinkRepoID = WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID");
        Object chartlinkValueMap = ChartWebSource.getChartSource(sessionIDInfor.getSessionID(), chartlinkRepoID);
        if (chartlinkValueMap instanceof Map) {
            Map linkMap = (Map) chartlinkValueMap;
            return (ChartHyperlink) linkMap.get("ChartHyperlink_Value");
        }
        return null;
    }

    /**
     * 从浏览器的Request和Response创建出一个Calculator.
     * 方便计算控件等需要Parameter支持的非chart控件.
     *
     */
    protected Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res, SessionIDInfor sessionIDInfor, Repository repo) {
        // Maps are merged in order, so a later source wins on a shared name: report parameters,
        // then session execution parameters, then request parameters.
        Map parameterMap = repo.getReportParameterMap();
        Map paramMap = sessionIDInfor.getParameterMap4Execute();
        parameterMap.putAll(paramMap);
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));
        Calculator calculator = sessionIDInfor.createSessionCalculator(req, res);
        NameSpace nameSpace = createNameSpaceFromParaMeterMap(parameterMap);
        // The merged parameters become a name space on the session calculator, and the session's
        // table data source is attached for the chart's data queries.
        calculator.pushNameSpace(nameSpace);
        calculator.setAttribute(TableDataSource.class, sessionIDInfor.getTableDataSource());
        return calculator;

    }

    private NameSpace createNameSpaceFromParaMeterMap(Map parameterMap) {

        Iterator it = parameterMap.entrySet().iterator();
        List list = new ArrayList();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            // Each entry becomes a Parameter named by the key's string form, keeping its value
            // unchanged.
            Parameter p = new Parameter(com.fr.base.Utils.objectToString(entry.getKey()), entry.getValue());
            list.add(p);
        }
        return ParameterMapNameSpace.create((ParameterProvider[]) list.toArray(new ParameterProvider[list.size()]));

    }
}
