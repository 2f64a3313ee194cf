/*
 * Builds a JSON table header for a region of a report. writeReportToJSON covers the whole report
 * with the clip (0, 0, columns, rows) and passes through clipReport2JSON to createTable.
 * createTable reads only the clip's columns. It puts the pixel width of each clipped column into
 * "colgroup" and their sum into "width".
 */
package com.fr.web.core;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;
import com.fr.web.core.cwriter.CellJSONWriter;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Rectangle;

/**
 * Report writer in json format. 
 */
public class JSONWriter {

	/**
     * 根据模板写报表.
     * 
     * @param reportCase 模板元素组织以及相关边界信息
     * @param reportIndex 报表索引 
     * @param cellWriter 主要负责相应的单元格转换成json的控制逻辑
     * @param repo 环境
     * @return 输出的json对象
     * @throws JSONException 
     */
	public JSONObject writeReportToJSON(WebReportCase reportCase, int reportIndex, CellJSONWriter cellWriter, Repository repo) throws JSONException {
		// Clip width and height are column and row counts, not pixels.
		return clipReport2JSON(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()), reportIndex, cellWriter, repo);
	}

	public JSONObject clipReport2JSON(WebReportCase reportCase, Rectangle clip, int reportIndex, CellJSONWriter cellWriter, Repository repo) throws JSONException {
		return createTable(cellWriter, reportCase, clip, repo);
	}
	
	private JSONObject createTable(CellJSONWriter cellWriter, WebReportCase reportCase, Rectangle clip, Repository repo) throws JSONException {
		JSONObject table = new JSONObject();

		int width = 0;
		JSONArray columnWidthArr = new JSONArray();
		table.put("colgroup", columnWidthArr);
		int i = clip.x;
        // Columns run from clip.x up to, but not including, clip.x + clip.width. For example, x =
        // 2 and width 3 with widths 50, 60 and 70 give colgroup [50, 60, 70] and width 180. A
        // width of 0 gives an empty array and width 0.
        for (int len = clip.width + i; i < len; i++) {
            int columnWidth = reportCase.getColumnPixWidth(i);
            columnWidthArr.put(columnWidth);
            width += columnWidth;
        }
        table.put("width", width);
        
		return table;
	}
	
}
