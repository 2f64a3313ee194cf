/*
 * Computes the display value of a single cell from the raw "value" the client sends, by passing it
 * through that cell's Present with a calculator bound to the current report and cell. The result
 * is stored on the cell and written back as JSON. The request ends with no body when the indices
 * are invalid, the cell or its Present is missing, or no value was sent. Image and Painter results
 * are first drawn into an image sized to the cell's merged area and saved as an attachment, and
 * the attachment config is sent in their place.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Utils;
import com.fr.base.present.Present;
import com.fr.cache.Attachment;
import com.fr.data.TableDataSource;
import com.fr.json.JSONArray;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.report.report.Report;
import com.fr.report.report.WriteECReport;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.FU;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 后台计算填报报表单元格的value显示.
 */
public class WritePresentAction implements ActionCMD {

	/**
	 * 获取命令.
	 * @return 命令.
	 */
    public String getCMD() {
        return "write_present";
    }

    /**
     * 执行命令..
     *  @param req  请求
     *  @param res  响应
     *  @param sessionID 会话id
     * @throws Exception 处理或写响应出错时抛出异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(sessionID);
        //报表超时
        if(sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
		}

        //得到当前编辑的报表
        WriteWorkBook storedWorkBook = (WriteWorkBook)sessionIDInfor.getWorkBook2Show();
		int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
        int columnIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
        int rowIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();

		// Negative indices or a report index at or past the sheet count end the request with an
		// empty response; there is no upper-bound check on column or row here.
		if (needToReturn(reportIndex, columnIndex, rowIndex, storedWorkBook)){
			return;
		}
        
		WriteECReport currentReport = storedWorkBook.getWriteReport(reportIndex);
        WriteCellElement cell = currentReport.getWriteCellElement(columnIndex, rowIndex);
        // No cell at that position also ends with an empty response.
        if(cell == null){
        	return;
        }
        Present present = cell.getPresent();
        //找不到有意义转换，就直接返回
        if(present == null){
            return;
        }

		// The report, cell name space, context data source and this cell's position let formulas
		// inside the Present resolve relative to the edited cell.
		Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, currentReport);
        calculator.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        calculator.setAttribute(TableDataSource.class, sessionIDInfor.getContextBook());
		calculator.setAttribute(ColumnRow.class, ColumnRow.valueOf(columnIndex, rowIndex));
        
		Object resObject = dealWithPresent(present, req, calculator);//转换
		// This runs before image handling, so the cell keeps the raw result (an Image or Painter)
		// rather than the attachment config sent to the client.
		cell.setPresentValue(resObject);
		resObject = dealWithImageObject(cell, currentReport, resObject);
		// A null result, for example when no "value" was sent, writes nothing.
		if(resObject != null){
            PrintWriter writer = WebUtils.createPrintWriter(res);
			writer.print(BaseUtils.jsonEncode(resObject));
			writer.flush();
			writer.close();
		}
    }

	private boolean needToReturn(int reportIndex, int columnIndex, int rowIndex, WriteWorkBook storedWorkBook) {
		return reportIndex < 0
				|| storedWorkBook.getReportCount() <= reportIndex
				|| columnIndex < 0
				|| rowIndex < 0;
	}

	/**
	 * Sums the row heights across the cell's row span and the column widths across its column span
	 * in FU, then converts both to pixels at 96 DPI. Example: a cell at row 2 with row span 2 adds
	 * the heights of rows 2 and 3. Other result types pass through unchanged.
	 */
	private Object dealWithImageObject(WriteCellElement cell, WriteECReport currentReport, Object resObject) {
		if (resObject instanceof Image || resObject instanceof Painter) {
			long cellHeight = 0;
			int ri = cell.getRow();
			int rs = cell.getRowSpan() + cell.getRow();
			for (; ri < rs; ri ++) {
				cellHeight += currentReport.getRowHeight(ri).toFU();
			}
			long cellWidth = 0;
			int ci = cell.getColumn();
			int cs = cell.getColumnSpan() + cell.getColumn();
			for (; ci < cs; ci ++) {
				cellWidth += currentReport.getColumnWidth(ci).toFU();
			}

			Image resImage = CellUtils.value2Image(resObject, 96, cell.getStyle(),
					FU.getInstance(cellWidth).toPixI(96), FU.getInstance(cellHeight).toPixI(96));
			// Sending the attachment config in place of the image itself lets the client fetch the
			// image separately.
			Attachment attach = AttachmentService.getInstance().addAttachment(resImage);
			resObject = attach.toConfig();
		}
		return resObject;
	}


    /**
     * 用给定的计算环境转换请求中的值,同时考虑到数组的情况.
     * @param present 转换
     * @param req 请求
     * @param calculator 计算
     * @return 转换后的值
     */
    private Object dealWithPresent(Present present,HttpServletRequest req,Calculator calculator)
            throws Exception{
        String value = WebUtils.getHTTPRequestParameter(req, "value");
        if (value == null){
            return null;
        }
        Object resObject;
        Object decoded = null;
        // Only text containing both '[' and ']' is tried as JSON. Example: "[1,2]" decodes to an
        // array, while "a[b]" fails to parse and falls back to the plain string.
        if(value.indexOf('[')!=-1 && value.indexOf(']')!=-1){ //可能是数组
            try {
                decoded = BaseUtils.jsonDecode(value);
            } catch (Exception e) {
                decoded = null;
            }
        }
        if(decoded instanceof JSONArray){
            JSONArray ja = (JSONArray)decoded;
            // A decoded array is converted to the report's array type before presenting; a
            // non-array JSON result is ignored and the original string is used instead.
            resObject = present.present(BaseUtils.JSONArrayToFArray(ja), calculator);
        } else {
            resObject = present.present(value, calculator);
        }
        return resObject;
    }
}
