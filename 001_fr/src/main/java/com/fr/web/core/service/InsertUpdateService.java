/*
 * Handles AJAX requests that insert, delete or restore records in a fill-in report held by a
 * session, and answers each request with one JSON object written to the response. Insert and
 * delete find the WriteECReport by the "reportIndex" parameter, change its data, and recalculate
 * it through refreshData, which lists the sheet indices that changed. shouldReload then decides
 * whether the page may be patched in place. For a patch, the inserted rows are rendered to HTML by
 * clipping the report case, and cells spanning several rows are listed so the client can rebuild
 * merges.
 */
package com.fr.web.core.service;

import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.workbook.ResultWorkBook;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.Cell;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.highlight.AbstractStyleHighlightAction;
import com.fr.report.cell.cellattr.highlight.DefaultHighlight;
import com.fr.report.cell.cellattr.highlight.Highlight;
import com.fr.report.cell.cellattr.highlight.HighlightGroup;
import com.fr.report.cellcase.CellCase;
import com.fr.report.core.cal.BoxCE;
import com.fr.report.core.cal.RelationElem;
import com.fr.report.core.cal.SE;
import com.fr.report.elementcase.ElementCase;
import com.fr.report.report.ECReport;
import com.fr.report.report.Report;
import com.fr.report.report.ResultReport;
import com.fr.report.report.WriteECReport;
import com.fr.report.worksheet.AbstractResECWorkSheet;
import com.fr.report.worksheet.CalculatableResWorkSheet;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;
import com.fr.write.web.chwriter.WriteCellWriter;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Only static helpers: no state is kept between requests, and all state lives in the session's
 * workbook.
 */
public abstract class InsertUpdateService{

    /**
     * Full insert mode: reads "ccolumn" and "crow" and may answer with an HTML patch of the new
     * row.
     */
    public static void insertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
                                    HttpServletResponse res) throws Exception {
       smartInsertRecord(sessionIDInfor, req, res, false);
    }
    
    /**
     * Simple insert mode: reads "ccols" and "crows" and uses simpleAppendData; it never builds an
     * HTML patch.
     */
    public static void simpleInsertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
                                          HttpServletResponse res) throws Exception {
    	smartInsertRecord(sessionIDInfor, req, res, true);
    }
    
	/**
	 * 向报表中插入记录(2个坐标点：选中的纵坐标，选中的横坐标). note : ccolumn纵坐标, crow横坐标
	 * html页面获取焦点位置时2为对象,第一个则是横坐标, 第二个为纵坐标, 但html中row和column反过来了。
	 * @param sessionIDInfor 报表会话
	 * @param req HttpServletRequest
     */
	public static void smartInsertRecord(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
                                          HttpServletResponse res, boolean isSimple) throws Exception {
		// Only the pair for the chosen mode is parsed and the other pair stays 0; a missing or
		// non-numeric parameter throws NumberFormatException before any JSON is written.
		int ccolumn = 0, crow = 0, scolumn = 0, srow = 0;
		if (isSimple) {
			scolumn = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccols"));
			srow = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crows"));
		} else {
			ccolumn = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccolumn"));
		    crow = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crow"));
		} 
        // Boolean.valueOf yields false for a missing parameter, so by default rows are inserted
        // after the point.
        boolean beforePoint = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "beforePoint")).booleanValue(); //是否在前面插入
        int count = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "count"));
        WriteECReport report = getWriteECReport(sessionIDInfor, req);
        //是否分页预览
		boolean byPage = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "__cutpage__"), "v");
		// pageCnt is the page total before the insert (-1 when not paged); shouldReload recounts
		// afterwards, so a new page appearing forces a reload.
		int pageCnt = getPageCount(report, sessionIDInfor, req, byPage);
        JSONObject jo = new JSONObject();
        if (report != null) {
            try {
            	// Both calls change the report's data; the result tells which cell to focus, how
            	// many rows were added, the expand direction and the cell appended to.
            	AppendRowData ajaxData = isSimple ? report.simpleAppendData(ColumnRow.valueOf(scolumn, srow),beforePoint, count, false): report.appendData(ColumnRow.valueOf(ccolumn, crow),beforePoint, count);
                ColumnRow feCell = ajaxData.getFeCell();
                JSONObject crJo = new JSONObject();
                // "fec" is always put, as an empty object when there is no focus cell.
                if (feCell != null){
                    crJo.put("col", feCell.column);
                    crJo.put("row", feCell.row);
                }
                jo.put("fec", crJo);
                // Recalculation must run after the data change so it sees the new rows; it also
                // adds "refreshSheetList" to jo.
                refreshData(report, sessionIDInfor, jo);
                if (!isSimple) {
                    List mergeCells = null; //合并单元格
                    int insertRowCount = ajaxData.getInsertRowCount();
                    int director = ajaxData.getDirector();
                    ColumnRow appendCell = ajaxData.getAppendCell();
                    // When a reload is needed, no patch fields ("cmd", "isReload", "insertRow")
                    // are added to jo.
                    if (shouldReload(appendCell.getRow(), report, director, sessionIDInfor, req, byPage, pageCnt)) { }else {
                        // Inserts of more than one row also end without patch fields, just like
                        // the reload case.
                        if(count == 1){ //只对单行插入做局部刷新
                            ajaxInsert(sessionIDInfor, req, report, jo, feCell, mergeCells, insertRowCount, appendCell, byPage);
                        }
                    }
                }
            } catch (Exception e) {
            	// Any exception here, including JSONException, becomes an "exception" entry; the
            	// response is still written below.
            	jo.put("exception", e.getMessage());
            }
        }
        // A null report (the index points to a non-write report) gives an empty JSON object.
        response(res, jo);
    }

	/**
	 * 当前报表的分页数量
	 * @param report
	 * @param sessionIDInfor
	 * @param req
	 * @param byPage //是否分页预览
	 * @return
	 */
	private static int getPageCount(WriteECReport report, ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, boolean byPage) {
		// Builds a paged report case only to count its pages; when byPage is false nothing is
		// built and -1 is returned.
		return byPage ? new WebWriteByPageReportCase(report, new ReportRepositoryDeal(req, sessionIDInfor,
				96), 1).getTotalPage() : -1;
	}
	
	/** 判断当前操作是否会影响到报表中的单元格。 如冻结单元格、拉伸单元格、特殊单元格，不能通过Ajax刷新，必须重新加载整张表*/
	private static boolean shouldReload(int crow, WriteECReport report, int director, ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, boolean byPage, int pageCnt) {
		// The checks short-circuit in order: a frozen write region, an expand direction of 1, a
		// multi-row template cell in the original row, any expanded cell in the result row, more
		// than one report in the book, or a paged view whose page count grew (for example pageCnt
		// 3, recount 4).
		return getFrozenColumnRow(report) != null
				|| director == 1 
				|| hasSpecialCell(crow, report)
				|| getExpandCells(getCellCase(report), crow).size() > 0 
				|| report.getBook().getReportCount() > 1
				|| (byPage && getPageCount(report, sessionIDInfor, req, byPage) > pageCnt);
	}
	
	/** 当前单元格拉伸的方向 */
	private static byte getCellExpandDirector(WriteECReport report, int col, int row) {
		// Expects a BoxCE at (col, row); the direction comes from the expand attribute of the
		// template cell that produced it.
		SE.Box2DCase boxCase = getSe(report).getBoxCase();
		BoxCE cell = (BoxCE)boxCase.get(col, row);
		return cell.getBeFrom().get_ce_from().getCellExpandAttr().getDirection();
	}

	/** 原始行中是否包含跨多行的模板单元格 */
	private static boolean hasSpecialCell(int crow, WriteECReport report) {
		SE.Box2DCase boxCase = getSe(report).getBoxCase();
		// Maps the result row back to its template row, so the check looks at the template cells
		// that generated this row.
		int oiRow = boxCase.get_oi_row(crow); // 原始行
		// Scans every element case of the template report and stops at the first cell that starts
		// on that row and spans more than one row.
		Iterator iterator = getSe(report).getTplReport().iteratorOfElementCase();
		while(iterator.hasNext()){
			ElementCase elementCase = (ElementCase)iterator.next();
			Iterator ceIt = elementCase.cellIterator();
			while (ceIt.hasNext()) {
				CellElement ce = (CellElement)ceIt.next();
				if (ce.getRow() == oiRow && ce.getRowSpan() > 1) {
					return true;
				}
			}
		}
		return false;
	}
	
	/** 是否存在样式突出效果 */
	private static boolean hasStyleHighlightAction(CellElement ce) {
		// Returns true at the first style action found in any DefaultHighlight of the cell's
		// group; non-template cells, a null group and other Highlight types give false.
		if (ce instanceof TemplateCellElement) {
			TemplateCellElement templateCe = (TemplateCellElement) ce;
			HighlightGroup highlightGroup = templateCe.getHighlightGroup();
			if (highlightGroup != null) {
				int size = highlightGroup.size();
				for (int i = 0; i < size; i++) {
					Highlight highlight = highlightGroup.getHighlight(i);
					if (highlight instanceof DefaultHighlight) {
						DefaultHighlight defaultHighlight = (DefaultHighlight) highlight;
						int actionCount = defaultHighlight.actionCount();
						for (int k = 0; k < actionCount; k++) {
							if (defaultHighlight.getHighlightAction(k) instanceof AbstractStyleHighlightAction) { //背景、图标、字体、字体颜色、边框、值替换...
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/** 当前JSP对应的报表实例 */
	private static WriteECReport getWriteECReport(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
		// Looks in the result reports; any type other than WriteECReport gives null, and callers
		// then write an empty JSON object.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        ResultWorkBook workBook = sessionIDInfor.getWorkBook2Show();
        ResultReport report = workBook.getResultReport(reportIndex);
        if (report instanceof WriteECReport) {
        	return (WriteECReport) report;
		}
        return null;
	}
	
	/**append成功，通过Ajax追加一行 */
	private static void ajaxInsert(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req, WriteECReport report, JSONObject jo,
			ColumnRow feCell, List mergeCells, int insertRowCount, ColumnRow appendCell, boolean byPage) throws JSONException {
		// In paged view, a requested page "pn" lower than the current page total (for example pn 2
		// of 3) gets only "isReload" false and no row HTML.
		boolean unChange = false;
		if (byPage) {
			String pn = WebUtils
					.getHTTPRequestParameter(req, "pn");
			if (Integer.parseInt(pn) < getPageCount(report, sessionIDInfor, req, byPage)) {
				unChange = true;
			}
		}
    	if(unChange){
    		jo.put("isReload", "false");
    		return ;
    	}
        ReportRepositoryDeal repo = createRepository(sessionIDInfor, req);
		WriteCellWriter cellWriter = getWriteCellWriter(req, report, repo);
        WebElementReportCase reportCase = new WebElementReportCase(report, repo);
        // The rectangle spans all columns, from the first row below the appended cell down through
        // insertRowCount rows; clipReport2Html renders only that area.
        int startIndex = getRowUnderCell(report, appendCell);
        Rectangle rectangle = new Rectangle(0, startIndex, reportCase.getColumnCount(), insertRowCount);
        Tag table = HTMLWriter.getInstance().clipReport2Html(reportCase, rectangle, cellWriter.getReportIndex(),cellWriter,repo);
        CellCase boxCase = getCellCase(report); 
        // The incoming mergeCells is replaced by the multi-row cells of the first inserted row; if
        // there is no box case it stays as passed, and null gives an empty array.
        if (boxCase != null) {
        	mergeCells = getExpandCells(boxCase, startIndex);		
		}
        jo.put("cmd", "appendRow");
        jo.put("isReload", "false");
        jo.put("insertRow", table);
        jo.put("startIndex", startIndex);
        jo.put("mergeCells", mergedCellsAsJson(reportCase, mergeCells));
	}

	/** 追加单元格下方的行号 */
	private static int getRowUnderCell(WriteECReport report, ColumnRow appendCell) {
		// The row after the appended cell's span; for example, a cell at row 5 with rowSpan 2
		// gives 7.
		return appendCell.row + getCellCase(report).get(appendCell.getColumn(), appendCell.getRow()).getRowSpan();
	}

	/** 根据请求参数创建填报单元格输出器 */
	private static WriteCellWriter getWriteCellWriter(HttpServletRequest req, WriteECReport report, ReportRepositoryDeal repo) {
		// Both "reportIndex" and "tableId" are required; the table ID ties the rendered cells to
		// the client's table.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		WriteCellWriter cellWriter = new WriteCellWriter(repo, reportIndex, report);
        int tableId = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "tableId"));
        cellWriter.setTableID(tableId);
		return cellWriter;
	}

	private static ReportRepositoryDeal createRepository(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
		// Uses the same fixed argument as the paged report case in getPageCount.
		return new ReportRepositoryDeal(req, sessionIDInfor, 96);
	}

	/** 有冻结不能局部更新 */
	private static ColumnRow getFrozenColumnRow(ECReport report) {
        // Returns a new ColumnRow for the write frozen cell, or null when there are no settings or
        // no frozen cell; callers only test it for null.
        ReportSettingsProvider rs;
        if ((rs = report.getReportSettings()) != null){
            ColumnRow cr = rs.getWriteFrozenColumnRow();
            if (cr != null){
                return ColumnRow.valueOf(cr.column, cr.row);
            }
        }
	    return null;
    }


    /**
     * 从单元格所在行开始查找第一个可见行
     * @param ce 单元格
     * @return 可见行的位置, 找不到时返回单元格自身位置
     */
	 private static ColumnRow findShowRow(WebElementReportCase reportCase, Cell ce){
        // Walks down from the cell's row to the first row with positive pixel height; for example,
        // a cell at row 4 with rows 4 and 5 hidden gives row 6; if none is found, the cell's own
        // position is used.
        for (int row = ce.getRow(); row < reportCase.getRowCount(); row++){
            if (reportCase.getRowPixHeight(row) > 0){
                return ColumnRow.valueOf(ce.getColumn(), row);
            }
        }
        return ColumnRow.valueOf(ce.getColumn(), ce.getRow());
    }

    /**
     * The box case is the calculated cell grid; the cast in getSe requires the report to be a
     * CalculatableResWorkSheet.
     */
    private static CellCase getCellCase(WriteECReport crws) {
        return getSe(crws).getBoxCase();
    }

    private static SE getSe(WriteECReport crws) {
        return ((CalculatableResWorkSheet) crws).getSE();
    }

    /**跨多行的单元格*/
    private static List getExpandCells(CellCase boxCase, int rowIndex) {
        // Collects the non-null cells in the row whose rowSpan exceeds 1, in column order; the
        // list is empty if there are none.
        Cell[] cells = getFullRow(boxCase, rowIndex);
        List list = new ArrayList();
        for (int col = 0; col < cells.length; col++) {
            Cell ce = cells[col];
            if (ce != null && ce.getRowSpan() > 1) {
				list.add(ce);
			}
        }
		return list;
    }

    /**整行的单元格*/
    private static Cell[] getFullRow(CellCase boxCase, int rowIndex) {
        // The array has one slot per column of the box case; empty positions stay null.
        int colCount = boxCase.getColumnCount();
        Cell[] cells = new Cell[colCount];
        for (int col = 0; col < colCount; col++) {
            Cell ce = boxCase.get(col, rowIndex);
            cells[col] = ce;
        }
        return cells;
    }

    /**
     * 生成合并单元格的JSON格式
     * @param mergedCells 需要合并的单元格
     * @return JSONArray
     */
	private static JSONArray mergedCellsAsJson(WebElementReportCase reportCase, List mergedCells) {
        JSONArray ja = new JSONArray();
        // A null list yields an empty array.
        if (mergedCells == null) return ja;
        for (int i = 0; i < mergedCells.size(); i++) {
            Cell ce = (Cell)mergedCells.get(i);
            ColumnRow cr = findShowRow(reportCase, ce);
            JSONObject crJo = new JSONObject();
            // A JSONException drops only that cell's entry; the others are still added.
            try {
                crJo.put("col", cr.getColumn());
                crJo.put("row", cr.getRow());
            } catch (JSONException e) {
                crJo = null;
            }
            if (crJo != null){
                ja.put(crJo);
            }
        }
        return ja;
    }
	
	/**
	 * 页面上切割模板单元格
	 * @param boxCase CellCase
	 * @param rect 区域
	 * @return
	 */
	private static boolean hasSplitCell(CellCase boxCase, WebElementReportCase reportCase, Rectangle rect) {
		// Checks every row of the rectangle and returns at the first cell that isSlitCell reports
		// as split.
		for (int i = rect.y; i < rect.y + rect.height; i++) {
			Cell[] cells = getFullRow(boxCase, i);
			for (int j = 0; j < cells.length; j++) {
				Cell cell = cells[j];
				if (cell != null && isSlitCell(cell, reportCase, rect)) {
					return true;
				}
			}			
		}
		return false;
	}
	/**是否含切割单元格*/
	private static boolean isSlitCell(Cell cell, WebElementReportCase reportCase, Rectangle rect){
		// A cell that starts above the rectangle with a visible row before the top is not counted,
		// since it shows outside the area.
		if (cell.getRow() < rect.y) {
			for (int i = cell.getRow(); i < rect.y; i++) {
				if (reportCase.getRowPixHeight(i) > 0) {
					return false;
				}
			}
		}
		// A cell running past the bottom counts as split when any row past the bottom is visible;
		// for example, with rect y 10 and height 2, a cell at row 11 with rowSpan 3 checks rows 12
		// and 13.
		if ((cell.getRow() + cell.getRowSpan()) > (rect.y + rect.height)) {
			for (int i = (rect.y + rect.height); i < (cell.getRow() + cell.getRowSpan()); i++) {
				if (reportCase.getRowPixHeight(i) > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/** 删除或恢复记录, note : 纵坐标column,横坐标row.... */
    public static void smartDeleteOrUndeleteRecord(ReportSessionIDInfor sessionIDInfor,
                                             HttpServletRequest req,HttpServletResponse res,  boolean isDelete) throws Exception {
        // Coordinates are passed to ColumnRow.valueOf as (ccolumn, crow); bad or missing values
        // throw before any response.
        int ccolumn = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "ccolumn"));
        int crow = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "crow"));
	    WriteECReport report = getWriteEcReport(sessionIDInfor, req);
        JSONObject jo = new JSONObject();
        if (report != null) {
            try {
				if (isDelete) {
					ReportRepositoryDeal repo = createRepository(sessionIDInfor, req);
					WebElementReportCase reportCase = new WebElementReportCase(report, repo);
					// The relative cell and its expand direction are found before deleteData
					// changes the grid, so they describe the row being removed.
					ColumnRow relateColumnRow = report.getRelativeColumnRow(ColumnRow.valueOf(ccolumn, crow));
					byte director = getCellExpandDirector(report, relateColumnRow.getColumn(), relateColumnRow.getRow());
					// The returned rectangle gives the first removed row in y and the number of
					// removed rows in height.
					Rectangle rect = report.deleteData(ColumnRow.valueOf(ccolumn, crow));
					// Passing byPage false and pageCnt 1 means page growth never forces a reload
					// on delete.
					if (shouldReload(relateColumnRow.getRow(), report, director, sessionIDInfor, req, false, 1)) {
					} else {
						jo.put("cmd", "deleteRow");
						jo.put("isReload", "false");
						jo.put("startIndex", rect.y);
						jo.put("len", rect.height);
						// Merge info is taken from the row that now sits at the deleted position.
						List mergeCells = getExpandCells(getCellCase(report), rect.y); // 合并单元格
						jo.put("mergeCells", mergedCellsAsJson(reportCase, mergeCells));
					}
				} else {
					// Restoring a record sends no patch fields, only the refreshed sheet list.
					report.unDeleteData(ColumnRow.valueOf(ccolumn, crow));
				}
				refreshData(report, sessionIDInfor, jo);
            } catch (WriteException e) {
                jo.put("exception", e.getMessage());
            }
        }
        response(res, jo);
    }


    public static void simpleDeleteRecord(ReportSessionIDInfor sessionIDInfor,
                                             HttpServletRequest req,HttpServletResponse res) throws Exception {

        // "crows" and "ccols" are comma-separated lists paired by position; if either is missing,
        // nothing is written to the response.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        String rowStr = WebUtils.getHTTPRequestParameter(req, "crows");
        String columnStr = WebUtils.getHTTPRequestParameter(req, "ccols");
        if(rowStr == null || columnStr == null) {
        	return;
        }
        String[] rows = rowStr.split(",");
        String[] cols = columnStr.split(",");
        // The count comes from rows, so cols must have at least as many entries.
        int num = rows.length;

        ResultWorkBook workBook = sessionIDInfor.getWorkBook2Show();
        ECReport report = (ECReport) workBook.getReport(reportIndex);
        JSONObject jo = new JSONObject();
        
        if (report instanceof WriteECReport) {
			// Each pair is deleted and then the report is recalculated; a failing pair puts its
			// message in "exception", a later failure overwrites it, and the loop goes on.
			for (int i = 0; i < num; i++) {
				ColumnRow cr = ColumnRow.valueOf(Integer.parseInt(cols[i]),Integer.parseInt(rows[i]));
				try {
					((WriteECReport)report).simpleDeleteData(cr);
					((WriteECReport)report).recalculate(null, sessionIDInfor.getParameterMap4Execute());
				} catch (WriteException e) {
					jo.put("exception", e.getMessage());
				}
			}
			
			//获取当前选中单元格,发送回前台，重新选中
			boolean getNextSelectRow = false;
			//寻找上一个不为0的
			for(int i = Integer.parseInt(rows[0]) - 1 ; i >= 0; i--) {
				if(!ComparatorUtils.equals(report.getRowHeight(i), UNIT.ZERO)) {
		            JSONObject crJo = new JSONObject();
		            crJo.put("col", Integer.parseInt(cols[0]));
		            crJo.put("row", i);
		            jo.put("fec", crJo);
		            
		            getNextSelectRow = true;
		            break;
				}
			}
			
			//寻找下一个不为0的
			if(!getNextSelectRow) {
				// Searched only when no visible row exists above; if none exists below either, no
				// "fec" is sent.
				for(int i = Integer.parseInt(rows[0]) + 1 ; i < report.getRowCount(); i++) {
					if(!ComparatorUtils.equals(report.getRowHeight(i), UNIT.ZERO)) {
						JSONObject crJo = new JSONObject();
			            crJo.put("col", Integer.parseInt(cols[0]));
			            crJo.put("row", i);
			            jo.put("fec", crJo);
			            
			            break;
					}
				}
			}
		}
        // A report that is not a WriteECReport gets an empty JSON object.
        response(res, jo);
    }

    /** 当前JSP对应的报表实例 */
    private static WriteECReport getWriteEcReport(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req) {
        // Unlike getWriteECReport, this looks the report up with getReport rather than
        // getResultReport.
        int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        ResultWorkBook workBook = sessionIDInfor.getWorkBook2Show();
        Report report = workBook.getReport(reportIndex);
        if (report instanceof WriteECReport) {
            return (WriteECReport) report;
        }
        return null;
     }


    /**
     * Writes the JSON, then flushes and closes the writer, so it must be the last output of a
     * request.
     */
    private static void response(HttpServletResponse res, JSONObject jo) throws IOException, JSONException {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        jo.write(writer);
        writer.flush();
        writer.close();
    }
    
    private static void refreshData(WriteECReport report, ReportSessionIDInfor sessionIDInfor, JSONObject jo) throws Exception{
        //局部刷新
		List changeList = ((AbstractResECWorkSheet) report).recalculate(null,
				sessionIDInfor.getParameterMap4Execute(), false);

		// Removes duplicate sheet indices while keeping first-seen order; for example, changes on
		// sheets 0, 2 and 0 give [0, 2].
		List refreshIdx = new ArrayList();		
    	for(int i = 0; i < changeList.size(); i++){
    		RelationElem re = (RelationElem) changeList.get(i);
    		if(!refreshIdx.contains(re.getSheetIndex())) {
    			refreshIdx.add(re.getSheetIndex());
    		}
    	}    	    	
    	
    	jo.put("refreshSheetList", refreshIdx);
    }   
}
