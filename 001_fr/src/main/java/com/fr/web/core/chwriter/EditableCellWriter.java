/*
 * Writes cells for an editable, calculatable report. It adds the data the page needs beyond the
 * base td: row and col attributes, the formula transfer content ("fm"), a format code ("fmt"), a
 * formula-relation flag ("frs"), the JSON cell value ("cv") and the "cehide" class.
 * getWidgetOfCell returns null here, so content is always drawn and widget processing is skipped
 * unless a subclass finds a widget.
 */
package com.fr.web.core.chwriter;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.ResultFormula;
import com.fr.base.Style;
import com.fr.base.TextFormat;
import com.fr.form.ui.MultiFileEditor;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.report.cell.CellElement;
import com.fr.report.core.cal.FormulaRelation;
import com.fr.report.worksheet.CalculatableReport;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.utils.WebUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditableCellWriter extends CellHtmlWriter{
	/**
	 * Queried for formula relations by cell position in processUnwrappedRawValue.
	 */
	private CalculatableReport report;
	
    /**
     * 构造函数
     * @param repo 请求
     * @param reportIndex 报表输出
     * @param report 报表
     */
	public EditableCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
		super(repo, reportIndex, report.getReportSettings());
		this.report = report;
	}
	
	protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box){
		ColumnRow[] columnRows = box.getHtmlID();
		
		// A box that already has ids and is marked useless gets no id. Otherwise the top-left
		// position of the cell is used.
		if(!ArrayUtils.isEmpty(columnRows) && box.isBoxUSELESS()){ //has been written to.
			return null;
		}
		
		columnRows = retriveCellElementPositions(box.getCell());
		
		return columnRows[0];
	}
	
	/**
	 * cell2Tag calls writeLocationID and then this method, so row and col are written twice with
	 * the same values.
	 */
	protected void columnRowPosition(ColumnRow boxColumnRow) {
		super.columnRowPosition(boxColumnRow);
		resTag.attr("row", ""+ boxColumnRow.getRow()).attr("col", "" + boxColumnRow.getColumn());
	}

	protected boolean isVisible(HtmlWriteCellBox box) {
		return !box.isBoxUSELESS();
	}
	
	protected boolean shouldDrawContent(Object value, CellElement ce, Calculator c, Tag contentTag) {
		Widget wi = getWidgetOfCell(ce);
		if(wi instanceof MultiFileEditor){//对于文件上传类控件，还是设置单元格的cv属性吧。格子内容直接部署上传按钮。
			return false;
		}
	    return true;
	}
	
	/**
	 * The background depends only on a non-zero size, not on visibility, so even a useless box
	 * gets one if it has size.
	 */
	protected boolean shouldDrawBackground(HtmlWriteCellBox box) {
		return cellHeight > 0 && cellWidth > 0;
	}

	/**
	 * Overwrite.
	 */
	protected Widget getWidgetOfCell(CellElement ce){
		return null;
	}

	/**
	 * Overwrite.
	 */
	protected void processFormula(CellElement ce, Formula formula){
		if(formula instanceof ResultFormula){
			writeFMInfo(ce, ((ResultFormula)formula));
		}
	}

	/**
	 * Overwrite.
	 */
	protected void writeLocationID(ColumnRow boxColumnRow) {
		super.writeLocationID(boxColumnRow);
		resTag.attr("row", boxColumnRow.getRow() + "")
			.attr("col", boxColumnRow.getColumn() + "");
	}

	protected void writeFMInfo(CellElement ce, ResultFormula rf) {
		// substring(1) drops the first character of the transfer content; the content must
		// therefore be non-empty.
		resTag.attr("fm", rf.getTransferContent().substring(1));
	}
	
	
	/**
	 * Overwrite.
	 */
	protected void processUnwrappedRawValue(CellElement ce, Object ob) {
		// The fmt code is "DT" plus the pattern for a Date with no cell format (default date-time
		// format), "D" plus the pattern for the cell's own date format, the bare pattern for a
		// decimal format, and "T" for text. Empty strings with no format get no fmt attribute.
		Style style = ce.getStyle();
		Format fmt = style.getFormat();
		
		if(ob instanceof Date && fmt == null){//日期要格式化
			fmt = FRContext.getDefaultValues().getDateTimeFormat();
		}else if(fmt == null && ob instanceof String && ((String)ob).toString().length() > 0){
			fmt = TextFormat.getInstance();//string
		}
		
		if (fmt instanceof SimpleDateFormat) {
			resTag.attr("fmt", (style.getFormat() == null ? "DT" : "D") + ((SimpleDateFormat) fmt).toPattern().trim());
		} else if (fmt instanceof DecimalFormat) {
			resTag.attr("fmt", ((DecimalFormat) fmt).toPattern().trim());
		} else if (fmt == TextFormat.getInstance()) {
			resTag.attr("fmt", "T");
		}
		
		FormulaRelation fr = report.getFormulaRelation(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
		// The frs flag is set only when the relation exists and has a link list.
		if(fr != null){
			if(fr.getLinkRelationAsList() != null){
				resTag.attr("frs", "0");
			}
		}
  
        // The cell value is written as JSON sized to the cell; an encoding failure is logged and
        // the cv attribute is omitted.
        try {
            Object cv = WebUtils.object2JSONable(ob, cellWidth, cellHeight);
            if(cv != null){
                resTag.attr("cv", BaseUtils.jsonEncode(cv));
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
	}
	
	/**
	 * Overwrite.
	 */
	protected void processOtherAttributes(HtmlWriteCellBox box) {
		// Cells that do not preview their content are marked with the "cehide" class.
		if(!cellGUIAttr.isPreviewContent()){
			resTag.cls("cehide");
		}
	}
	
}
