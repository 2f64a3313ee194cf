/*
 * Renders a rectangular region of a WebReportCase as an HTML table Tag tree, and for frozen panes
 * lays four such regions out in a two-by-two table of divs. clipReport2Html builds the table and
 * its colgroup, then writeClip2Html walks the clip row by row: writeTr collects the row's cells,
 * writeNewLine opens the rows that were skipped, fillBlankTD pads grid positions that have no td
 * yet, and dealWithLastCell pads the rows after the last written cell. A boolean grid (planar),
 * shared by these methods, records which clip positions already have a td, so merged cells are
 * emitted once and gaps get blank cells. The table ID must be set on the CellHtmlWriter before
 * clipping, because the table id and blank-cell ids read it. The singleton instance holds
 * contentHeight, a running sum of emitted row heights, and the main clip and frozen methods are
 * synchronized on that instance.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.form.ui.Widget;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONException;
import com.fr.report.cell.AbstractAnalyCellElement;
import com.fr.report.cell.AbstractWriteCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultPageCellElement;
import com.fr.report.cell.ResultCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.HtmlWriteCellBox;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 将报表转换为HTML文件内容
 *
 */
public class HTMLWriter {

    /**
     * Last table ID handed out; it is shared by every caller and only changed inside the
     * synchronized _GENERATE_ID.
     */
    private static int ID = 0;

    /**
     * Single shared instance returned by getInstance; its contentHeight field is therefore shared
     * by all callers as well.
     */
    private static HTMLWriter SC = new HTMLWriter();

    /**
     * Wrap limit for ID, kept below Integer.MAX_VALUE so that ++ID cannot overflow.
     */
    private static int ID_MAX = Integer.MAX_VALUE - 1000;

    /**
     * Minimum row height in px applied by setRowHeight to rows that contain a button widget.
     */
    private static final int MINHEIGHT = 22;
    /**
     * Below this summed height in px, the frozen north div gets an explicit height in Firefox.
     */
    private static final int FIREHEIGHT = 33;

    /**
     * Running sum of the pixel heights of rows appended by paintFirstRow, writeNewLine and
     * dealWithLastCell; it is reset to 0 just before the frozen north region is clipped and read
     * right after it.
     */
    private int contentHeight;

    protected HTMLWriter() {
    }

    public static HTMLWriter getInstance() {
        return SC;
    }

    /**
     * IDs run from 1 to ID_MAX: once ID reaches ID_MAX it is reset to 0, so that call returns 1
     * and the sequence starts over.
     */
    protected static synchronized int _GENERATE_ID() {
        if (ID >= ID_MAX) {
            ID = 0;
        }
        return ++ID;
    }

    /**
     * 写全部的报表到html标签
     *
     * @param reportCase 报表case
     * @param reportIndex      报表号
     * @param cellWriter       格的写类
     * @return 表格标签
     */
    public Tag writeReportToHtml(WebReportCase reportCase, int reportIndex, CellHtmlWriter cellWriter, Repository repo) {
        // The ID is set on the cell writer before clipping because createTableTag uses it as the
        // table id and fillBlankTD appends it to every blank cell id.
        int identifier = _GENERATE_ID();
        cellWriter.setTableID(identifier);
        // The clip rectangle is in (column, row) units: x and y are the first column and row,
        // width and height are the column and row counts, so this covers the whole report with the
        // default flags.
        return clipReport2Html(reportCase, new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()),
                reportIndex, cellWriter, repo);

    }

    /**
     * 写冻结内容到html。
     *
     * @param parentTag    父标签，包含冻结内容
     * @param reportCase   report case.
     * @param frozenCR     冻结列行
     * @param reportIndex        sheet索引，用于生成单元格id，以唯一确定一个单元格
     * @param cellWriter         cell写到html的策略.
     * @param repo               repository
     * @return [左下区域的div， 右下区域的div]。
     */
    public synchronized Tag[] writeFrozenContentWithCenterCornerNW(Tag parentTag, WebReportCase reportCase, ColumnRow frozenCR,
                                                      int reportIndex, CellHtmlWriter cellWriter, Repository repo) {
        // 查看浏览器是否需要考虑重量级单元格
        if (repo.getBrowser().shouldConsiderHeavyTD()) {
            // The heavy flag is only turned on here, never turned off, and it stays on the cell
            // writer for every region clipped afterwards.
            cellWriter.setHeavy(true);
        }

        Tag centerDiv = new Tag("div");
        Tag cornerDiv = new Tag("div");
        Tag northDiv = new Tag("div");
        Tag westDiv = new Tag("div");

        // All four frozen regions share this single table ID, because it is generated once before
        // any region is clipped.
        int identifier = _GENERATE_ID();
        cellWriter.setTableID(identifier);
        Tag table = (new Tag("table")).cls("frozen-table");

        Tag tbody = new Tag("tbody");
        Tag northTr = new Tag("tr");
        Tag southTr = new Tag("tr");
        Tag cornerTd = new Tag("td");
        Tag northTd = new Tag("td");
        Tag westTd = new Tag("td");
        Tag centerTd = new Tag("td");

        // Fills the four divs and tds and attaches them to the two rows: corner and north go on
        // the top row, west and center go on the bottom row.
        dealWithFrozenTags(cornerDiv, northDiv, westDiv, centerDiv, cornerTd, northTd, westTd, centerTd, reportCase,
                reportIndex, cellWriter, repo, frozenCR, northTr, southTr);
        tbody.sub(northTr);
        tbody.sub(southTr);

        table.attr("cellspacing", "0");
        table.attr("cellpadding", "0");
        table.sub(tbody);
        parentTag.sub(table);
        // Only the west and center divs are returned to the caller; they are the two regions that
        // scroll horizontally.
        return new Tag[]{westDiv, centerDiv};
    }

    private void dealWithFrozenTags(Tag cornerDiv, Tag northDiv, Tag westDiv, Tag centerDiv, Tag cornerTd, Tag northTd, Tag westTd, Tag centerTd, WebReportCase reportCase, int reportIndex, CellHtmlWriter cellWriter, Repository repo, ColumnRow frozenCR, Tag northTr, Tag southTr) {

        // When the browser skips empty parts, a region with no rows or no columns is left out
        // entirely; otherwise all four regions are emitted, even empty ones.
        boolean skipEmpty = repo.getBrowser().skipEmptyPart();
        // Example: 10 columns and 20 rows frozen at column 2, row 3 give freeCols 8 and freeRows
        // 17, so the rectangles are corner (0,0,2,3), north (2,0,8,3), west (0,3,2,17) and center
        // (2,3,8,17).
        int freeCols = reportCase.getColumnCount() - frozenCR.getColumn();
        int freeRows = reportCase.getRowCount() - frozenCR.getRow();
        boolean validC = frozenCR.getColumn() > 0 && frozenCR.getRow() > 0;
        boolean validN = freeCols > 0 && frozenCR.getRow() > 0;
        boolean validW = frozenCR.getColumn() > 0 && freeRows > 0;
        // The second operand equals freeRows, so the center region is valid when both freeCols and
        // freeRows are positive.
        boolean validCenter = freeCols > 0 && reportCase.getRowCount() - frozenCR.getRow() > 0;
        // 左上与左下，或右上与右下都有内容时，在表格前添加隐藏行
        boolean addHidden = repo.getBrowser().addHiddenTRAhead() && ((validC && validW) || (validN && validCenter));

        // 左上角
        if (!skipEmpty || validC) {
            Tag cornerTag = cornerDiv.ids("frozen-corner").cls("frozen-corner offset-c")
                    .css("position", "relative").css("overflow", "hidden");

            // The frozen regions pass containRepeatCell false, so a cell that starts inside the
            // region but extends past it is written with its value cleared (see
            // shouldIgnoreCellContent).
            cornerTd.sub(cornerTag.sub(clipReport2Html(reportCase,
                    new Rectangle(0, 0, frozenCR.getColumn(), frozenCR.getRow()),
                    reportIndex, cellWriter, repo, false, false, addHidden).css("position",
                    "relative")));
            northTr.sub(cornerTd);
        }

        // 上
        if (!skipEmpty || validN) {
            // Reset here so that after the clip below, contentHeight holds only the summed row
            // heights of the north region.
            contentHeight = 0;
            Tag northTag = northDiv.ids("frozen-north").cls("frozen-north offset-c")
                    .css("position", "relative").css("overflow-y", "scroll")
                    .css("overflow-x", "hidden");

            // The north rectangle starts at the frozen column on row 0 and spans all free columns
            // over the frozen rows.
            northTd.sub(northTag.sub(clipReport2Html(reportCase,
                    new Rectangle(frozenCR.getColumn(), 0, freeCols, frozenCR.getRow()),
                    reportIndex, cellWriter, repo, false, false, addHidden).css("position",
                    "relative")));
            // fireFox在内容高度不够时，固定上方区域的高度
            if (repo.getBrowser().isFireFox() && contentHeight < FIREHEIGHT) {
                // Example: a north region made of one 22px row gives contentHeight 22, which is
                // below 33, so the div is fixed at 22px.
                northTag.css("height", contentHeight + "px");
            }
            northTr.sub(northTd);
        }

        if (!skipEmpty || validW) {
            // 左下角
            Tag westTag = westDiv.ids("frozen-west").cls("frozen-west offset-c")
                    .css("position", "relative").css("overflow-y", "hidden")
                    .css("overflow-x", "scroll");

            // The west rectangle covers the frozen columns over all rows below the frozen row.
            westTd.sub(westTag.sub(clipReport2Html(reportCase,
                    new Rectangle(0, frozenCR.getRow(), frozenCR.getColumn(), freeRows),
                    reportIndex, cellWriter, repo, false, false, addHidden).css("position",
                    "relative")));
            westTd.attr("valign", "top");

            southTr.sub(westTd);
        }

        if (!skipEmpty || validCenter) {
            // 右下角
            Tag centerTag = centerDiv.ids("frozen-center").cls("frozen-center offset-c")
                    .css("position", "relative").css("overflow-x", "scroll")
                    .css("overflow-y", "scroll");

            // Only the center region keeps repeated cell content and requests a trailing blank
            // row, passing true, true.
            centerTd.sub(centerTag.sub(clipReport2Html(reportCase,
                    new Rectangle(frozenCR.getColumn(), frozenCR.getRow(), freeCols,
                            freeRows), reportIndex, cellWriter, repo, true, true, addHidden)
                    .css("position", "relative")));
            centerTd.attr("valign", "top");
            southTr.sub(centerTd);
        }


        // Runs after the four regions are built, because it only adjusts the left offset of the
        // corner and north divs.
        dealFrozenOffset(cornerDiv, northDiv, westDiv, centerDiv, frozenCR, reportCase, repo);
    }


    private void dealFrozenOffset(Tag cornerDiv, Tag northDiv, Tag westDiv, Tag centerDiv, ColumnRow frozenCR, WebReportCase reportCase, Repository repo) {

        // Both cells are read with the row iterator, which is assumed to yield cells in ascending
        // column order: the loop breaks as soon as it passes the frozen column.
        if (repo.getBrowser().fixFrozenOffsetByBorder()) {

            /*
             * 按左边框宽度修正冻结区域的偏移：
             *     检查第0行与冻结行中，第0列与冻结列单元格的左边框宽度；
             *     左侧都无边框时跳过，
             *     否则上方区域无边框而下方区域有边框时，上方区域左偏移1px。
             */
            int cornerBorder = 0, westBorder = 0, northBorder = 0, centerBorder = 0;
            int cnt = 0;
            // First pass: row 0 supplies cornerBorder (column 0) and northBorder (frozen column).
            Iterator it = reportCase.getRow(0);
            while (it.hasNext()) {
                Object ob = it.next();
                cnt = ((CellElement) ob).getColumn();
                // When the frozen column is 0, both cases hit column 0, and the cnt == 0 branch
                // assigns the corner or west value.
                if (cnt == 0 || cnt == frozenCR.column) {
                    if (ob != null) {
                        int b = ((CellElement) ob).getStyle().getBorderLeftWidth();
                        if (cnt == 0) {
                            cornerBorder = b;
                        } else {
                            northBorder = b;
                        }
                    }
                } else if (cnt > frozenCR.column) {
                    break;
                }
            }

            // Second pass: the frozen row supplies westBorder (column 0) and centerBorder (frozen
            // column).
            it = reportCase.getRow(frozenCR.row);
            while (it.hasNext()) {
                Object ob = it.next();
                cnt = ((CellElement) ob).getColumn();
                if (cnt == 0 || cnt == frozenCR.column) {
                    if (ob != null) {
                        int b = ((CellElement) ob).getStyle().getBorderLeftWidth();
                        if (cnt == 0) {
                            westBorder = b;
                        } else {
                            centerBorder = b;
                        }
                    }
                } else if (cnt > frozenCR.column) {
                    break;
                }
            }

            // The OR is zero only when both left-column widths are zero, and in that case no
            // offset is applied.
            if ((cornerBorder | westBorder) == 0) {
            } else {
                // Example: corner border 0 and west border 1 shift the corner div by 1px; the
                // north div is shifted the same way when north is 0 and center is positive.
                if (cornerBorder == 0 && westBorder > 0) {
                    cornerDiv.css("left", "1px");
                }
                if (northBorder == 0 && centerBorder > 0) {
                    northDiv.css("left", "1px");
                }
            }
        }

    }

    /**
     * 写冻结内容到html。
     *
     * @param parentTag    父标签，包含冻结内容
     * @param reportCase   report case.
     * @param frozenCR     冻结列行
     * @param reportIndex        sheet索引，用于生成单元格id，以唯一确定一个单元格
     * @param cellWriter         cell写到html的策略.
     * @param repo               repository
     */
    public void writeFrozenContent(Tag parentTag, WebReportCase reportCase, ColumnRow frozenCR, int reportIndex,
                                   CellHtmlWriter cellWriter, Repository repo) {

        // Same output as the Corner/North/West variant; the returned west and center divs are
        // discarded.
        writeFrozenContentWithCenterCornerNW(parentTag, reportCase, frozenCR, reportIndex, cellWriter, repo);
    }

    /**
     * 选择一块区域写到html
     *
     * @param reportCase   report case.
     * @param clip         要选择的区域
     * @param reportIndex        在server端的报表号
     * @param cellWriter         cell写到html的策略.
     * @param repo               repository
     * @return 表格标签
     */
    public Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex,
                               CellHtmlWriter cellWriter, Repository repo) {
        // Defaults to containRepeatCell true; the overloads below then add addBlankTR false and
        // addHiddenTRAhead false.
        return clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, true);
    }

    /*
     * 添加空白行
     */
    private void addBlankTR(Tag tbody, Rectangle clip) {

        // One td per clip column, each holding the literal text "&nbsp"; the row is used by
        // clipReport2Html when no visible row was recorded.
        Tag tr = new Tag("tr");
        int i = clip.x, len = clip.width + clip.x;
        for (; i < len; i++) {
            Tag td = new Tag("td");
            td.attr("colSpan", "1");

            td.sub("&nbsp");
            tr.sub(td);
        }

        tbody.sub(tr);
    }

    private void addHiddenTR(Tag tbody, Rectangle clip, boolean displayNone) {

        // One empty td per clip column in a zero-height row; when displayNone is set the row is
        // also given display:none.
        Tag tr = new Tag("tr");
        int i = clip.x, len = clip.width + clip.x;
        for (; i < len; i++) {
            Tag td = new Tag("td");
            td.attr("colSpan", "1");
            tr.sub(td);
        }
        tr.css("height", "0");
        if (displayNone) {
            tr.css("display", "none");
        }
        tbody.sub(tr);
    }

    /**
     * 写到html
     *
     * @param reportCase           report case.
     * @param clip                 选择的区域
     * @param reportIndex          在server端的报表号
     * @param cellWriter           cell写html的策略
     * @param containRepeatCell    是否包括重复 的单元格
     * @return 表格标签
     */
    protected Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex,
                                  CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell) {
        return clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell, false);
    }

    /**
     * 写到html
     *
     * @param reportCase           report case
     * @param clip                 选择的区域
     * @param reportIndex          在server端的报表号
     * @param cellWriter           cell写html的策略
     * @param containRepeatCell    是否包括重复 的单元格
     * @param addBlankTR           是否添加空白的行
     * @return 表格标签
     */
    protected Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex,
                                  CellHtmlWriter cellWriter, Repository repo, boolean containRepeatCell, boolean addBlankTR) {
        return clipReport2Html(reportCase, clip, reportIndex, cellWriter, repo, containRepeatCell, addBlankTR, false);
    }


    /**
     * 写到html
     *
     * @param reportCase           report case
     * @param clip                 选择的区域
     * @param reportIndex          在server端的报表号
     * @param cellWriter           cell写html的策略
     * @param containRepeatCell    是否包括重复 的单元格
     * @param addBlankTR           是否添加空白的行
     * @param addHiddenTRAhead     是否在表格前添加隐藏行
     * @return 表格标签
     */
    protected synchronized Tag clipReport2Html(WebReportCase reportCase, Rectangle clip, int reportIndex,
                                  CellHtmlWriter cellWriter, Repository repo,
                                  boolean containRepeatCell, boolean addBlankTR, boolean addHiddenTRAhead) {

        // Builds the table element, its id and its colgroup; the cell writer's table ID must
        // already be set at this point.
        Tag table = createTableTag(cellWriter, reportCase, clip, repo);
        //判断是否要外加右边框
        if (repo.getBrowser().shouldDoSomeStuff4MissingRightBorderOfTable()) {
            // 表格缺失右边框时的处理
        }

        // All rows are appended to this tbody, and the tbody is already attached to the table.
        Tag tbody = new Tag("tbody");
        table.sub(tbody);

        // planar[r][c] is true once clip position (r, c) has a td, either a real cell or a blank
        // one.
        boolean[][] planar = createArrayToMarkPainted(clip);

        // tr[0] is the row currently being filled; tr[1], present only with addBlankTR, is a
        // detached row used by setRowHeight to record a row height and is never added to the
        // tbody.
        Tag[] tr = new Tag[addBlankTR ? 2 : 1];
        // One-element holder so that writeTr can report the last cell it wrote back to this
        // method.
        CellElement[] lastCell = new CellElement[1];
        if (addHiddenTRAhead) {
            // The leading hidden row is display:none, unlike the trailing one added below.
            addHiddenTR(tbody, clip, true);
        }

        //写单元格到html
        writeClip2Html(reportCase, clip, reportIndex, cellWriter, repo,
                containRepeatCell, tbody, tr, lastCell, planar);
        // Pads the rest of the last cell's row and appends any remaining clip rows after the
        // cell-driven rows are done.
        dealWithLastCell(lastCell[0], clip, planar, tbody, tr[0], reportCase,
                repo, reportIndex, cellWriter);
        if (repo.getBrowser().shouldAddHiddenTr()) {
            // The trailing hidden row has zero height but stays displayed.
            addHiddenTR(tbody, clip, false);
        }

        if (addBlankTR) {
            // True when writeTr never ran (tr[1] is null) or every row it handled had height 0px,
            // since setRowHeight only copies a height into tr[1] while tr[1] still reads 0px.
            boolean isRowDataNotEmpty = (tr[1] == null || ComparatorUtils.equals(tr[1].getCss("height"), "0px"));

            if (isRowDataNotEmpty) {
                //添加空白行
                addBlankTR(tbody, clip);
            }
        }

        return table;
    }

    //写单元格到html
    private void writeClip2Html(WebReportCase reportCase, Rectangle clip, int reportIndex,
                                CellHtmlWriter cellWriter, Repository repo,
                                boolean containRepeatCell, Tag tbody, Tag[] tr,
                                CellElement[] lastCell, boolean[][] planar) {

        // 合并单元格在第几行出现
        ArrayList[] appendCells = new ArrayList[reportCase.getRowCount()];

        //第一个代表当前行为第多少行，第二个为行高
        int[] rowData = new int[3];
        // Read once per clip and passed down, so fixRowHeight does not query the browser for every
        // cell.
        boolean fixHByBorder = repo.getBrowser().fixRowByBorder();

        //遍历每一行，对每一个单元格写
        for (int rowIndex = clip.y, len = rowIndex + clip.height; rowIndex < len; rowIndex++) {

            // Each call appends cells to tr[0] and may replace tr[0] with newly opened rows;
            // planar, rowData and appendCells carry state from one row to the next.
            writeTr(reportCase, clip, reportIndex, cellWriter, repo,
                    containRepeatCell, tbody, tr, lastCell, planar, appendCells, rowData, rowIndex,
                    fixHByBorder);
        }
    }

    /**
     * Rows are not opened per report row: a tr is created only at the clip's first row
     * (paintFirstRow) or when a cell lies below the current tr (writeNewLine), so a row without
     * cells gets its tr later, or from dealWithLastCell.
     */
    private void writeTr(WebReportCase reportCase, Rectangle clip, int reportIndex,
                         CellHtmlWriter cellWriter, Repository repo,
                         boolean containRepeatCell, Tag tbody, Tag[] tr,
                         CellElement[] lastCell, boolean[][] planar, ArrayList[] appendCells,
                         int[] rowData, int rowIndex, boolean fixHByBorder) {
        // Has no effect except at the clip's first row, where it creates and appends the first tr.
        tr[0] = paintFirstRow(reportCase, cellWriter, tbody, tr[0], clip, reportIndex, rowIndex);
        if (rowIndex == clip.y) {
            // The row height is seeded here for the first row; for later rows it is set when
            // writeNewLine opens them.
            rowData[1] = reportCase.getRowPixHeight(rowIndex);
        }

        //初始化当前行的单元格
        HtmlWriteCellBox[] cells = initCellsForCurrentRow(reportCase, clip, rowIndex, containRepeatCell);

        // 本行含按钮控件时，行高不小于最小高度
        boolean isFitBtn = false;
        //处理合并单元格
        dealMergeCell(appendCells, rowIndex, cells);
        // cells is indexed by absolute column over the whole report, so columns outside the clip
        // are weeded out by the intersection test below.
        for (int colIndex = 0; colIndex < cells.length; colIndex++) {
            //tmp单元格
            if (cells[colIndex] != null) {
                HtmlWriteCellBox tmpBox = cells[colIndex];
                ResultCellElement tmpCell = tmpBox.getCell(); //tmp单元格
                // Only writer and view cells are cast to fetch a widget; a button widget makes
                // setRowHeight enforce MINHEIGHT for this row.
                if (tmpCell.isWriter() || tmpCell.isView()) {
                    Widget widget;
                    if (tmpCell.isWriter()) { //填报
                        widget = ((AbstractWriteCellElement) tmpCell).getWidget();
                    } else { //分析
                        widget = ((AbstractAnalyCellElement) tmpCell).getWidget();
                    }

                    if (widget != null && ComparatorUtils.equals(widget.getXType(), "button")) {
                        isFitBtn = true;
                    }
                }
                // Rectangle.intersection returns a negative width or height when the cell lies
                // outside the clip, and such cells are skipped.
                Rectangle intersection = clip.intersection(getTmpCellRect(tmpCell, reportCase));
                if (intersection.width <= 0 || intersection.height <= 0) {
                    continue;
                }
                //上个单元格
                lastCell[0] = tmpCell;

                // 计算单元格在选区中的位置
                // 用于判断下一个 合并单元格是否要和这一个在同一行
                int planarRowIndex = intersection.y - clip.y;
                // A cell that starts above the clip is clamped to the clip edge, so its planar row
                // index is 0.
                int planarColumnIndex = intersection.x - clip.x;

                //合并单元格若本行没显示为空需另起一行
                if (rowData[0] < planarRowIndex) {
                    // Closes the current row and opens every row up to the cell's planar row;
                    // example: rowData[0] 0 and planarRowIndex 2 open rows 1 and 2.
                    tr[0] = writeNewLine(reportCase, clip, repo, tbody, tr[0], planar, rowData, planarRowIndex,
                            reportIndex, cellWriter);
                }
                // Can only lower rowData[1], and only for cells that span a single row.
                fixRowHeight(rowData, tmpCell, reportCase, repo, rowIndex, fixHByBorder);

                //合并单元格空出的部分补空TD
                fillBlankTD(tr[0], planar, planarRowIndex, planarColumnIndex, reportIndex,
                        cellWriter.getTableID(), clip, reportCase, repo);
                // Marks the cell's whole visible area as painted before the cell is written, so
                // later rows of a row span get no blank tds there.
                fillFrozenContentTD(planar, planarRowIndex, planarColumnIndex,
                        intersection.height, intersection.width);

                // A copy, so writeMergeCells can shrink the span that is written without touching
                // intersection; the split path still shrinks both to 1x1.
                Rectangle span_intersection = new Rectangle(intersection.x, intersection.y, intersection.width, intersection.height);
                if (span_intersection.height > 1 || span_intersection.width > 1) {
                    writeMergeCells(reportCase, span_intersection, tmpCell, tmpBox, intersection, rowIndex, cells, appendCells, repo, cellWriter);
                }
                writeCellElement(tr[0], span_intersection, intersection, clip,
                        tmpCell, tmpBox, reportCase, cellWriter, rowData);
            }
        }
        // Runs after every cell, so the final height reflects the border fixes and the button
        // minimum.
        setRowHeight(tr, rowData, isFitBtn);
    }

    private void fixRowHeight(int[] rowData, ResultCellElement tmpCell, WebReportCase reportCase,
                              Repository repo, int rowIndex, boolean fixHByBorder) {
        // The two border values are capped at 3 before they are subtracted from the row height.
        int top = tmpCell.getStyle().getBorderTop();
        int bottom = tmpCell.getStyle().getBorderBottom();
        int rowHeight = reportCase.getRowPixHeight(rowIndex);

        // 按上下边框宽度（最多3px）修正非跨行单元格所在行的行高
        if (fixHByBorder && tmpCell.getRowSpan() == 1) {
            // Example: a 25px row with top 1 and bottom 2 gives 25 - 2 = 23, and rowData[1]
            // becomes min(23, current height).
            rowHeight -= Math.min(Math.max(top, bottom), 3);
            rowData[1] = Math.min(rowHeight, rowData[1]);
        }
    }

    private void setRowHeight(Tag[] tr, int[] rowData, boolean isFitBtn) {
        if (isFitBtn) {
            // Example: an 18px row containing a button is raised to 22px; a 30px row is left
            // unchanged.
            rowData[1] = rowData[1] >= MINHEIGHT ? rowData[1] : MINHEIGHT;
        }
        tr[0].css("height", rowData[1] + "px");

        if (tr.length > 1) {
            // tr[1] starts at 0px and copies tr[0]'s height while it still reads 0px, so it ends
            // holding the first non-zero height seen, or 0px.
            tr[1] = tr[1] == null ? new Tag("tr").css("height", "0px") : tr[1];

            String height = tr[1].getCss("height");
            if (ComparatorUtils.equals(height, "0px")) {
                tr[1].css("height", tr[0].getCss("height"));
            }
        }
    }

    private void writeCellElement(Tag tr, Rectangle span_intersection, Rectangle intersection, Rectangle clip, ResultCellElement tmpCell, HtmlWriteCellBox tmpBox, WebReportCase reportCase, CellHtmlWriter cellWriter, int[] rowData) {
        try {
            // A fresh Calculator is created for each cell.
            Tag tdTag = cellWriter.cell2Tag(tmpBox,
                    reportCase, span_intersection, intersection,
                    Calculator.createCalculator());
            tr.sub(tdTag);
            // The hook receives the cell's start position relative to the clip, computed from the
            // cell's own row and column.
            dealWithTdTag(tdTag, clip, tmpCell.getColumn() - clip.x,
                    tmpCell.getRow() - clip.y);

        } catch (JSONException e) {
            // On failure the cell is only logged; its planar positions are already marked, so no
            // blank td replaces it.
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    private void writeMergeCells(WebReportCase reportCase, Rectangle span_intersection, ResultCellElement tmpCell, HtmlWriteCellBox tmpBox, Rectangle intersection, int rowIndex, HtmlWriteCellBox[] cells, ArrayList[] appendCells, Repository repo, CellHtmlWriter cellWriter) {
        // Taken when the merged cell's first row or first column is hidden (0px); otherwise the
        // hidden rows and columns are simply trimmed from the span.
        if (reportCase.getRowPixHeight(rowIndex) == 0 || reportCase.getColumnPixWidth(tmpCell.getColumn()) == 0) {
            /*
             * 只处理合并单元格首格隐藏的情况，合并单元格其他部分被隐藏考虑交给CellHtmlWriter.cell2Tag
             * 合并行或者列首格为0，则把合并区域中第一个非0的部分重新拿出来渲染
             */
            int apRow = rowIndex;
            int apCol = tmpCell.getColumn();
            int apRowSpan = span_intersection.height;
            int apColSpan = span_intersection.width;
            // Example: a 3-row span at rowIndex 5 with row 5 at 0px and row 6 visible ends with
            // apRow 6 and apRowSpan 2; if every row is 0px, apRowSpan reaches 0.
            if (span_intersection.height > 1) {
                for (int i = 0; i < span_intersection.height; i++) {
                    apRow = rowIndex + i;
                    if (reportCase.getRowPixHeight(apRow) > 0) {
                        break;
                    }
                    apRowSpan--;
                }
            }
            // The column search runs only when a visible row was found; it finds the first visible
            // column of the span the same way.
            if (apRowSpan > 0 && span_intersection.width > 1) {
                for (int i = 0; i < span_intersection.width; i++) {
                    apCol = tmpCell.getColumn() + i;
                    if (reportCase.getColumnPixWidth(apCol) > 0) {
                        break;
                    }
                    apColSpan--;
                }
            }

            if (apRowSpan <= 0 || apColSpan <= 0) {
                //全部隐藏，无需渲染
            } else {
                // Reached only when at least one visible row and one visible column remain.
                splitNewCellFromMergeCell(span_intersection, tmpCell, tmpBox, apCol, apRow, apColSpan, apRowSpan, intersection, rowIndex, cells, appendCells, reportCase);
            }
        } else {
            dealNotTotalHiddenMergeCells(reportCase, cellWriter, repo, tmpCell, span_intersection, rowIndex);
        }
    }

    private void splitNewCellFromMergeCell(Rectangle span_intersection, ResultCellElement tmpCell, HtmlWriteCellBox tmpBox, int apCol, int apRow, int apColSpan, int apRowSpan, Rectangle intersection, int rowIndex, HtmlWriteCellBox[] cells, ArrayList[] appendCells, WebReportCase reportCase) {
        /*
         * 合并单元格首格隐藏时，需要将其他可见的合并部分
         * 从大的合并元素中分离出来渲染
         */
        ResultCellElement apCell = null;
        try {
            /*
             * apRow为行索引，需转换为单元格的实际行
             */
            int row = reportCase.getRowByIdx(apRow);
            // The clone keeps the original cell's data but is placed at the first visible position
            // with the reduced spans.
            apCell = (ResultCellElement) tmpCell.clone(apCol, row,
                    apColSpan, apRowSpan);
        } catch (CloneNotSupportedException e) {
            // The fallback builds a plain cell from the value alone, using apRow as given without
            // conversion.
            apCell = new DefaultPageCellElement(apCol, apRow, apColSpan, apRowSpan, tmpCell.getValue());
            FRContext.getLogger().error(e.getMessage(), e);
        }
        HtmlWriteCellBox apBox = new HtmlWriteCellBox(apCell);
        // The split box keeps the original cell's position as its HTML id.
        apBox.setHtmlID(CellHtmlWriter.retriveCellElementPositions(tmpCell));
        //分离数据和渲染隐藏
        tmpBox.setBoxUSELESS();
        // The original box is shrunk to 1x1 through the same Rectangle objects writeTr passes to
        // writeCellElement, so the original is written as a single cell.
        span_intersection.height = 1;
        span_intersection.width = 1;
        intersection.height = 1;
        intersection.width = 1;
        // In the same row the first column is the hidden one, so apCol lies to the right and the
        // current column loop still reaches this box; otherwise it waits in appendCells for row
        // apRow.
        if (apRow == rowIndex) {
            cells[apCol] = apBox;
        } else {
            // The lists are created lazily; dealMergeCell places these boxes into cells when their
            // row is reached.
            if (appendCells[apRow] == null) {
                appendCells[apRow] = new ArrayList();
            }
            appendCells[apRow].add(apBox);
        }
    }

    private void dealNotTotalHiddenMergeCells(WebReportCase reportCase, CellHtmlWriter cellWriter, Repository repo, ResultCellElement tmpCell, Rectangle span_intersection, int rowIndex) {
        // 去掉合并区域中被隐藏的行和列
        int rowSpan = span_intersection.height;
        int colSpan = span_intersection.width;
        // 只处理尾部的隐藏行
        if (repo.getBrowser().justDealWithTheHiddenRowsOfTail(cellWriter.mayHideTailRows())) {
            // Tail mode example: row heights [20,0,20,0] over a 4-row span give height 3, because
            // the scan stops at the third row, which is visible.
            for (int i = rowSpan - 1; i > 0; i--) {
                // 从最后一行往前，遇到可见行即停止
                if (reportCase.getRowPixHeight(rowIndex + i) <= 0) {
                    span_intersection.height--;
                } else {
                    break;
                }
            }
        } else {
            // Full mode removes every hidden row after the first; the same [20,0,20,0] span gives
            // height 2.
            for (int i = 1; i < rowSpan; i++) {
                if (reportCase.getRowPixHeight(rowIndex + i) <= 0) {
                    span_intersection.height--;
                }
            }
        }
        // Hidden columns are always removed in full; the first column is visible on this path.
        for (int i = 1; i < colSpan; i++) {
            if (reportCase.getColumnPixWidth(tmpCell.getColumn() + i) <= 0) {
                span_intersection.width--;
            }
        }
    }

    //合并单元格若原本行没显示为空需另起一行
    protected Tag writeNewLine(WebReportCase reportCase, Rectangle clip, Repository repo, Tag tbody, Tag tr,
                               boolean[][] planar, int[] rowData, int planarRowIndex, int reportIndex,
                               CellHtmlWriter cellWriter) {

        Tag currentTR;
        //遍历中间间隔行
        for (int r = rowData[0]; r < planarRowIndex; r++) {

            int currentRow = reportCase.getRowByIdx(r + 1);

            fillBlankTD(tr, planar, r, clip.width, reportIndex,
                    cellWriter.getTableID(), clip, reportCase, repo);
            // rowData[1] takes the new row's height, so later border fixes and the final
            // setRowHeight apply to this row.
            rowData[1] = reportCase.getRowPixHeight(r + 1 + clip.y);

            currentTR = new Tag("tr");
            currentTR.attr("id", "r-" + (currentRow + clip.y) + "-"
                    + reportIndex);
            currentTR.attr("tridx", (currentRow + clip.y) + "");
            tbody.sub(currentTR.css("height", rowData[1] + "px"));
            contentHeight = contentHeight + rowData[1];
            dealWithTrTag(currentTR, r + 1);

            // A zero-height row is handed to the cell writer, as paintFirstRow does.
            if (rowData[1] == 0) {
                cellWriter.dealWithEmptyHeight(currentTR);
            }

            tr = currentTR;
        }
        // Leaves the returned tr as the row for planarRowIndex.
        rowData[0] = planarRowIndex;
        return tr;
    }

    private void dealWithLastCell(CellElement lastCell, Rectangle clip, boolean[][] planar,
                                  Tag tbody, Tag tr, WebReportCase reportCase, Repository repo,
                                  int reportIndex, CellHtmlWriter cellWriter) {
        //最后一个单元格补齐
        if (lastCell != null) {
            // Pads the last cell's own row to the full clip width.
            int lastRow = reportCase.getIdxByRow(lastCell.getRow());
            fillBlankTD(tr, planar, lastRow - clip.y, clip.width, reportIndex,
                    cellWriter.getTableID(), clip, reportCase, repo);
            int rowSpan = lastCell.getRowSpan();
            // Rows covered by the last cell's row span after its first row get their own trs, with
            // blanks for positions not already painted.
            for (int i = 1; i < rowSpan; i++) {
                Tag ntr = fillBlankTR(reportCase.getRowPixHeight(i + lastCell.getRow()));
                ntr.attr("id", "r-" + (lastCell.getRow() + i) + "-"
                        + reportIndex);
                ntr.attr("tridx", (i + lastCell.getRow()) + "");
                fillBlankTD(ntr, planar, lastCell.getRow() + i - clip.y,
                        clip.width, reportIndex, cellWriter.getTableID(), clip,
                        reportCase, repo);
                tbody.sub(ntr);
                contentHeight = contentHeight + reportCase.getRowPixHeight(i + lastCell.getRow());
                dealWithTrTag(ntr, i + lastCell.getRow() - clip.y);
            }

            // Example: a clip with y 0 and height 10 and a last cell at row 6 with rowspan 2 gives
            // delta 2, so rows 8 and 9 are appended.
            int delta = clip.height + clip.y - lastCell.getRow()
                    - lastCell.getRowSpan();
            for (int i = delta; i > 0; i--) {
                // These trailing rows carry only a height (or display:none at 0px); they get no
                // tds and no id.
                Tag ntr = fillBlankTR(reportCase.getRowPixHeight(clip.height + clip.y - i));
                ntr.attr("tridx", (clip.height + clip.y - i) + "");
                tbody.sub(ntr);
                contentHeight = contentHeight + reportCase.getRowPixHeight(clip.height + clip.y - i);
                dealWithTrTag(ntr, clip.height - i);
            }
        }
    }

    /**
     * The rectangle is in row-index space, matching the clip, with the cell's spans as its size.
     */
    private Rectangle getTmpCellRect(ResultCellElement tmpCell, WebReportCase reportCase) {
        int row = reportCase.getIdxByRow(tmpCell.getRow());
        return new Rectangle(tmpCell.getColumn(), row,
                tmpCell.getColumnSpan(), tmpCell.getRowSpan());
    }

    protected Tag createTableTag(CellHtmlWriter cellWriter, WebReportCase reportCase, Rectangle clip, Repository repo) {

        //报表所有内容放在一个<table>标签里面
        Tag table = (new Tag("table")).cls("x-table").attr("id", Utils.doubleToString(cellWriter.getTableID())).attr("cellSpacing", "0").attr("cellPadding", "0");
        // The cell writer receives the table tag before the colgroup is added.
        cellWriter.setTablePosition(table);

        // 固定表格布局，列宽由colgroup决定，与表格中内容无关
        table.css("table-layout", "fixed");

        Tag colgroup = new Tag("colgroup");
        table.sub(colgroup);

        int width = 0;
        //设值clip所有宽度之和
        for (int i = clip.x, len = clip.width + clip.x; i < len; i++) {
            // Zero-width columns get no col and add nothing to the width; example: widths 80, 0
            // and 120 give two cols and a 200px table.
            int columnWidth = reportCase.getColumnPixWidth(i);
            if (columnWidth == 0) {
                continue;
            }
            Tag colTag = (new Tag("col")).attr("col", (i + "")).css("width",
                    columnWidth + "px");
            colgroup.sub(colTag);
            width = width + columnWidth;
        }
        // 设置表格的宽度
        setTableWidth(table, width);
        return table;
    }

    private void setTableWidth(Tag table, int width) {
        table.css("width", width + "px");
    }

    //初始化用来标记是否已画
    private boolean[][] createArrayToMarkPainted(Rectangle clip) {
        // One row per clip row and one slot per clip column; with a negative width the rows are
        // left null.
        boolean[][] planar = new boolean[clip.height][];

        for (int i = 0; i < planar.length && clip.width >= 0; i++) {
            planar[i] = new boolean[clip.width];
            for (int j = 0; j < planar[i].length; j++) {
                planar[i][j] = false; //没画
            }
        }
        return planar;
    }

    //初始化第一行
    private Tag paintFirstRow(WebReportCase reportCase, CellHtmlWriter cellWriter, Tag tbody, Tag tr, Rectangle clip, int reportIndex, int rowIndex) {
        int rowHeight;
        int rowForId;
        // Acts only on the clip's first row and returns tr unchanged for every other row.
        if (rowIndex == clip.y) {
            rowHeight = reportCase.getRowPixHeight(rowIndex);
            rowForId = reportCase.getRowByIdx(rowIndex);
            tr = new Tag("tr");
            // Row ids have the form "r-<row>-<reportIndex>", with the row mapped through
            // getRowByIdx.
            tr.attr("id", "r-" + rowForId + "-" + reportIndex);
            tr.attr("tridx", rowForId + "");
            tbody.sub(tr.css("height", rowHeight + "px"));
            dealWithTrTag(tr, rowIndex - clip.y);

            if (rowHeight == 0) { //若行的高度为0，隐藏
                cellWriter.dealWithEmptyHeight(tr);
            }
            // The first row counts toward contentHeight even when its height is 0.
            contentHeight = contentHeight + rowHeight;
        }
        return tr;
    }


    //初始化当前行的单元格
    private HtmlWriteCellBox[] initCellsForCurrentRow(WebReportCase reportCase, Rectangle clip, int rowIndex, boolean containRepeatCell) {

        //初始化当前行的单元格
        HtmlWriteCellBox[] cells = new HtmlWriteCellBox[reportCase.getColumnCount()];
        Iterator cellIterator = reportCase.getRow(rowIndex);
        while (cellIterator.hasNext()) {

            ResultCellElement tmpCell = (ResultCellElement) cellIterator.next(); //tmp单元格
            // 跨行的格子只在它的首行(或选区的首行)写
            if (rowIndex > clip.y && reportCase.getIdxByRow(tmpCell.getRow()) < rowIndex) {
                continue;
            }
            if (shouldIgnoreCellContent(reportCase, tmpCell, clip, containRepeatCell)) {
                try {
                    // The value is cleared on a clone, so the report's own cell keeps its value;
                    // if cloning fails, the original cell with its value is used.
                    tmpCell = (ResultCellElement) tmpCell.clone();
                    tmpCell.setValue(null);
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
            }
            cells[tmpCell.getColumn()] = new HtmlWriteCellBox(tmpCell);
        }
        return cells;
    }

    private boolean shouldIgnoreCellContent(WebReportCase reportCase, CellElement tmpCell, Rectangle clip, boolean containRepeatCell) {
        int col = tmpCell.getColumn();
        int row = reportCase.getIdxByRow(tmpCell.getRow());
        // 不包含重复单元格时，起点在选区内但超出选区范围的单元格不显示内容
        return !containRepeatCell && row >= clip.y && col >= clip.x
                && (row + tmpCell.getRowSpan() > clip.y + clip.height || col + tmpCell.getColumnSpan() > clip.x
                + clip.width);
    }

    private void dealMergeCell(ArrayList[] appendCells, int rowIndex, HtmlWriteCellBox[] cells) {
        //处理合并单元格
        if (appendCells.length > rowIndex && appendCells[rowIndex] != null) {
            ArrayList cellList = appendCells[rowIndex];
            for (int cc = 0; cc < cellList.size(); cc++) {
                HtmlWriteCellBox tmpBox = (HtmlWriteCellBox) cellList.get(cc);
                cells[tmpBox.getCell().getColumn()] = tmpBox;
            }
        }
    }

    /**
     * Extension point called for rows made by paintFirstRow, writeNewLine and dealWithLastCell; it
     * does nothing here.
     */
    protected void dealWithTrTag(Tag tr, int rowIndex) {
        //EMPTY
    }

    /**
     * Extension point called for written cells and for blank tds; it does nothing here.
     */
    protected void dealWithTdTag(Tag td, Rectangle clip, int columnIndex, int rowIndex) {
        //EMPTY
    }

    /**
     * 把planar中row行前column列中未画的位置补空白TD写到parentTag中去。
     *
     * @param parentTag    元素的根标签。
     * @param planar       平面数组
     * @param row          行
     * @param column       列
     * @param sheetIndex 用于mark报表及cell
     * @param clip         the clip
     */
    protected void fillBlankTD(Tag parentTag, boolean[][] planar, int row, int column, int sheetIndex,
                               int tableID, Rectangle clip, WebReportCase reportCase,
                               Repository repo) {
        // A negative row or column adds nothing.
        if (column < 0 || row < 0) {
            return;
        }

        // Bounded by the planar size as well, so a column larger than the clip width stops at the
        // last clip column.
        for (int startColumn = 0; startColumn < column && row < planar.length
                && startColumn < planar[0].length; startColumn++) {
            // Example: column 3 and planar row [true, false, false] add blank tds for clip columns
            // x+1 and x+2 and mark them painted.
            if (!planar[row][startColumn]) {
                planar[row][startColumn] = true;

                // 参见cellHtmlWriter中dealWithEmptyHeight和dealWithEmptyWidth

                Tag tdTag = new Tag("td");
                parentTag.sub(tdTag);
                int rowForId = reportCase.getRowByIdx(row);

                // Blank-cell ids have the form "<ColumnRow>-<sheetIndex>-<tableID>", with the row
                // mapped through getRowByIdx and then offset by clip.y.
                tdTag.attr("id",
                        ColumnRow.valueOf(clip.x + startColumn,
                                rowForId + clip.y) + "-" + sheetIndex + "-" + tableID);
                tdTag.attr("row", (row + clip.y) + "");
                tdTag.attr("col", (clip.x + startColumn) + "");
                dealWithTdTag(tdTag, clip, startColumn, row);

                // 空白单元格使用默认样式，不含背景
                ReportHTMLWriterUtils.contentStyle2CssExceptBorderAndBackground(
                        Style.DEFAULT_STYLE, tdTag);
                ReportHTMLWriterUtils.style2CssOnlyWithBorder(Style.DEFAULT_STYLE,
                        tdTag);
                // Blank tds in zero-width columns are hidden, in line with createTableTag, which
                // gives those columns no col.
                if (reportCase.getColumnPixWidth(clip.x + startColumn) == 0) {
                    tdTag.css("display", "none");
                }
            }
        }
    }

    /**
     * Used for every written cell, not only frozen ones; the caller keeps the rectangle inside
     * planar because it is an intersection with the clip.
     */
    protected void fillFrozenContentTD(boolean[][] planar, int row, int column, int rowSpan,
                                       int columnSpan) {

        for (int r = 0; r < rowSpan; r++) {
            for (int c = 0; c < columnSpan; c++) {
                planar[r + row][c + column] = true;
            }
        }

    }

    protected Tag fillBlankTR(int rowHeight) {
        Tag trTag = new Tag("tr");

        // A zero-height row is hidden instead of being given a 0px height.
        if (rowHeight == 0) {
            trTag.css("display", "none");
        } else {
            trTag.css("height", rowHeight + "px");
        }
        return trTag;
    }
}
