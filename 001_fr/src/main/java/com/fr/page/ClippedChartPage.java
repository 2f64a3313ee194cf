package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONObject;
import com.fr.report.poly.ResultChartBlock;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * 表示剪切后的图表内容.
 * <p/>
 * <p>
 * 表示某一页或几页输出内容的原始图表. <br>
 * 由ReportPage进行分页，然后把这部分原始图表包装为ClippedChartPage. <br>
 * 在使用时，由ClippedChartPage来输出具体的页面上的元素.
 * <p>
 */
public class ClippedChartPage extends ClippedPage {
    /**
     * Every paint and HTML output goes through this block's chart painter.
     */
    private ResultChartBlock source_block;          // 提供图表
    private UnitRectangle intersect;

    private UNIT effectiveWidth;     //waring:没有考虑左右间距
    private UNIT effectiveHeight;    //warning:没有考虑上下间距

    /**
     * 构造函数.
     *
     * @param pageBlock 被剪切的图表
     * @param intersect 相交的区域
     * @param offsetX   x偏移
     * @param offsetY   y偏移
     * @param x         pageBlock的x坐标
     * @param y         pageBlock的y坐标
     */
    public ClippedChartPage(ResultChartBlock pageBlock, UnitRectangle intersect, UNIT offsetX,
                            UNIT offsetY, int x, int y) {
        super(offsetX, offsetY, x, y);
        this.source_block = pageBlock;
        this.intersect = intersect;
        // Runs in the constructor, so the effective size is set before any paint or write call.
        this.cal();
    }

    /**
     * 父类ClippedPage中的一些计算.
     */
    private void cal() {
    	// The chart is limited to the part that falls inside this page. For example, a chart 300
    	// wide with an intersect 200 wide gives an effective width of 200.
    	UNIT effectiveW = source_block.getEffectiveWidth();
        effectiveWidth = UNIT.min(effectiveW, intersect.width);

        UNIT effectiveH = source_block.getEffectiveHeight();
        effectiveHeight = UNIT.min(effectiveH, intersect.height);
    }

    /**
     * 在G2D上绘制Element.
     *
     * @param painter    页面绘制器
     * @param g2d        图形环境
     * @param resolution 分辨率
     */
    public void paintPage(PagePainterProvider painter, Graphics2D g2d, int resolution) {
        BaseChartPainter chartPainter = source_block.getChartPainter();

        // Draws on a copy so the translate does not move the caller's graphics. The copy is
        // disposed after painting.
        Graphics dg = g2d.create();
        // Uses the resolution passed in, not the resolution field.
        dg.translate(offsetX.toPixI(resolution), offsetY.toPixI(resolution));
        chartPainter.paint(dg, effectiveWidth.toPixI(resolution), effectiveHeight.toPixI(resolution), resolution, Style.BORDER_STYLE);
        dg.dispose();
    }

    /**
     * 输出到HTML.
     *
     * @param converter     内容转换器
     * @param parentTag     父标签
     * @param paintRectangle  绘制在的小页位置和大小
     * @param repo        存储库
     */
    public void writeHTML(HtmlWriteContent converter, Tag parentTag, Rectangle2D paintRectangle, Repository repo) {
        BaseChartPainter chartPainter = source_block.getChartPainter();
        // The HTML size follows the repository's resolution, not the resolution field.
        int resolution = repo.getResolution();
        converter.writeChartContent(parentTag, chartPainter, this, new Dimension(effectiveWidth.toPixI(resolution), effectiveHeight.toPixI(resolution)));
    }


    /**
     * 输出到JSON.
     * @param converter 转化器
     * @param json JSON对象
     * @param repo 存储器
     */
    public void writeJSON(JSONWriteContent converter,  JSONObject json,Repository repo){
    }

    /**
     * 输出XML.
     *
     * @param writer 输出目标
     */
    public void writeXML(XMLPrintWriter writer) {
        // Chart pages cannot be written to XML; this replaces the parent's ClippedAttr output.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * 返回有效区域的宽度.
     *
     * @return the actual width
     */
    public UNIT getActualWidth() {
        return effectiveWidth;
    }

    /**
     * 返回有效区域的高度.
     *
     * @return the actual height
     */
    public UNIT getActualHeight() {
        return effectiveHeight;
    }

    /**
     * 返回内容的总宽度.
     *
     * @return the int
     */
    public int getContentWidth() {
        // Uses the resolution field, which stays 72 until deriveResolution changes it.
        return effectiveWidth.toPixI(resolution);
    }

    /**
     * 返回内容的总高度.
     *
     * @return the int
     */
    public int getContentHeight() {
        return effectiveHeight.toPixI(resolution);
    }

    /**
     * The parent clone copies the offsets only. The copy shares source_block and intersect with
     * the original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 返回该报表页所包含的所有 FloatElement 对象.
     *
     * @return ReportLet包含的所有 FloatElement 对象
     */
    public Iterator floatIterator() {
        // Returns null rather than an empty iterator, so callers must check for null before
        // iterating.
        return null;  //图表的不支持此项
    }

    /**
     * 返回该报表页所包含的所有单元格元素 CellElement 对象.
     *
     * @return ReportLet包含的所有单元格元素 CellElement 对象
     */
    public Iterator cellIterator() {
        return null;  //图表的不支持此项
    }

    /**
     * 返回该 ClippedPage的列数.
     *
     * @return ClippedPage的列数
     */
    public int getColumnCount() {
        // A chart page reports no columns and no rows, so cell-grid callers see an empty grid.
        return 0;  //图表的不支持此项
    }

    /**
     * 返回该 ClippedPage的行数.
     *
     * @return ClippedPage的行数
     */
    public int getRowCount() {
        return 0;
    }


    /**
     * 返回所需行中的元素集合.
     *
     * @param r 要取的是第几行行，从 0 开始计数
     * @return r行的元素集合
     */
    public Iterator getRow(int r) {
        return null;
    }

    /**
     * 返回相应列的宽度值.
     *
     * @param ci 列数
     * @return 相应列的宽度值
     */
    public FU getColumnWidth(int ci) {
        return null;
    }

    /**
     * 返回相应行的高度值.
     *
     * @param ri 行数
     * @return 相应行的高度
     */
    public FU getRowHeight(int ri) {
        return null;
    }

    /**
     * 获取列宽DynamicPixList.
     *
     * @return 列宽DynamicPixList
     */
    public DynamicNumberList getColumnWidthDynamicPixList() {
        return null;
    }

    /**
     * 获取行高DynamicPixList.
     *
     * @return 行高DynamicPixList
     */
    public DynamicNumberList getRowHeightDynamicPixList() {
        return null;
    }

    /**
     * 设置列宽DynamicPixList.
     *
     * @param dp 列宽DynamicPixList
     */
    public void setColumnWidthDynamicPixList(DynamicPixList dp) {
        // Chart pages have no row or column lists to set.
        throw new UnsupportedOperationException();
    }


    /**
     * 设置行高DynamicPixList.
     *
     * @param dp 行高DynamicPixList
     */
    public void setRowHeightDynamicPixList(DynamicPixList dp) {
        throw new UnsupportedOperationException();
    }
}
