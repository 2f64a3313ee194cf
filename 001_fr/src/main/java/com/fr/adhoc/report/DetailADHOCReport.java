/*
 * Builds a flat detail workbook for the ad hoc view named by fr_viewname. Row 1 holds headers, and
 * row 2 holds an ID formula cell plus one list-grouped data cell per view column. Request
 * parameters named like columns become equality filters, gathered into one ListCondition on the
 * first data cell. Highlights on that cell give alternating row colour and a page break every 200
 * rows. parseConfig must run before createWorkBook, which returns whatever parseConfig left in wb.
 */
package com.fr.adhoc.report;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.FormulaCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.Compare;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.Inter;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSONObject;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.cell.cellattr.core.group.FunctionGrouper;
import com.fr.report.cell.cellattr.highlight.AbstractStyleHighlightAction;
import com.fr.report.cell.cellattr.highlight.BackgroundHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cell.cellattr.highlight.PageHighlightAction;
import com.fr.report.core.SheetUtils;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.web.request.ReportletRequest;

import java.awt.Color;

public class DetailADHOCReport implements ADHOCReport {
	
	/**
	 * Shared by all instances: header cells get a blue background and data cells plain black
	 * borders.
	 */
	private static Style nameStyle = Style.getInstance(ColorBackground.getInstance(new Color(108,187,234))).deriveBorder(1, Color.BLACK, 
			1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);
	private static Style colStyle = Style.getInstance().deriveBorder(1, Color.BLACK, 
			1, Color.BLACK, 1, Color.BLACK, 1, Color.BLACK);

	/**
	 * Stays null when the view is unknown, becomes an empty WorkBook on a data error or when no
	 * filter applies, and otherwise holds a one-sheet workbook.
	 */
	private WorkBook wb = null;
	
	public WorkBook createWorkBook() {
		return wb;
	}

	public void parseConfig(ReportletRequest req) {
		
		String viewName = (String)req.getParameter("fr_viewname");
		ADHOCTableData tableData = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(viewName);
		if(tableData == null){
			return;
		}
		
		wb = new WorkBook();
		wb.putTableData(viewName, tableData);
		
		WorkSheet sheet = new WorkSheet();
		//添加"ID"表头
		sheet.addCellElement(createNameCell(1,1,Inter.getLocText("ID")));
		//添加第一列,以"=&c3"为id公式
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(1,2,new Formula("=&c3"));
		CellExpandAttr attr = new CellExpandAttr();
		attr.setLeftParentDefault(false);
		attr.setLeftParentColumnRow(ColumnRow.valueOf(2, 2));
		cell.setCellExpandAttr(attr);
		cell.setStyle(colStyle);
		sheet.addCellElement(cell);
		
		ListCondition condition = null;
		
		//处理数据集
		if (tableData != null) {
			DataModel resultSet = tableData.createDataModel(null);
			
			try {
				// View column i lands in sheet column i+2. For example, columns "name" and "age"
				// get headers at (2,1) and (3,1) and data cells at (2,2) and (3,2).
				int len = resultSet.getColumnCount();
				for(int i = 0; i < len; i++){
					String colName = resultSet.getColumnName(i);
					//从第2列开始放置数据,第1列为ID,不用设置
					sheet.addCellElement(createNameCell(i+2, 1, colName));
					sheet.addCellElement(createDataColumnCell(i+2, 2, colName, viewName));
					//设置条件,createDataColumnCell()中只放置数据单元格,条件收集在这里处理
					Object value = req.getParameter(colName);
					if(value != null){
						CommonCondition cc = new CommonCondition();
						cc.setColumnName(colName);
						cc.setColumnNumber(i+1);
						cc.setCompare(new Compare(Compare.EQUALS, value));
						if(condition == null){
							condition = new ListCondition();
						}
						condition.addCondition(cc);
					}
				}
			} catch (TableDataException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				//异常,报表就为空
				wb = new WorkBook();
				return;
			} finally {
				// Runs on both the normal and error paths; a failure to release is only logged.
				try {
					resultSet.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			}
		}
		//高亮
		TemplateCellElement firColCell = sheet.getTemplateCellElement(2, 2);//第一个数据单元格
	    DefaultHighlight[] hls = new DefaultHighlight[2];
	    //两行用不同颜色高亮
		hls[0] = new DefaultHighlight();
		hls[0].setName("fr_hl_color");
		//新的背景色
		hls[0].addHighlightAction(new BackgroundHighlightAction(ColorBackground.getInstance(new Color(195,208,249)), AbstractStyleHighlightAction.SCOPE_ROW));
	    //筛选条件: 0 == row()%2
	    hls[0].setCondition(new FormulaCondition("row()%2 == 0"));
	    //每200行分页
	    hls[1] = new DefaultHighlight();
	    hls[1].setName("fr_hl_page");
	    hls[1].addHighlightAction(new PageHighlightAction(PageHighlightAction.PAGE_AFTER_ROW));
	    // A page break follows every row whose row() is a multiple of 200, such as 200 and 400.
	    hls[1].setCondition(new FormulaCondition("row()%200 == 0"));
	    //放到HighlightGroup中
	    firColCell.setHighlightGroup(new HighlightGroup(hls));
		// Without at least one parameter matching a column name, the result is an empty workbook
		// rather than the unfiltered data.
		if(condition == null){
			FRContext.getLogger().error("No Condition for Detai Data!");
			wb = new WorkBook();
			return;
		}else{
			//设置第一个数据单元格的条件
			((DSColumn)firColCell.getValue()).setCondition(condition);			
		}
		//设置parent
		SheetUtils.calculateDefaultParent(sheet);
		wb.addReport(sheet);
	}
	
	//表头单元格
	private TemplateCellElement createNameCell(int column, int row, String colName){
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(column,row,colName);
		cell.setStyle(nameStyle);
		return cell;
	}
	
	//数据列单元格
	private TemplateCellElement createDataColumnCell(int column, int row, String colName, String viewName){
		DefaultTemplateCellElement cell = new DefaultTemplateCellElement(column,row);
		CellExpandAttr cea = new CellExpandAttr();
		cea.setDirection((byte) 0);
		cell.setCellExpandAttr(cea);
		cell.setStyle(colStyle);
		
		DSColumn dsColumn = new DSColumn();
		dsColumn.setColumnName(colName);
		dsColumn.setDSName(viewName);
		//设置分组方式
    	FunctionGrouper valueGrouper = new FunctionGrouper();
    	valueGrouper.setDivideMode(FunctionGrouper.LIST_MODE);
    	valueGrouper.setCustom(false);
    	dsColumn.setGrouper(valueGrouper);

		cell.setValue(dsColumn);

		return cell;
	}
	
	/**
	 * This report is configured only through parseConfig, so it produces no JSON and parseJSON
	 * does nothing.
	 */
	public JSONObject createJSON() throws Exception {
		return null;
	}

	public void parseJSON(JSONObject jo) throws Exception {
		
	}
}
