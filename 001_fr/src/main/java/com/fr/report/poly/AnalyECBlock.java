/*
 * Holds the computed cells of a poly block and renders them to HTML for analysis views. Typed
 * overloads narrow the inherited cell methods to analysis cells, and empty positions default to
 * view cells. writeHtml adds the block's table tag, placed absolutely at the rectangle's offset by
 * writeTag, then lays out floating elements and stretches the shared background to this block's
 * far corner plus five pixels.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.report.ReportHelper;
import com.fr.report.block.AnalyPolyBlock;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.DefaultViewCellElement;
import com.fr.report.elementcase.AnalyElementCase;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.util.Iterator;

/**
 * 结果显示块类，实现AnalyPolyBlock接口
 */
public class AnalyECBlock extends ResultECBlock implements AnalyPolyBlock, AnalyElementCase {

	/**
	 * 构造函数
	 */
	public AnalyECBlock() {
		super();
	}

    /**
     * 加入结果显示单元格
     *
     * @param cell 需要添加的结果显示单元格
     */
    public void addCellElement(AnalyCellElement cell) {
        super.addCellElement(cell);
    }

    /**
     * 加入结果显示单元格， 同时覆盖此位置已经存在的单元
     *
     * @param cell      需要添加的结果显示单元格
     * @param override 如果需要覆盖已经存在的单元格，为true，否则为false
     */
    public void addCellElement(AnalyCellElement cell, boolean override) {
        super.addCellElement(cell, override);
    }

    /**
     * 删除指定的结果显示单元格
     *
     * @param cell 需要删除的结果显示单元格
     * @return 返回值为true则表示删除成功，否则不成功
     */
    public boolean removeCellElement(AnalyCellElement cell) {
        return super.removeCellElement(cell);
    }

    /**
     * 根据指定的列号和行号，返回对应的结果显示单元格
     *
     * @param column 指定的列号
     * @param row    指定的行号
     * @return 返回对应的结果显示单元格，否则返回null
     */
    public AnalyCellElement getAnalyCellElement(int column, int row) {
        // The cast fails if the stored element is not an analysis cell.
        return (AnalyCellElement) super.getCellElement(column, row);
    }

    /**
     * 根据指定的列号和行号，删除对应的结果显示单元格
     *
     * @param column 指定的列号
     * @param row    指定的行号
     * @return 返回已经删除的结果显示单元格，否则返回null
     */
    public AnalyCellElement removeAnalyCellElement(int column, int row) {
        // The removed element is cast the same way, so it too must be an analysis cell.
        return (AnalyCellElement) super.removeCellElement(column, row);
    }

    /**
     * 建立一个结果模板块缺省显示单元格类
     *
     * @return 一个结果模板块缺省显示类
     */
    protected CellElement createDefaultCellElementCase() {
        // Positions with no stored cell are filled with view cells.
        return new DefaultViewCellElement();
    }


    /**
     * 由GUI生成，为了创建HTML页面所用。
     *
     * @param cellWriter             CellHtmlWriter的实例。
     * @param backgroundTag Tag tag
     * @param repo           网络信息
     * @param reportIndex            在一页中，第N个sheet。
     * @param htmlWriter             HTMLWriter的实例。
     */
    public void writeHtml(Tag backgroundTag, HTMLWriter htmlWriter,
                          CellHtmlWriter cellWriter, int reportIndex,
                          Repository repo) {
        UnitRectangle bounds = getBounds();
        // Offsets are pixels at the repository's resolution and place both the floating elements
        // and the background size.
        int offsetX = bounds.x.toPixI(repo.getResolution());
        int offsetY = bounds.y.toPixI(repo.getResolution());
        int width = bounds.width.toPixI(repo.getResolution());
        int height = bounds.height.toPixI(repo.getResolution());


        backgroundTag.sub(this.getTag(htmlWriter, cellWriter, reportIndex, repo));
        DynamicUnitList columnWidthList = ReportHelper.getColumnWidthList(this);
        DynamicUnitList rowHeightList = ReportHelper.getRowHeightList(this);

        // The starting size is the grid's own extent, the sum of all column widths or row heights
        // in pixels, never below 1; three columns of 40 pixels give 120.
        int reportWidth = Math.max(columnWidthList.getRangeValueFromZero(getColumnCount())
                .toPixI(repo.getResolution()), 1);
        int reportHeight = Math.max(rowHeightList.getRangeValueFromZero(getRowCount())
                .toPixI(repo.getResolution()), 1);
        
        Iterator flotIt = this.floatIterator();

        // Floating elements are appended at the block offset, and the returned width and height,
        // in that order, are the size used for the background from here on.
        int res[] = ReportHTMLWriterUtils.writeFloatElement(flotIt, reportWidth, reportHeight, backgroundTag, offsetX, offsetY, repo);
        reportWidth = res[0];
        reportHeight = res[1];

        // Offset 10 and width 120 give a background width of 135px.
        backgroundTag.css("width", (offsetX + reportWidth + 5) + "px")
                .css("height", (offsetY + reportHeight + 5) + "px");
    }

    /**
     * 生成一个结果块的Tag
     *
     * @param htmlWriter HTMLWriter的实例。
     * @param cellWriter CellHtmlWriter的实例。
     * @param repo 网络信息
     * @param reportIndex 在一页中，第N个sheet。
     * @return 返回指定的Tag
     */
    public Tag getTag(HTMLWriter htmlWriter, CellHtmlWriter cellWriter,
                                int reportIndex, Repository repo) {
        // The HTML writer renders this block, wrapped as a web report case, into a table tag that
        // writeTag then positions.
        return writeTag(
                cellWriter,
                htmlWriter.writeReportToHtml(new WebElementReportCase(this, repo), reportIndex, cellWriter, repo), repo);
    }

    /**
     * 返回块的Tag对象
     *
     * @param cellWriter CellHtmlWriter的实例
     * @param reportTableTag 需要添加到块中的表格Tag
     * @param repo Repository信息
     * @return  对应的块Tag
     */
    protected Tag writeTag(CellHtmlWriter cellWriter, Tag reportTableTag, Repository repo) {
        UnitRectangle bounds = getBounds();
        int offsetX = bounds.x.toPixI(repo.getResolution());
        int offsetY = bounds.y.toPixI(repo.getResolution());
        // Marks the table with the block name and absolute left and top offsets, so each block
        // sits at its own rectangle inside the shared background.
        reportTableTag.attr("blockName", this.blockName)
                .cls("fr_ploy_block")
                .css("position", "absolute")
                .css("left", offsetX + "px")
                .css("top", offsetY + "px");

        return reportTableTag;
    }
}
