/*
 * Takes cell values posted from a fill-in page and applies them to the report workbook kept in the
 * session, then recalculates the cells that depend on an edited cell and answers with JSON.
 * modifyCellElementValue parses the posted report XML into a new WorkBook, copies every posted
 * cell value into the stored workbook through the subclass's saveCellElement, and returns the
 * edited cell; calculateCell then takes that cell, recalculates the cells that depend on it, and
 * writes their new values. readContent renders a sheet of the session workbook, first importing
 * any stashed data. present converts one value through a cell's Present and answers with the
 * result. Subclasses supply saveCellElement and getDeclareRecordType, and may override
 * prepareCalPresent4Recal, doPresent4Recal and doHyperlink4Recal, which do nothing here.
 */
package com.fr.web.core.service;

import com.fr.base.Base64;
import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.form.ui.MultiFileEditor;
import com.fr.general.ComparatorUtils;
import com.fr.general.DeclareRecordType;
import com.fr.general.Decrypt;
import com.fr.general.FArray;
import com.fr.general.FRLogManager;
import com.fr.general.FRLogger;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.FineBook;
import com.fr.main.impl.WorkBook;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.ShrinkFitable;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.report.web.WebWrite;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.stable.xml.FRFile;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cell修改完毕之后，后台进行重新运算的Action
 * 是抽象类
 * 实际上是数据更新
 */
public abstract class CalculatableAction extends DataAction {

    /**
     * 获取前端修改过的Cell，后台相应的Cell，并返回该前端修改过的Cell
     *
     * @param sessionIDInfor 会话信息
     * @param req            请求
     * @param reportXMLContent            报表XML
     * @return 前端修改过的Cell
     */
    protected CellElement modifyCellElementValue(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, String reportXMLContent)
            throws Exception {
        // The XML string is encoded as UTF-8 bytes so that WorkBook.readStream can parse it into a
        // fresh workbook that is separate from the stored one.
        ByteArrayInputStream input = new ByteArrayInputStream(reportXMLContent.getBytes("UTF-8"));

        WorkBook newWorkBook = new WorkBook();
        newWorkBook.readStream(input, false);
        ResultWorkBook storedWorkBook = sessionIDInfor.getWorkBook2Show();
        // An editrow parameter marks a single edited cell, located by the editcol and editrow
        // parameters. Its sheet is found by comparing editReportIndex with each report name, and
        // if several names match, the last one wins.
        String editRow = WebUtils.getHTTPRequestParameter(req, "editrow");
        CellElement editCell = null;
        if (editRow != null) {
            String reportIndex = WebUtils.getHTTPRequestParameter(req, "editReportIndex");
            ECReport report = null;
            for (int i = 0; i < newWorkBook.getReportCount(); i++) {
                if (ComparatorUtils.equals(reportIndex, newWorkBook.getReportName(i))) {
                    report = (ECReport)newWorkBook.getReport(i);
                }
            }
            editCell = report
                    .getCellElement(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "editcol")),
                            Integer.parseInt(editRow));
        }

        // The returned cell belongs to the parsed workbook, not to the stored one, so it still
        // carries the posted value after this copy step.
        traversalWorkBook(newWorkBook, storedWorkBook);

        return editCell;
    }


    /**
     * 遍历参数工作簿
     *
     * @param newWorkBook    新的工作簿
     * @param storedWorkBook 存在的工作簿
     */
    private void traversalWorkBook(WorkBook newWorkBook, ResultWorkBook storedWorkBook) {
        int newReportCount = newWorkBook.getReportCount();

        for (int i = 0; i < newReportCount; i++) {
            ECReport newReport = (ECReport) newWorkBook.getReport(i);
            // The report names in the posted workbook hold numbers, and each name is parsed as the
            // index of the matching stored report. A non-numeric name makes Integer.valueOf throw
            // NumberFormatException.
            Report storedReport = storedWorkBook.getReport(Integer.valueOf(newWorkBook.getReportName(i)));

            Iterator ceIt = newReport.cellIterator();
            Object value = null;
            while (ceIt.hasNext()) {
                CellElement newCellElement = (CellElement) ceIt.next();
                // The stored counterpart returned by the subclass is written to without a null
                // check, so saveCellElement must always return a cell.
                CellElement storedCellement = saveCellElement(storedReport, newCellElement);
                value = newCellElement.getValue();
                // A posted attachment is wrapped in a one-element FArray when the stored cell's
                // widget is a MultiFileEditor. Otherwise it becomes a single FRFile built from the
                // attachment's type, file name and bytes.
                if (value instanceof Attachment) {
                    Attachment attach = (Attachment) value;
                    if (storedCellement instanceof WidgetAttrElem && ((WidgetAttrElem) storedCellement).getWidget() instanceof MultiFileEditor) {
                        value = new FArray();
                        ((FArray) value).add(attach);
                    } else {
                        value = new FRFile(attach.getType(), attach.getFilename(), attach.getBytes());
                    }

                } else if (value instanceof Decrypt) {
                    Decrypt decrypt = (Decrypt) value;
                    // A Decrypt value is not stored as is; it is replaced by the result of
                    // Decrypt.decrypt on its original password and pwd.
                    value = Decrypt.decrypt(decrypt.getOriginalPassword(), decrypt.getPwd());
                }
                storedCellement.setValue(value);
            }

            // Shrinking runs once per report, after all of its cells have been written, so that it
            // sees the final values.
            if (storedReport instanceof ShrinkFitable) {
                ((ShrinkFitable) storedReport).shrinkTOFit();
            }
        }
    }

    /**
     * 读表中内容
     *
     * @param req       请求
     * @param res       响应
     * @param sessionID 会话ID
     */
    protected void readContent(HttpServletRequest req, HttpServletResponse res, String sessionID)
            throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown or expired session is reported through the error handler, and nothing is
        // rendered.
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        String cutPage = WebUtils.getHTTPRequestParameter(req, "__cutpage__");
        // 获得当前正在第几页，默认应该是第1页
        int pn = WebUtils.receivePageNumber(req);
        // When the __cutpage__ parameter is present, a page number of 0 is raised to 1, so paged
        // output starts on the first page.
        if (cutPage != null && pn == 0) {
            pn = 1;
        }

        // Without a reportIndex parameter, the first sheet (index 0) is rendered.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);

        ECReport report = (ECReport) sessionIDInfor.getReport2Show(reportIndex);
        Object stashData = sessionIDInfor.getAttribute("stash_data");
        // Stashed data is imported into the sheet about to be shown and then removed from the
        // session, so a later read does not import it again.
        if (stashData != null) {
            importStashData(Utils.objectToString(stashData), report, reportIndex);
            sessionIDInfor.removeAttribute("stash_data");
        }
        // This start declaration is paired with declareWebWriteEnd in the finally block, so the
        // end is declared even when writing fails. Such a failure is rethrown wrapped by
        // createLogPackedException.
        FRLogManager
                .declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(),
                        getDeclareRecordType());
        ReportWebAttr reportWebAttr = sessionIDInfor.getContextBook().getReportWebAttr();
        boolean isPosAtLeft = isWriteViewAtLeft(reportWebAttr);
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writeECPane(req, writer, report, reportIndex, cutPage, pn, new ReportRepositoryDeal(req,sessionIDInfor, 96), isPosAtLeft);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            throw FRLogManager.createLogPackedException(e);
        } finally {
            FRLogManager.declareWebWriteEnd();
        }
    }

    /**
     * 填报页面是否靠左显示，报表未设置时取全局设置
     *
     * @param reportWebAttr 报表设置的网络属性
     * @return 是否靠左显示
     */
    public boolean isWriteViewAtLeft(ReportWebAttr reportWebAttr) throws Exception {
        // Resolution order: the report's own attribute, then the global ReportWebAttr when the
        // report has none or its WebWrite is null, then true when neither supplies a WebWrite. For
        // example, a report attribute without a WebWrite plus a global one with isViewAtLeft false
        // gives false.
        if (reportWebAttr == null) {
            reportWebAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
        }
        WebWrite webWrite = reportWebAttr == null ? null : reportWebAttr.getWebWrite();
        if (webWrite == null){
            reportWebAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
            webWrite = reportWebAttr == null ? null : reportWebAttr.getWebWrite();
        }
        return  webWrite == null ? true : webWrite.isViewAtLeft();
    }

    protected abstract DeclareRecordType getDeclareRecordType();

    /**
     * 表中内容存入缓存
     *
     * @param storedReport   存在的报表
     * @param newCellElement 前端传来的单元格
     * @return 存在的报表中对应的单元格
     */
    protected abstract CellElement saveCellElement(Report storedReport, CellElement newCellElement);

    /**
     * The writer is created before the try block, so both the success JSON and the error JSON are
     * written to the same response.
     */
    protected void calculateCell(ReportSessionIDInfor sessionIDInfor, CellElement editCell, HttpServletRequest req,
                                 HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        try {
            FineBook storedWorkBook = sessionIDInfor.getWorkBook2Show();
            int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "editReportIndex")).intValue();

            // A negative editReportIndex, or a request with no edited cell, skips recalculation.
            if (reportIndex < 0 || editCell == null) {
                return;
            }

            // loadidxs lists the sheet indices already loaded on the page, and load_mark gets a 1
            // at each of them. For example, "[0,2]" with three reports gives {1,0,1}. An index
            // outside the report count throws, and the client receives the error JSON.
            JSONArray loadJA = new JSONArray(WebUtils.getHTTPRequestParameter(req, "loadidxs"));
            int[] load_mark = new int[storedWorkBook.getReportCount()];
            for (int i = 0; i < loadJA.length(); i++) {
                load_mark[loadJA.getInt(i)] = 1;
            }

            JSONArray ja = new JSONArray();

            dealWithCells(req, sessionIDInfor, editCell, storedWorkBook, reportIndex, ja, load_mark);

            // A successful answer has the shape {"success":true,"array":[...]}, while a failure
            // has the shape {"error":message}.
            JSONObject rejo = new JSONObject();
            rejo.put("success", true);
            rejo.put("array", ja);
            rejo.write(writer);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);

            JSONObject jo = new JSONObject();
            jo.put("error", e.getMessage());
            jo.write(writer);
        }

        writer.flush();
        writer.close();
    }

    /**
     * 处理单元格
     *
     * @param sessionIDInfor 会话信息
     * @param editCell       待编辑单元格
     * @param req            请求
     * @param storedWorkBook 当前工作簿
     * @param reportIndex    工作簿索引
     * @param ja             json数组
     * @param load_mark      已加载的工作表标记
     */
    private void dealWithCells(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor, CellElement editCell, FineBook storedWorkBook, int reportIndex, JSONArray ja, int[] load_mark) {
        try {
            // The stored sheet recalculates starting from the edited position, using the edited
            // value and the session parameters. It returns a RelationElem for each affected cell,
            // carrying that cell's sheet index.
            List reList = ((CalculatableReport) storedWorkBook.getReport(reportIndex))
                    .recalculateCertainCell(ColumnRow.valueOf(editCell.getColumn(), editCell.getRow()),
                            editCell.getValue(),
                            sessionIDInfor.getParameterMap4Execute());
            // The calculator comes from the overridable hook and is null by default; it is only
            // passed on to doPresent4Recal.
            Calculator cal = prepareCalPresent4Recal(sessionIDInfor);
            int len = reList.size();
            for (int i = 0; i < len; i++) {
                RelationElem re = (RelationElem) reList.get(i);
                // Cells on sheets the page has not loaded are left out of the answer.
                if (load_mark[re.getSheetIndex()] != 1) {
                    continue;
                }

                //把cellValue信息存起来
                JSONObject jo = new JSONObject();
                CellElement ce = re.getCell();
                jo.put("idx", re.getSheetIndex());
                jo.put("col", ce.getColumn());
                jo.put("row", ce.getRow());
                Object value = re.getCell().getValue();
                // A formula result is unwrapped. An Image result cannot be sent as plain JSON, so
                // it is encoded as a PNG data URL under cv.src.
                if (value instanceof ResultFormula) {
                    value = ((ResultFormula) value).getResult();
                    if (value instanceof Image) {
                        //重新计算后如果直接返回图片，只能是Base64方式返回
                        Image image = (Image) value;
                        //data:[<MIME-type>][;charset=<encoding>][;base64],<data>
                        jo.put("cv", new JSONObject().put("src", "data:image/png;base64," + Base64.encode(image, "png")));
                    }
                }
                if (!jo.has("cv")) {
                    jo.put("cv", WebUtils.object2JSONable(value));
                }

                // The hooks run before checkHiddenColRow, so any keys they add to jo are also
                // present in the shifted copies made there.
                this.doPresent4Recal(jo, cal, storedWorkBook, re, ce, value);

                this.doHyperlink4Recal(jo, storedWorkBook, re, ce, new ReportRepositoryDeal(req,sessionIDInfor));
                // The shifted copies are appended before the original entry at the next step, so
                // in the array they come ahead of it.
                checkHiddenColRow(re, sessionIDInfor, ce, ja, jo);

                ja.put(jo);
            }
        } catch (Exception e) {
            // Any exception stops the remaining cells and is passed on to the caller, which
            // answers with the error JSON instead of success.
            FRLogger.getLogger().info("parse error @" + getClass().getName());
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 检查隐藏的行和列
     *
     * @param re             ReportElement
     * @param sessionIDInfor 会话信息
     * @param ce             单元格
     * @param ja             json数组
     * @param jo             json对象
     */
    private void checkHiddenColRow(RelationElem re, ReportSessionIDInfor sessionIDInfor, CellElement ce, JSONArray ja, JSONObject jo) {
        // A cell whose row height is zero gets an extra entry with row+1, and one whose column
        // width is zero gets an extra entry with col+1. When both are zero, two copies are added,
        // each shifted in one coordinate only. Errors are just logged, and the original entry is
        // still added by the caller.
        ECReport report = (ECReport) sessionIDInfor.getWorkBook2Show().getReport(re.getSheetIndex());
        try{
            if (report.getRowHeight(ce.getRow()).equal_zero()) {
                addMergeCell(ja,jo, "row");
            }
            if (report.getColumnWidth(ce.getColumn()).equal_zero()) {
                addMergeCell(ja,jo, "col");
            }
        }catch (Exception e){
            FRContext.getLogger().error(e.getMessage());
        }
    }

    /**
     * 把合并单元格处理
     *
     * @param ja json数组
     * @param jo json对象
     * @param tag 要后移一位的属性，row或col
     */
    private void addMergeCell(JSONArray ja,JSONObject jo,String tag) throws Exception{
        // The copy is made through a string round trip, so changing it leaves jo untouched. For
        // example, {"idx":0,"col":3,"row":5} with tag "row" appends {"idx":0,"col":3,"row":6}.
        JSONObject jo_temp = new JSONObject(jo.toString());
        int row = Integer.valueOf(jo_temp.get(tag).toString()) + 1;
        jo_temp.put(tag,row);
        ja.put(jo_temp);
    }

    /**
     * 准备执行预计算
     *
     * @param sessionIDInfor 会话信息
     * @return 计算器，默认为null
     */
    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        // The default of null means subclasses that need a calculator for doPresent4Recal must
        // build it here.
        return null;
    }

    /**
     * 为重计算单元格添加显示信息
     *
     * @param jo          json对象
     * @param cal         计算器
     * @param storedWorkBook         已存表
     * @param re          ReportElement
     * @param cell        单元格
     * @param value       值
     * @throws Exception
     */
    protected void doPresent4Recal(JSONObject jo, Calculator cal,
                                   FineBook storedWorkBook, RelationElem re, CellElement cell, Object value)
            throws Exception {
    }

    /**
     * 为重计算单元格添加超链
     *
     * @param jo            json对象
     * @param storedWorkBook            工作簿
     * @param re            ReportElement
     * @param cell          单元格
     * @param repo ReportRepositoryDeal
     * @throws Exception
     */
    protected void doHyperlink4Recal(JSONObject jo, FineBook storedWorkBook,
                                     RelationElem re, CellElement cell, ReportRepositoryDeal repo)
            throws Exception {
    }

    /**
     * 按单元格的形态转换传入的值，并返回转换结果
     *
     * @param sessionIDInfor 会话信息
     * @param req            请求
     * @param res            响应
     */
    protected static void present(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session workbook must be a WriteWorkBook, or the cast throws ClassCastException. The
        // rptIdx, col and row parameters locate the cell.
        WriteWorkBook storedWorkBook = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
        int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
        int columnIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
        int rowIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();

        // Only negative indices and a report index at or past the report count are rejected here.
        // A column or row beyond the sheet is caught by the null cell check below.
        if (needToReturn(reportIndex, columnIndex, rowIndex, storedWorkBook)) {
            return;
        }

        WriteECReport currentReport = storedWorkBook.getWriteReport(reportIndex);

        WriteCellElement cell = currentReport.getWriteCellElement(columnIndex, rowIndex);
        // Without a cell or a Present, nothing is written to the response.
        if (cell == null) {
            return;
        }

        Present present = cell.getPresent();
        if (present == null) {
            return;
        }

        // The calculator gets the current sheet, a cell-value name space, the session's context
        // book as the table data source, and the cell position, so the Present evaluates relative
        // to this cell.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, currentReport);
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
        calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(columnIndex, rowIndex));

        // The value parameter is JSON-decoded before being presented. The raw result is kept as
        // the cell's present value before any image conversion, so the cell holds the Image or
        // Painter while the client receives the attachment config.
        Object resObject = present.present(BaseUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "value")), calculator);
        cell.setPresentValue(resObject);
        resObject = dealWithImageObject(cell, currentReport, resObject);

        // A null result produces an empty response body.
        if (resObject != null) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(BaseUtils.jsonEncode(resObject));
            writer.flush();
            writer.close();
        }
    }


    private static boolean needToReturn(int reportIndex, int columnIndex, int rowIndex, WriteWorkBook storedWorkBook) {
        return reportIndex < 0 || storedWorkBook.getReportCount() <= reportIndex || columnIndex < 0 || rowIndex < 0;
    }

    /**
     * The height is the sum of the spanned rows' heights and the width is the sum of the spanned
     * columns' widths, both in FU. For example, a cell at row 2 with row span 3 adds up the
     * heights of rows 2, 3 and 4. Both sizes are converted to pixels with the same factor that is
     * passed to value2Image, and the rendered image is stored as an attachment whose config
     * replaces the value.
     */
    private static Object dealWithImageObject(WriteCellElement cell, WriteECReport currentReport, Object resObject) {
        if (resObject instanceof Image || resObject instanceof Painter) {
            long cellHeight = 0;

            int ri = cell.getRow();
            int rs = cell.getRowSpan() + cell.getRow();
            for (; ri < rs; ri++) {
                cellHeight += currentReport.getRowHeight(ri).toFU();
            }

            long cellWidth = 0;

            int ci = cell.getColumn();
            int cs = cell.getColumnSpan() + cell.getColumn();
            for (; ci < cs; ci++) {
                cellWidth += currentReport.getColumnWidth(ci).toFU();
            }
            Image resImage = CellUtils.value2Image(resObject, 96,
                    cell.getStyle(),
                    FU.getInstance(cellWidth).toPixI(96),
                    FU.getInstance(cellHeight).toPixI(96));

            Attachment attach = AttachmentService.getInstance().addAttachment(resImage);
            resObject = attach.toConfig();
        }
        return resObject;
    }

    /**
     * 将重置单元格前存入存入单元格中的数据导入到重置后的单元格中
     * @param data 存入数据
     * @param report 报表
     * @param reportIndex 工作表编号
     */
   private void importStashData(String data,ECReport report,int reportIndex ){
       // Only writable sheets take stash data. The stash is a JSON array with one object per sheet
       // index, and an index past its end is ignored.
       if(!(report instanceof WriteECReport)){return;}
       try {
           JSONArray config = new JSONArray(data);
           if (reportIndex > config.length() - 1) {
               return;
           }
           JSONObject jo = config.getJSONObject(reportIndex);

           // Each sheet entry must hold cvs, irs, drs and rs. If any of them is missing, an
           // exception is thrown and logged, and nothing is imported for that sheet. Note that rs
           // is passed to importStashData before irs and drs.
           JSONObject cvs = jo.getJSONObject("cvs");
           JSONArray irs = jo.getJSONArray("irs");
           JSONArray drs = jo.getJSONArray("drs");
           JSONArray rs = jo.getJSONArray("rs");
           ((WriteECReport) report).importStashData(cvs,rs, irs, drs);

       } catch (Exception e) {
           FRContext.getLogger().error(e.getMessage());
       }
   }
}
