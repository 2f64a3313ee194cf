/*
 * Applies data submitted from offline filling to the session's write workbook for the
 * "write_offline_import" command. The config parameter is a JSON array with one object per report,
 * matched by index. For each report, row insertions and deletions are replayed first, then cell
 * values are set, then the report is recalculated with the session's execution parameters. The
 * reply is a JSON object whose status is "success", "failed" or a session-timeout message, written
 * through OfflineUtils.offlineWrite.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.OfflineUtils;
import com.fr.base.Utils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.main.workbook.WriteWorkBook;
import com.fr.report.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 离线填报里提交数据导入服务器的操作
 */
public class WriteOfflineImportAction implements ActionCMD {

	/**
	 * Public and not final; getCMD returns whatever this holds.
	 */
	public static String CMD = "write_offline_import";

	/**
	 * An insert-row entry must split on '-' into exactly this many fields, or it is skipped.
	 */
	private static int INSERT_ROW_PATTEN_LEN = 4;

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		String status = "success";
		if (sessionIDInfor == null) {
			status = "Session timeout!";//提示重新登录
		} else {
			try {
				String config = WebUtils.getHTTPRequestParameter(req, "config");
				JSONArray ja = new JSONArray(config);
				// 执行所有的离线填报数据导入的操作
				WriteWorkBook workBook = (WriteWorkBook) sessionIDInfor.getWorkBook2Show();
				Map paraMap = sessionIDInfor.getParameterMap4Execute();
				// An exception in any report stops the loop and sets status to failed; reports
				// handled earlier keep their changes, since nothing is rolled back.
				for (int i = 0; i < workBook.getReportCount(); i++) {
					WriteECReport report = workBook.getWriteReport(i);
					JSONObject jo = ja.getJSONObject(i);
					insertColRow(report, jo);
					doSetCellValue(report, jo);
					report.recalculate(report, paraMap);
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
				status = "failed";
			}
		}

		PrintWriter writer = WebUtils.createPrintWriter(res);
		JSONObject jo = new JSONObject();
		jo.put("status", status);
		OfflineUtils.offlineWrite(req, res, writer, jo);
	}

	private void insertColRow(WriteECReport report, JSONObject jo) throws Exception {
	    JSONArray insRowArray = (JSONArray) jo.get(OfflineUtils.INS_ROW_ARRAY);
	    // 先排序，再操作
	    int len = insRowArray.length();
        // Sorts the entries in place, ascending, by the number before the first '-', swapping any
        // later smaller key into position i; keys 3, 1, 2 become 1, 3, 2 after i=0 and 1, 2, 3
        // after i=1. An entry without '-' makes substring throw and fails the import.
        for (int i = 0; i < len; i++) {
            String itemA = Utils.objectToString(insRowArray.get(i));
            for (int j = i; j < len; j++) {
                String itemB = Utils.objectToString(insRowArray.get(j));
                if ((Integer.parseInt(itemA.substring(0, itemA.indexOf("-"))) > Integer.parseInt(itemB.substring(0, itemB.indexOf("-"))))) {
                    insRowArray.put(i, itemB);
                    insRowArray.put(j, itemA);
                    itemA = itemB;
                }
            }
        }
        
        int insertCount = insRowArray.length();
        for(int i = 0; i < insertCount; i++) {
            String ins = Utils.objectToString(insRowArray.get(i));
            // Fields are the sort key, a row count, a cell reference for ColumnRow.valueOf, and a
            // mode code.
            String[] con = ins.split("-");
            if (con.length == INSERT_ROW_PATTEN_LEN) {
                int rowCnt = Integer.parseInt(con[1]);
                ColumnRow cr = ColumnRow.valueOf(con[2]);
                // Mode codes 2 and above choose the simple variant, even codes append and odd
                // codes delete: 0 is appendData, 1 deleteData, 2 simpleAppendData and 3
                // simpleDeleteData.
                boolean isSimple = Integer.parseInt(con[3]) >= 2 ? true : false;
                boolean isAppend = Integer.parseInt(con[3]) % 2 == 0 ? true : false;
                boolean beforePoint = false;
                if (isAppend) {
                    if (isSimple) {
                        report.simpleAppendData(cr, beforePoint, rowCnt, false);
                    } else {
                        report.appendData(cr, beforePoint, rowCnt);
                    }
                } else {
                    if (isSimple) {
                        report.simpleDeleteData(cr);
                    } else {
                        report.deleteData(cr);
                    }
                }
            }
        }
	}
	
	// 赋值
    private void doSetCellValue(WriteECReport report, JSONObject jo) throws Exception {
        
        // Keys of this object are cell references parsed with ColumnRow.valueOf; values are the
        // submitted cell values.
        JSONObject resultCells = (JSONObject) jo.get(OfflineUtils.RESULT_CELLS);
        Iterator cells = resultCells.keys();
        while (cells.hasNext()) {
            Object key = cells.next();
            String keyStr = Utils.objectToString(key);
            Object value = resultCells.get(keyStr);
            
            ColumnRow columnRow = ColumnRow.valueOf(keyStr);

            // 处理value
            if (value instanceof JSONObject && ((JSONObject)value).opt("value") != null) {
                value = ((JSONObject)value).get("value");
            }
            
            // Only existing cells are set; references to positions with no cell element are
            // ignored rather than creating new cells.
            if (report.getCellElement(columnRow.column, columnRow.row) != null) {
                report.setCellValue(columnRow.column, columnRow.row, value);
            }
        }
     
    }
    
	public String getCMD() {
		return CMD;
	}

}
