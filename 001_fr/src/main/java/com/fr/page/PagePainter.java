/*
 * Paints one report page onto a Graphics2D for preview or printing. convert runs preparePaint,
 * which fills a white sheet when previewing, draws the header and footer inside the margins and
 * then replaces the g2d field with a translated copy placed at the content area, optionally
 * centered. paintPages then hands each clipped page this painter, that copy and the resolution.
 * prepareCell and prepareFloat are public methods that draw a page's cells and floating elements
 * on the same copy. Because g2d is swapped, the dispose at the end of convert releases the copy,
 * not the graphics given to the constructor.
 */
package com.fr.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.Formula;
import com.fr.base.GraphHelper;
import com.fr.base.Style;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.report.ReportHelper;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.BrokenCellInfo;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.PageExportCellElement;
import com.fr.report.core.PaintUtils;
import com.fr.script.Calculator;
import com.fr.stable.core.Converter;
import com.fr.stable.fun.PrintCellValueProvider;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ClippedPage绘制器.
 * <p/>
 * <p>
 * 具有以下流程结构特征： <br>
 * 1、生成一个ClippedPage <br>
 * 2、将生成的ClippedPage交由Painter绘制 <br>
 * 3、如果有多页绘制，则循环。 每次自动收集两个ClippedPage。重复循环，直到生成ClippedPage完毕
 */
public class PagePainter implements Converter, PagePainterProvider {

    /**
     * Starts as the caller's graphics; prepareContentArea replaces it with a translated copy, so
     * everything painted after that step is relative to the content area.
     */
    protected Graphics2D g2d;                      //2D绘制
    /**
     * Dots per inch used for every unit-to-pixel conversion in this class.
     */
    protected int resolution;                               //分辨率

    /**
     * Holds whatever deriveResolution returned, not the provider passed in.
     */
    private ReportPageProvider reportPage;               //预览用的页面
    /**
     * True when printing: skips the white preview fill and makes cells use their print flags
     * instead of their preview flags.
     */
    private boolean isPrint;
    /**
     * When true, cell content is painted even if the cell is set not to print its content.
     */
    private boolean isShowAsImageInWeb;         //Web内容是否输出为图片

    /**
     * 构造函数.
     */
    public PagePainter() {
    }

    /**
     * 解析要输出的报表页
     *
     * @param reportPage 报表页
     * @param g2d        图形环境
     * @param resolution 解析度
     * @param isprint    false表示在预览报表的时候用
     */
    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isprint) {
        // Delegates with image output for the web turned off.
        this(reportPage, g2d, resolution, isprint, false);
    }

    public PagePainter(ReportPageProvider reportPage, Graphics2D g2d, int resolution, boolean isprint, boolean isShowAsImageInWeb) {
        // deriveResolution is called once here, so all later size queries come from a provider set
        // to this resolution.
        this.reportPage = reportPage.deriveResolution(resolution);
        this.g2d = g2d;
        this.resolution = resolution;
        this.isPrint = isprint;
        this.isShowAsImageInWeb = isShowAsImageInWeb;
    }

    /**
     * 执行转换行为.
     */
    public void convert() {
        // preparePaint must run before paintPages because it moves g2d to the content area that
        // the pages paint into.
        preparePaint();
        paintPages();
        // By this point g2d is the copy made in prepareContentArea, so only that copy is released.
        g2d.dispose();
    }

    /**
     * 绘制所有的页.
     * <p/>
     * 循环调用每一页的paintPage方法.
     */
    private void paintPages() {
        // Pages are painted in array order on the shared g2d, so a later page draws over an
        // earlier one where they overlap.
        ClippedPageProvider[] pages = reportPage.getPages();
        for (int i = 0; i < pages.length; i++) {
            ClippedPageProvider page = pages[i];
            page.paintPage(this, g2d, resolution);
        }
    }

    /**
     * 绘制前的准备，填充背景色
     * <p/>
     * 打印相应的页眉或页脚，计算实际需要打印的区域，并调整绘图图框.
     */
    protected void preparePaint() {
        // All page metrics are rounded to whole pixels before any arithmetic. For an 800 by 1000
        // pixel page with side margins of 50, top and bottom margins of 40, a header of 30 and a
        // footer of 20, hfWidth is 700 and the content rectangle is x 50, y 70, width 700, height
        // 1000 - 80 - 50 = 870.
        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        int reportPageWidth = reportPage.getPaperWidth().toPixI(resolution);
        int reportPageHeight = reportPage.getPaperHeight().toPixI(resolution);
        int marginTop = reportPage.getMarginTop().toPixI(resolution);
        int marginLeft = reportPage.getMarginLeft().toPixI(resolution);
        int marginBottom = reportPage.getMarginBottom().toPixI(resolution);
        int marginRight = reportPage.getMarginRight().toPixI(resolution);
        // Only previews get a white sheet; printing leaves the paper as it is.
        if (!isPrint) {
            ColorBackground background = ColorBackground.getInstance(Color.white);
            background.paint(g2d, new Rectangle2D.Double(0, 0, reportPageWidth, reportPageHeight));
        }

        //本页的宽度应该去除边距
        int hfWidth = reportPageWidth - marginLeft - marginRight;

        // Header and footer are drawn on the original graphics before the content-area copy is
        // made, so they use page coordinates.
        this.prepareHF(hfWidth, reportSettings);

        /**
         * 准备绘制Report的内容.
         */
        this.prepareContentArea(g2d,
                new Rectangle2D.Double(
                        marginLeft,
                        marginTop + reportSettings.getHeaderHeight().toPixI(resolution),
                        hfWidth,
                        reportPageHeight - marginTop - marginBottom -
                                (reportSettings.getHeaderHeight().toPixI(resolution)
                                        + reportSettings.getFooterHeight().toPixI(resolution))),
                reportSettings,
                isPrint);
    }

    /**
     * 准备页眉页脚
     */
    protected void prepareHF(int hfWidth, ReportSettingsProvider reportSettings) {
        // 绘制页眉
        ReportHFProvider header = reportPage.getHeader();
        // The header is optional; when present, it fills the strip just under the top margin, as
        // wide as the space between the side margins, and receives the page numbers for its
        // fields.
        if (header != null) {
            header.paint(g2d,
                    new Rectangle2D.Double(reportPage.getMarginLeft().toPixI(resolution),
                            reportPage.getMarginTop().toPixI(resolution),
                            hfWidth,
                            reportSettings.getHeaderHeight().toPixI(resolution)),
                    hfWidth,
                    reportPage.getCurrentPageNumber(), // 当前页
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint, resolution);
        }

        // 绘制页尾
        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            // The footer strip sits directly above the bottom margin: with paper height 1000,
            // bottom margin 40 and footer 20, its top is at 940; the float sum is truncated to int
            // once rather than rounding each term.
            footer.paint(g2d,
                    new Rectangle2D.Double(reportPage.getMarginLeft().toPixI(resolution),
                            (int) (reportPage.getPaperHeight().toPixF(resolution) -
                                    reportPage.getMarginBottom().toPixF(resolution) -
                                    reportSettings.getFooterHeight().toPixF(resolution)),
                            hfWidth,
                            reportSettings.getFooterHeight().toPixI(resolution)),
                    hfWidth,
                    reportPage.getCurrentPageNumber(), // 当前页
                    reportPage.getTotalPages(),
                    reportPage.getFirstPage(),
                    isPrint, resolution);
        }
    }

    private void prepareContentArea(Graphics2D g2D, Rectangle2D elementBounds,
                                    ReportSettingsProvider reportSettings, boolean isPrint) {
        // The copy becomes the painter's g2d, leaving the caller's graphics untranslated.
        g2d = (Graphics2D) g2D.create();       // g2d控制整个report的内容部分

        // The origin moves to the content area's top-left, so the background and cells use
        // coordinates relative to it.
        g2d.translate(elementBounds.getX(), elementBounds.getY());

        // 绘制背景
        Background background = reportSettings.getBackground();
        // The report background is painted only when one exists and the settings ask to print it,
        // in both preview and print.
        if (background != null && reportSettings.isPrintBackground()) {
            background.paint(g2d, new Rectangle2D.Double(
                    0,
                    0,
                    elementBounds.getWidth(),
                    elementBounds.getHeight()
            ));
        }
        // Content width and height come as units in FU; a zero or negative size falls back to one
        // pixel so the centering below still has a value.
        UNIT[] size = ReportHelper.getReportPageContentSize(this.reportPage);
        long contentWidth = size[0].toFU();
        long contentHeight = size[1].toFU();
        double cw;
        if (contentWidth <= 0) {
            cw = 1;
        } else {
            cw = FU.getInstance(contentWidth).toPixD(resolution);
        }
        double ch;
        if (contentHeight <= 0) {
            ch = 1;
        } else {
            ch = FU.getInstance(contentHeight).toPixD(resolution);
        }

        int placeX = 0, placeY = 0;

        // Centering halves the free space with int division: an area width of 700 and content of
        // 500.4 gives (int) 199.6 = 199, then 99. Content wider than the area makes the shift
        // negative.
        if (reportSettings.isHorizontalCenterOnPage()) {
            placeX = ((int) (elementBounds.getWidth() - cw)) / 2;
        }
        if (reportSettings.isVerticalCenterOnPage()) {
            placeY = ((int) (elementBounds.getHeight() - ch)) / 2;
        }

        // This second translate stacks on the first, so the final origin is the content-area
        // corner plus the centering offset.
        g2d.translate(placeX, placeY);
    }

    /**
     * 准备Cell.
     *
     * @param page           页
     * @param columnWidthList 列宽 DynamicPixList
     * @param rowHeightList  行高 DynamicPixList
     * @param offsetX        x偏移值
     * @param offsetY        y偏移值
     */
    public void prepareCell(ClippedPageProvider page, DynamicNumberList columnWidthList,
                            DynamicNumberList rowHeightList, int offsetX, int offsetY) {
        // Four parallel lists keep each cell's element, GUI attributes and two rectangles at the
        // same index for the border pass.
        List ceList = new ArrayList();
        List guiList = new ArrayList();
        List paintRectList = new ArrayList();
        List clipRectList = new ArrayList();
        
        for (Iterator cellIterator = page.cellIterator(); cellIterator.hasNext();) {
            PageExportCellElement ce = new PageExportCellElement((CellElement) cellIterator.next());
            CellGUIAttr cellGUIAttr = ce.getCellGUIAttr();
            if (cellGUIAttr == null) {
                cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;              //预览时没有，用默认属性
            }

            // Cell对应的矩形，使用cellElement的左上角坐标.
            Rectangle cellRect = new Rectangle(
                    ce.getColumn(),
                    ce.getRow(),
                    ce.getColumnSpan(),
                    ce.getRowSpan()
            );

            CellPageAttr cellPageAttr = ce.getCellPageAttr();
            if (cellPageAttr == null) {
                cellPageAttr = CellPageAttr.DEFAULT_CELLPAGEATTR;
            }

            // x and y are the range values of the width and height lists from 0 up to the cell's
            // column and row; width and height are the range values across its span.
            Rectangle paintRectangle = new Rectangle(columnWidthList.getRangeValue(0, cellRect.x),
                    rowHeightList.getRangeValue(0, cellRect.y),
                    columnWidthList.getRangeValue(cellRect.x, cellRect.x + cellRect.width),
                    rowHeightList.getRangeValue(cellRect.y, cellRect.y + cellRect.height));

            // Offsets are added after the grid position, so the page's placement shifts every cell
            // together.
            paintRectangle.x += offsetX;                       //配合Writer，这里一定得在这里进行调整
            paintRectangle.y += offsetY;

            // 如果此 Cell 被分页拆开，使用拆分信息中的裁剪区域.
            Rectangle clipRectangle;
            BrokenCellInfo brokenInfo = ce.getBrokenCellInfo();
            // instanceof is false for null, so this also handles a missing broken-cell info;
            // without clip info, the clip covers the whole rectangle as computed before the
            // paint-info change below.
            if (brokenInfo instanceof BrokenCellInfo && brokenInfo.getClipInfo() != null) {
                clipRectangle = brokenInfo.getClipInfo();
            } else {
                clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);
            }

            // A cell split across pages takes its offset and size from the paint info: x and y are
            // added to the grid position, while width and height replace it outright.
            if ((brokenInfo != null) && (brokenInfo.getPaintInfo() != null)) {
                Rectangle tmpPaintRectangle = brokenInfo.getPaintInfo();
                paintRectangle.x += tmpPaintRectangle.x;
                paintRectangle.y += tmpPaintRectangle.y;
                paintRectangle.width = tmpPaintRectangle.width;
                paintRectangle.height = tmpPaintRectangle.height;
            }

            ceList.add(ce);
            guiList.add(cellGUIAttr);
            paintRectList.add(paintRectangle);
            clipRectList.add(clipRectangle);

            // Print mode checks the cell's print-background flag; preview mode checks its
            // preview-background flag.
            if ((isPrint && cellGUIAttr.isPrintBackground()) || (!isPrint && cellGUIAttr.isPreviewBackground())) {
                Style.paintBackground(g2d, ce.getStyle(), paintRectangle, clipRectangle);
            }
            // Content is painted right after this cell's background, before the next cell is
            // visited.
            this.paintCellContent(cellGUIAttr, isPrint, ce, paintRectangle, clipRectangle);
        }

        // 边框在所有单元格内容绘制完之后再画
        int len = ceList.size();
        // Borders are drawn in a second pass after all backgrounds and contents, so a neighbour's
        // background cannot paint over a border already drawn.
        for (int i = 0; i < len; i++) {
            CellElement ce = (CellElement) ceList.get(i);
            CellGUIAttr cellGUIAttr = (CellGUIAttr) guiList.get(i);
            Rectangle paintRectangle = (Rectangle) paintRectList.get(i);
            Rectangle clipRectangle = (Rectangle) clipRectList.get(i);
            
            Style.paintBorder(g2d, ce.getStyle(), paintRectangle, clipRectangle);
        }
    }   
    
    /**
     * Acts only at resolution 96; otherwise it returns lastOffset unchanged. When the text's line
     * count times the line height reaches the rectangle height, the height is cut to a whole
     * number of lines and one more line is added: a height of 50 with line height 16 leaves 2, so
     * the height becomes 48 + 16 = 64. A rectangle at y 0 records 16 - 2 = 14 as the returned
     * offset; any other rectangle is shifted down by the lastOffset passed in.
     */
    private long autoLineHeight(CellElement ce, Rectangle paintRectangle, long lastOffset){
        if(resolution == 96){
            Style style = ce.getStyle();
            Font frFont = style.getFRFont().applyResolutionNP(resolution);
            int line_height = ce.getStyle().getLineSpacing() + GraphHelper.getFontMetrics(frFont).getHeight();
            
            int lingCount = PaintUtils.getLineTextCount(Style.valueToText(ce.getShowValue(), style.getFormat()), style, frFont, paintRectangle.width, ce.getCellGUIAttr() == null ? false : ce.getCellGUIAttr().isShowAsHTML()); 
            if(line_height * lingCount < paintRectangle.height){
                return lastOffset;
            }
            long left = paintRectangle.height % line_height;
            if (left != 0) {
                paintRectangle.height = (int)(paintRectangle.height - left);
                paintRectangle.height += line_height;
                if (paintRectangle.y == 0) {
                    lastOffset = line_height - left;
                } else {         
                    paintRectangle.y = (int)(paintRectangle.y + lastOffset);
                }     
            }     
        }
        return lastOffset;
    }

    /**
     * 绘制单元格中的内容
     *
     * @param cellGUIAttr
     * @param isPrint
     * @param ce
     * @param paintRectangle
     * @param clipRectangle	
     */
    protected void paintCellContent(CellGUIAttr cellGUIAttr, boolean isPrint, PageExportCellElement ce, Rectangle paintRectangle, Rectangle clipRectangle) {
        // Content is drawn when the cell prints content or when web image output is on; otherwise
        // only the background and border appear.
        if (cellGUIAttr.isPrintContent() || isShowAsImageInWeb) {
            Object cellElementValue;
            BrokenCellInfo brokenInfo = ce.getBrokenCellInfo();
            // A split cell prints the original value kept in its broken info; when there is none,
            // the cell's own value is used.
            if ((brokenInfo == null) || ((cellElementValue = brokenInfo.getOriValue()) == null)) {              //裂行裂列时，如果拆分后的单元格原始值不为空，那么打印原始值。
                cellElementValue = ce.getValue();
            }
            // Nested formulas are unwrapped until a non-formula result remains, which may be null.
            while (cellElementValue instanceof Formula) {
                cellElementValue = ((Formula) cellElementValue).getResult();
            }

            //数值零值不打印，如果isPrintZeroValue无效
            if (!cellGUIAttr.isPrintZeroValue() && cellElementValue != null) {
              // The test is on the text form: "0", "-0", "0.", "0.00" and "000" match and the cell
              // is skipped, while "0.5" or "1" do not match; null values never reach this test.
              if (cellElementValue.toString().matches("[\\-]?0[\\.]?[0]*")) {
                    return;
                }
            }
            cellElementValue = Utils.resolveOtherValue(cellElementValue, cellGUIAttr.isShowAsImage());

            // An optional extension may replace the value; each cell gets a newly created
            // calculator.
            PrintCellValueProvider pro = ExtraClassManager.getInstance().getPrintCellValueProvider();
            if (pro != null) {
                cellElementValue = pro.getCellValue(ce, cellElementValue, Calculator.createCalculator());
            }

            // HTML strings are turned into an image sized to the paint rectangle, so the String
            // check below no longer applies to them.
            if (cellElementValue instanceof String && cellGUIAttr.isShowAsHTML()) {
                cellElementValue = PaintUtils.createHTMLContentBufferedImage((String)cellElementValue, paintRectangle, 0, 0);                    
            }
            // The same width but a different height marks text cut across a page break: with paint
            // 10,200,80,60 and clip 0,20,80,40, the text is clipped, paint becomes 10,220,80,40
            // and the clip moves back to 0,0.
            if ((paintRectangle.width == clipRectangle.width) && (paintRectangle.height != clipRectangle.height) && (cellElementValue instanceof String)) {
                //this cell is cross between the pages.
                cellElementValue = PaintUtils.clipBlockValue(cellElementValue, ce.getStyle(), paintRectangle, clipRectangle, resolution);
                paintRectangle.setBounds(paintRectangle.x + clipRectangle.x, paintRectangle.y + clipRectangle.y, clipRectangle.width, clipRectangle.height);
                clipRectangle.setLocation(0, 0);
            }
            Style.paintContent(g2d, cellElementValue, resolution, ce.getStyle(), paintRectangle, clipRectangle);

        }
    }

    /**
     * 准备浮动元素.
     *
     * @param page           页
     * @param columnWidthList 列宽 DynamicPixList
     * @param rowHeightList  行高 DynamicPixList
     * @param offsetX        x偏移值
     * @param offsetY        y偏移值
     */
    public void prepareFloat(ClippedPageProvider page, DynamicNumberList columnWidthList,
                             DynamicNumberList rowHeightList, int offsetX, int offsetY) {
        // Floating elements are placed from their own distances inside the clipped page, converted
        // to pixels at this painter's resolution.
        Iterator floatIterator = page.floatIterator();
        while (floatIterator.hasNext()) {
            FloatElement flotEl = (FloatElement) floatIterator.next();

            // 浮动元素在剪切页中的像素区域
            Rectangle flotRectPX = new Rectangle(
                    flotEl.getLeftDistance_inClippedPage().toPixI(resolution),
                    flotEl.getTopDistance_inClippedPage().toPixI(resolution),
                    flotEl.getWidth().toPixI(resolution),
                    flotEl.getHeight().toPixI(resolution));

            Rectangle paintRectangle = null;
            Rectangle clipRectangle = null;

            paintRectangle = new Rectangle(flotRectPX.x, flotRectPX.y, flotRectPX.width, flotRectPX.height);
            // The same page offsets used for cells shift each float, and its clip covers the whole
            // float.
            paintRectangle.x += offsetX;
            paintRectangle.y += offsetY;
            clipRectangle = new Rectangle(0, 0, paintRectangle.width, paintRectangle.height);


            if ((paintRectangle != null) && (clipRectangle != null)) {
                PaintUtils.paintFloatElement(g2d, flotEl, paintRectangle, clipRectangle, resolution);
            }
        }
    }


}
