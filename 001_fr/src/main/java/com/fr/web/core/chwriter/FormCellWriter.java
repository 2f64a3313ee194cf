/*
 * Turns the cells of one form block into HTML tags. A cell that holds a widget gets a widget
 * configuration attribute instead of drawn content. processWidget first fills a blank value from
 * the report parameter named after the widget. It then lets TreeCellWriter mark tree toggle
 * buttons that have no visible children and record their child rows or columns. Last, it writes
 * the size and widget attributes.
 */
package com.fr.web.core.chwriter;

import com.fr.base.FRContext;
import com.fr.form.ui.Widget;
import com.fr.json.JSONException;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FormCellElement;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.Map;

/**
 * 将一个Cell转换成Tag
 * <p/>
 */
public class FormCellWriter extends TreeCellWriter {

    private String fType = null;
 
    /**
     * 构造函数
     *
     * @param repo
     * @param reportIndex
     * @param reportSettings 
     */
    public FormCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
        this.reportIndex = reportIndex;//标记form第X块。
    }
    
    protected ColumnRow getColumnRowOfBox(HtmlWriteCellBox box) {
    	CellElement ce = (CellElement)box.getCell();
    	return ColumnRow.valueOf(ce.getColumn(), ce.getRow());
    }
    
	/**
	 * Only the height decides visibility, so a zero-width cell with positive height is still
	 * written.
	 */
	protected boolean isVisible(HtmlWriteCellBox box) {
		return cellHeight > 0;
	}

    protected boolean shouldDrawContent(Object value, CellElement ce, Calculator c, Tag contentTag) {
        return getWidgetOfCell(ce) == null;
    }

    protected Widget getWidgetOfCell(CellElement cell) {
        // A page hands its cells wrapped; the widget is on the form cell inside.
        CellElement c = cell instanceof PageExportCellElement ? ((PageExportCellElement) cell).getOldCell() : cell;
        // The unwrapped cell must be a FormCellElement; any other type makes this cast throw
        // ClassCastException.
        return ((FormCellElement)c).getWidget();
    }
    
    protected void processWidget(CellElement cell, Widget wi, Object rawValue, ColumnRow position, Calculator c) {
        String widgetName = wi.getWidgetName();
        // Only a null or blank value is replaced. For example, a blank cell under a widget named
        // "area" takes the value of report parameter "area". A missing or null parameter leaves
        // the value as it is.
        if((rawValue == null || (rawValue instanceof String && StringUtils.isBlank((String)rawValue))) && StringUtils.isNotBlank(widgetName) ){
            Map paraMap = repo.getReportParameterMap();
            if(paraMap != null && paraMap.get(widgetName) != null){
                rawValue = paraMap.get(widgetName);
            }
        }
    	
    	// hasChild reads reportCase, which cell2Tag stores before this runs.
    	if(wi instanceof TreeNodeToogleButton && !hasChild((TreeNodeToogleButton)wi) ){
             resTag.cls("no-child");
        }
    	if(wi instanceof TreeNodeToogleButton){
    		dealWithTreeNodeSonList((TreeNodeToogleButton)wi);
    	}

        try {
            resTag.attr("width",String.valueOf(cellWidth));
            resTag.attr("height",String.valueOf(cellHeight));
            resTag.attr("widget",widget2Config(wi, rawValue, position, cell, reportIndex, fType, c));
        } catch (JSONException e) {
            // A JSON failure is logged, and the width and height already set stay on the tag.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
