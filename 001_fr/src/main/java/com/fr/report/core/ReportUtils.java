/*
 * Gathers report-level helpers used around rendering, printing and writing a workbook. Paper
 * settings come from each report, or from a default when a report has none, and an optional
 * printer offset shifts the margins of cloned settings. Web attributes (background, imported CSS
 * and JS, page layout flags) come from the workbook's ReportWebAttr first and from the global
 * ReportWebAttr in ConfigManager otherwise. recalculate runs cell formulas on a Calculator inside
 * two pushed name spaces. submit verifies a sheet and then hands its data to the sheet's write
 * attribute. The preview methods turn a TableData into a JSON column model plus an HTML table.
 */
package com.fr.report.core;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Margin;
import com.fr.base.PaperSize;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.ResultFormula;
import com.fr.base.TableData;
import com.fr.base.Utils;
import com.fr.data.TableDataSource;
import com.fr.data.Verifier;
import com.fr.general.Background;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.core.utils.ScriptUtils;
import com.fr.report.report.Report;
import com.fr.report.report.TemplateReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.stable.ReportSettings;
import com.fr.report.web.Printer;
import com.fr.report.web.WebPage;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.script.Calculator;
import com.fr.stable.CodeUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.NameSpace;
import com.fr.stable.unit.MM;
import com.fr.stable.unit.UNIT;
import com.fr.web.attr.ReportWebAttr;
import com.fr.write.ReportWriteAttrProvider;
import com.fr.write.WriteException;
import com.fr.write.WriteSubmitException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报表的常用操作: 报表设置和纸张, 工作簿的网页属性, 重算, 提交填报数据, 数据集预览.
 */
public final class ReportUtils {
    /**
     * Only static helpers are offered, so the class is never instantiated.
     */
    private ReportUtils() {
    }

    /**
     * 报表的设置, 报表没有设置时用默认设置.
     */
    public static ReportSettingsProvider getReportSettings(Report report) {
        // A null report and a report without settings both fall through to a fresh ReportSettings,
        // so callers never receive null here.
        ReportSettingsProvider settings = report == null ? null : report.getReportSettings();
        return settings != null ? settings : new ReportSettings();
    }

    /**
     * 工作簿中每个报表的纸张设置.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book) {
        // The list holds one entry per report in book order, so index i matches report i; a report
        // without settings contributes the default paper setting.
        List list = new ArrayList(book.getReportCount());
        for (int i = 0; i < book.getReportCount(); i++) {
            list.add(getReportSettings(book.getReport(i)).getPaperSetting());
        }
        return list;
    }

    /**
     * 工作簿中每个报表的纸张设置, 页边距按打印机偏移(毫米, {左右, 上下})移动.
     */
    public static List getPaperSettingListFromWorkBook(FineBook book, float[] offset) {
        List list = getPaperSettingListFromWorkBook(book);
        // With no usable offset (null, fewer than two values, or both zero) the unshifted list is
        // returned as it is.
        if (offset == null || offset.length < 2 || (offset[0] == 0 && offset[1] == 0)) {
            return list;
        }
        List shifted = new ArrayList(list.size());
        for (int i = 0; i < list.size(); i++) {
            PaperSettingProvider paperSetting = (PaperSettingProvider) list.get(i);
            try {
                // Margins are then set on this clone rather than on the object returned by the
                // report settings.
                paperSetting = (PaperSettingProvider) paperSetting.clone();
            } catch (CloneNotSupportedException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            Margin margin = paperSetting.getMargin();
            // offset[0] is the horizontal shift in millimetres and offset[1] is the vertical one.
            MM dx = new MM(offset[0]);
            MM dy = new MM(offset[1]);
            // The printable box moves without changing size: top and left grow by the shift while
            // bottom and right shrink by the same amount. Example: margins top 10, bottom 10, left
            // 20, right 20 with offset {2, 3} become top 13, bottom 7, left 22, right 18.
            paperSetting.setMargin(new Margin(margin.getTop().add(dy), margin.getLeft().add(dx),
                    margin.getBottom().subtract(dy), margin.getRight().subtract(dx)));
            shifted.add(paperSetting);
        }
        return shifted;
    }

    /**
     * 纸张的宽度, 横向时是纸张的高.
     */
    public static UNIT getPaperWidth(PaperSettingProvider paperSetting) {
        PaperSize size = paperSetting.getPaperSize();
        // In landscape the paper is turned, so its width is the paper size's height; otherwise it
        // is the size's width.
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE ? size.getHeight() : size.getWidth();
    }

    /**
     * This is the counterpart of getPaperWidth: in landscape the height is the paper size's width.
     */
    public static UNIT getPaperHeight(PaperSettingProvider paperSetting) {
        PaperSize size = paperSetting.getPaperSize();
        return paperSetting.getOrientation() == PaperSettingProvider.LANDSCAPE ? size.getWidth() : size.getHeight();
    }

    /**
     * The browser background is the workbook's own web background when one is set, otherwise the
     * global one, and null when neither exists.
     */
    public static Background getBrowserBackgroundFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        if (attr != null && attr.getBackground() != null) {
            return attr.getBackground();
        }
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        return global == null ? null : global.getBackground();
    }

    /**
     * 模板和全局引入的 css.
     */
    public static String[] getImportedCssFromWorkBook(FineBook book) {
        // Global imports are added first, then the workbook's, and a path already in the list is
        // skipped, so a duplicate keeps its first position. Example: global {a.css} and workbook
        // {b.css, a.css} give {a.css, b.css}.
        List list = new ArrayList();
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        for (int k = 0; k < 2; k++) {
            ReportWebAttr current = k == 0 ? global : attr;
            // A missing global or workbook attribute adds nothing to the list.
            for (int i = 0; current != null && i < current.getCSSImportCount(); i++) {
                if (!list.contains(current.getCSSImport(i))) {
                    list.add(current.getCSSImport(i));
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 模板和全局引入的 js.
     */
    public static String[] getImportedJsFromWorkBook(FineBook book) {
        // This uses the same merge as the CSS list: global JS imports first, then the workbook's,
        // with duplicates dropped by equals.
        List list = new ArrayList();
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        for (int k = 0; k < 2; k++) {
            ReportWebAttr current = k == 0 ? global : attr;
            for (int i = 0; current != null && i < current.getJSImportCount(); i++) {
                if (!list.contains(current.getJSImport(i))) {
                    list.add(current.getJSImport(i));
                }
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * 模板的服务器打印设置, 没有时为 null.
     */
    public static Printer getPrinterFromWorkBook(FineBook book) {
        ReportWebAttr attr = book == null ? null : book.getReportWebAttr();
        return attr == null ? null : attr.getPrinter();
    }

    /**
     * Returns whether paged preview centres the page; it is false when neither the workbook nor
     * the global settings have a WebPage.
     */
    public static boolean isWebPageViewAtCenter(ReportWebAttr webAttr) {
        WebPage page = webPage(webAttr);
        return page != null && page.isViewAtCenter();
    }

    /**
     * Returns the TDHeavy flag of the WebPage in effect, and false when there is none.
     */
    public static boolean isWebPageTDHeavy(ReportWebAttr webAttr) {
        WebPage page = webPage(webAttr);
        return page != null && page.isTDHeavy();
    }

    /**
     * Returns the paint-model flag of the WebPage in effect, and false when there is none.
     */
    public static boolean isWebPagePaintModel(ReportWebAttr webAttr) {
        WebPage page = webPage(webAttr);
        return page != null && page.isPaintModel();
    }

    /**
     * 分页预览的网页设置: 模板没有时用全局的.
     */
    private static WebPage webPage(ReportWebAttr webAttr) {
        // A workbook WebPage wins outright; the global one is used only when the workbook has
        // none, and the two are never merged field by field.
        if (webAttr != null && webAttr.getWebPage() != null) {
            return webAttr.getWebPage();
        }
        ReportWebAttr global = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        return global == null ? null : global.getWebPage();
    }

    /**
     * 重算报表中格子的公式, 返回重算过的格子(RelationElem).
     */
    public static List recalculate(Report report, Calculator calculator, Map parameterMap, Iterator ceIt, boolean reCalRF) {
        // Each recalculated cell becomes a RelationElem tagged with the report's sheet index.
        List changed = new ArrayList();
        int sheetIndex = 0;
        // The report's position in its book is found by identity; if the report is not found or
        // has no book, the index stays 0.
        for (int i = 0; report != null && report.getBook() != null && i < report.getBook().getReportCount(); i++) {
            sheetIndex = report.getBook().getReport(i) == report ? i : sheetIndex;
        }
        // The calculator gets the report and its table data source before any formula runs. A
        // result-formula list is created only when none is present, so a list from an earlier run
        // is kept.
        calculator.setAttribute(Report.class, report);
        if (report != null && report.getTableDataSource() != null) {
            calculator.setAttribute(TableDataSource.class, report.getTableDataSource());
        }
        if (calculator.getAttribute(ScriptUtils.RES_FM_LIST) == null) {
            calculator.setAttribute(ScriptUtils.RES_FM_LIST, new ArrayList());
        }
        // A null parameter map becomes an empty one, so the name space always exists.
        NameSpace parameterNS = ParameterMapNameSpace.create(parameterMap == null ? new HashMap() : parameterMap);
        calculator.pushNameSpace(parameterNS);
        // Parameter names are pushed first and cell values second; the finally block removes them
        // in reverse order, even when a formula throws.
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        try {
            while (ceIt.hasNext()) {
                CellElement ce = (CellElement) ceIt.next();
                Object value = ce.getValue();
                // Result formulas always run, and their failures are not caught here, so one
                // failure ends the whole loop.
                if (value instanceof ResultFormula) {
                    ScriptUtils.executeCellElementResultFormula(calculator, (ResultFormula) value, report,
                            report == null ? null : report.getTableDataSource(), ce, true);
                    changed.add(new RelationElem(sheetIndex, ce));
                } else if (reCalRF && value instanceof Formula) {
                    try {
                        ScriptUtils.executeNormalFormula(calculator, (Formula) value, ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
                        changed.add(new RelationElem(sheetIndex, ce));
                    } catch (RuntimeException e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            }
        } finally {
            calculator.removeNameSpace(SimpleCellValueNameSpace.getInstance());
            calculator.removeNameSpace(parameterNS);
        }
        return changed;
    }

    /**
     * 提交填报工作簿中所有报表的数据.
     */
    public static void submit(WriteWorkBook book, TemplateWorkBook template, Map parameterMap) throws WriteException {
        // Reports are submitted in index order with verification on; a WriteException from one
        // report stops the loop, so later reports are not submitted.
        for (int i = 0; i < book.getReportCount(); i++) {
            submit(book, template, parameterMap, i, false);
        }
    }

    /**
     * 提交一个报表的数据. 提交前先校验, 校验不通过时不提交.
     *
     * @param reportIndex 报表的序号
     * @param skipVerify 是否跳过校验
     */
    public static void submit(WriteWorkBook book, TemplateWorkBook template, Map parameterMap, int reportIndex,
                              boolean skipVerify) throws WriteException {
        WriteECReport report = book.getWriteReport(reportIndex);
        TemplateReport templateReport = template.getTemplateReport(reportIndex);
        // Only WorkSheet templates carry write attributes. Any other report type, or a sheet
        // without write attributes, returns without verifying or submitting.
        if (!(templateReport instanceof WorkSheet)) {
            return;
        }
        ReportWriteAttrProvider attr = ((WorkSheet) templateReport).getReportWriteAttr();
        if (attr == null) {
            return;
        }
        // Verification runs only when it is not skipped and at least one verifier exists, using a
        // calculator built from the write report, the template and the parameters.
        if (!skipVerify && attr.getVerifierCount() > 0) {
            Verifier[] failed = attr.checkVerifiers(ReportWriteAttr.createCalculator(report, template, parameterMap));
            // Any failing verifier blocks submission, but only the first failure's message, placed
            // after ERROR_PREFIX, goes into the exception.
            if (failed.length > 0) {
                throw new WriteSubmitException(ReportWriteAttr.ERROR_PREFIX + failed[0].getMessage(), false);
            }
        }
        attr.submit(report, template, parameterMap);
    }

    /**
     * 预览数据集的前 rowCount 行: colModel 是列(名字, 宽度), content 是表格.
     */
    public static JSONObject tableDataToFlexgridObject4WebPreview(TableData tableData, int rowCount) throws Exception {
        // rowCount is passed to the data model and also bounds the row loop below.
        DataModel model = tableData.createDataModel(Calculator.createCalculator(), rowCount);
        try {
            JSONArray colModel = new JSONArray();
            int columnCount = model.getColumnCount();
            for (int c = 0; c < columnCount; c++) {
                // Each column is described by its name twice, as display and as name, with a fixed
                // width of 100.
                colModel.put(new JSONObject().put("display", model.getColumnName(c)).put("name", model.getColumnName(c)).put("width", 100));
            }
            StringBuffer content = new StringBuffer("<table>");
            // The loop stops at rowCount or at the first missing row, whichever comes first.
            // Example: rowCount 3 on a data set with two rows gives two tr elements.
            for (int r = 0; r < rowCount && model.hasRow(r); r++) {
                content.append("<tr>");
                for (int c = 0; c < columnCount; c++) {
                    // Each value is turned into a string and HTML-encoded before it is placed
                    // inside a td element.
                    content.append("<td>").append(CodeUtils.htmlEncode(Utils.objectToString(model.getValueAt(r, c)))).append("</td>");
                }
                content.append("</tr>");
            }
            content.append("</table>");
            return new JSONObject().put("colModel", colModel).put("content", content.toString());
        } finally {
            // The model is released even when building the JSON fails.
            model.release();
        }
    }

    /**
     * 预览出错时的列.
     */
    public static JSONArray getFlexgridPreviewErrorTitle() throws JSONException {
        // The column model has a single column named error, 300 wide, for showing a preview
        // failure.
        return new JSONArray().put(new JSONObject().put("display", "Error").put("name", "error").put("width", 300));
    }
}
