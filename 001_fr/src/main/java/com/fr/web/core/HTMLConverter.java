/*
 * Converts one report page into an HTML tag tree appended under a parent tag. The optional header
 * and footer are drawn into white-backed raster images. A positioned background div holds the
 * content, and every clipped page goes into its own absolutely placed block. convert() runs toTag,
 * which converts margins to pixels at the repository resolution and writes the header, then the
 * content area, then the footer. Each ClippedPageProvider receives this converter in writeHTML;
 * writeContent and writeChartContent build the per-block markup. A frozenColumnRow accepted by
 * ColumnRow.validate routes blocks through a frozen-pane layout that splits float elements across
 * panes, and it also suppresses the header and footer.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.Style;
import com.fr.base.chart.BaseChartPainter;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.page.ClippedPageProvider;
import com.fr.page.HtmlWriteContent;
import com.fr.page.PaperSettingProvider;
import com.fr.page.ReportHFProvider;
import com.fr.page.ReportPageProvider;
import com.fr.page.ReportSettingsProvider;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.CoreGraphHelper;
import com.fr.stable.core.Converter;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * Keeps the page, output parent, repository and frozen cell across calls; convert resets none of
 * them, so calling it twice appends a second full tree to resTag.
 */
public class HTMLConverter implements Converter, HtmlWriteContent {
    /**
     * Supplies page size, margins, report settings, header/footer and the clipped pages; read by
     * toTag, the header/footer writers and writeBackground.
     */
    protected ReportPageProvider reportPage;
    /**
     * Every generated tag ends up under this parent; the three-argument constructor leaves it
     * unset, so setParentTag must be called before convert.
     */
    protected Tag resTag;
    /**
     * Gives the resolution used for unit-to-pixel conversions everywhere except writeBackground's
     * margins, plus the browser checks.
     */
    protected Repository repo;
    /**
     * When ColumnRow.validate accepts it, writeContent takes the frozen-pane path and toTag skips
     * the header and footer.
     */
    protected ColumnRow frozenColumnRow;
    private CellHtmlWriter cellHtmlWriter;
    /**
     * Only when true is the header height added to the content top and the header/footer written;
     * the three-argument constructor leaves it false.
     */
    private boolean showHeaderAndFooter;

    /**
     * html的construction
     */
    public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo) {
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
    }

    /**
     * html的construction
     *
     * @param reportPage ReportPageProvider
     * @param cellHtmlWriter CellHtmlWriter
     * @param repo Repository
     * @param parentTag Tag
     * @param frozenColumnRow ColumnRow 冻结行
     */
    public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo, Tag parentTag,
                         ColumnRow frozenColumnRow, boolean showHeaderAndFooter) {
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
        this.resTag = parentTag;
        this.frozenColumnRow = frozenColumnRow;
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * 设置冻结行
     */
    public void setFrozenColumnRow(ColumnRow frozenColumnRow) {
        this.frozenColumnRow = frozenColumnRow;
    }

    /**
     * 设置父节点
     */
    public void setParentTag(Tag parentTag) {
        this.resTag = parentTag;
    }

    /**
     * 设置是否显示页眉页脚
     */
    public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    public void convert() {
        toTag();
    }

    private void toTag() {

        ReportSettingsProvider reportSettings = reportPage.getReportSettings();

        // 拿到传过来的分辨率参数
        int resolution = repo.getResolution();
        int width = reportPage.getWebPageWidth();
        int height = reportPage.getWebPageHeight();
        // Margins arrive as units and are rounded to whole pixels at the repository resolution;
        // web page width and height are already ints and are used as pixels alongside them.
        int top = reportPage.getMarginTop().toPixI(resolution);
        int left = reportPage.getMarginLeft().toPixI(resolution);
        int bottom = reportPage.getMarginBottom().toPixI(resolution);
        int right = reportPage.getMarginRight().toPixI(resolution);
        // Example: top margin 20 px and header 30 px give content_top 50 when the header is shown,
        // and 20 when it is not.
        int content_top = top + (showHeaderAndFooter ? reportSettings.getHeaderHeight().toPixI(resolution) : 0);

        // 整个ReportPage的页眉Tag
        if (showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {
            writeHeaderToHtml(reportSettings, top, left, right, width);
        }
        // ~ 整体ReportPage部分
        double areaWidth = width - left - right;
        // Example: width 800 with left/right 50 gives 700; height 1000, top/bottom 40 and
        // header/footer 30 gives 860. Both header and footer heights are subtracted whether or not
        // showHeaderAndFooter is set.
        double areaHeight = height - top - bottom - reportSettings.getHeaderHeight().toPixD(resolution)
                - reportSettings.getFooterHeight().toPixD(resolution);
        // This rectangle is the paint area handed to writeBackground and to every clipped page.
        Rectangle2D rectangle2D = new Rectangle2D.Double(left, content_top, areaWidth, areaHeight);

        // Writing content between the two header/footer calls keeps child order header, content,
        // footer under resTag.
        writeReportPageContent(resTag, rectangle2D);
        // 整个ReportPage的页脚Tag
        if (showHeaderAndFooter && !ColumnRow.validate(frozenColumnRow)) {
            // Same condition as the header, so the two are always written or skipped together.
            writeFooterToHtml(reportSettings, left, bottom, right, width, height);
        }
    }

    /**
     * 把页眉内容写入标签
     *
     * @param reportSettings ReportSettingsProvider 配置类
     * @param top int 上留白
     * @param left int 左留白
     * @param right int 右留白
     * @param width int 宽
     */
    private void writeHeaderToHtml(ReportSettingsProvider reportSettings, int top, int left, int right, int width) {
        // A null header or a rectangle with no positive width or height produces no tag at all.
        ReportHFProvider header = reportPage.getHeader();
        if (header != null) {
            // 边界
            Rectangle2D headerPaintRectangle = new Rectangle2D.Double(left, top, width - left - right,
                    reportSettings.getHeaderHeight().toPixD(repo.getResolution()));

            // Guards the image creation in writeReportHF: a zero header height, or margins wider
            // than the page, skip the header.
            if (headerPaintRectangle.getWidth() > 0 && headerPaintRectangle.getHeight() > 0) {
                writeReportHF(resTag, "HF-header", ColumnRow.validate(frozenColumnRow), header, headerPaintRectangle,
                        reportPage, repo);
            }
        }
    }

    /**
     * 把页脚内容写入标签
     *
     * @param reportSettings ReportSettingsProvider 配置类
     * @param left int 左留白
     * @param bottom int 下留白
     * @param right int 右留白
     * @param width int 宽
     * @param height int 高
     */
    private void writeFooterToHtml(ReportSettingsProvider reportSettings, int left, int bottom, int right, int width,
                                   int height) {
        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            // The footer sits directly above the bottom margin: height 1000, bottom 40, footer 30
            // gives y 930.
            Rectangle2D footerPaintRectangle = new Rectangle2D.Double(left, height - bottom
                    - reportSettings.getFooterHeight().toPixD(repo.getResolution()), width - left - right,
                    reportSettings.getFooterHeight().toPixD(repo.getResolution()));

            // Same size guard as the header, protecting the image creation in writeReportHF.
            if (footerPaintRectangle.getWidth() > 0 && footerPaintRectangle.getHeight() > 0) {
                // Both callers run only when ColumnRow.validate rejected frozenColumnRow, so
                // isFrozen is false here and left/top are always written.
                writeReportHF(resTag, "HF-footer", ColumnRow.validate(frozenColumnRow), footer, footerPaintRectangle,
                        reportPage, repo);
            }
        }
    }

    /**
     * 把报表的页眉或页脚内容写入标签
     *
     * @param parentTag Tag
     * @param type String 页眉或页脚
     * @param isFrozen boolean 是否冻结，未冻结则对标签设置left和top
     * @param reportHF ReportHFProvider 页眉或页脚
     * @param paintRectangle Rectangle2D 边界
     * @param page ReportPageProvider 报表
     * @param repo Repository 工具提供者，提供分辨率
     */
    private void writeReportHF(Tag parentTag, String type, boolean isFrozen, ReportHFProvider reportHF,
                               Rectangle2D paintRectangle, ReportPageProvider page, Repository repo) {
        // 生成对应的标签
        Tag hfTag = new Tag("div").cls(type);
        // The tag is attached before styling; the later css calls change the same object already
        // in the tree.
        parentTag.sub(hfTag);
        // 设置布局
        hfTag.css("overflow", "hidden");
        hfTag.css("position", "absolute");
        // Frozen blocks leave placement to their container; otherwise the div is placed at the
        // rectangle's truncated origin.
        if (!isFrozen) {
            hfTag.css("left", (int) paintRectangle.getX() + "px");
            hfTag.css("top", (int) paintRectangle.getY() + "px");
        }
        // Sizes are truncated to int, matching the image created below so the background fits the
        // div exactly.
        hfTag.css("width", (int) paintRectangle.getWidth() + "px");
        hfTag.css("height", (int) paintRectangle.getHeight() + "px");

        // 根据写入的标签的大小,创建一个图片,并准备作画
        BufferedImage bufferedImage = CoreGraphHelper.createBufferedImage((int) paintRectangle.getWidth(),
                (int) paintRectangle.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // The image uses the truncated int size, while bounds below keeps the unrounded double
        // size for painting.
        Graphics2D g2d = bufferedImage.createGraphics();

        // 作画
        Rectangle2D bounds = new Rectangle2D.Double(0, 0, paintRectangle.getWidth(), paintRectangle.getHeight());
        // 先把背景设置成白色
        g2d.setPaint(Color.white);
        // A new ARGB image starts fully transparent, so the white fill keeps unpainted areas white
        // in the page.
        GraphHelper.fill(g2d, bounds);
        // 开始制作
        reportHF.paint(g2d, bounds, (int) bounds.getWidth(), page.getCurrentPageNumber(), page.getTotalPages(),
                page.getFirstPage(), false, repo.getResolution());
        // 结束作画
        bufferedImage.flush();
        // The graphics context is released only after painting; the finished image is then encoded
        // into the div's background by ReportHTMLWriterUtils.
        g2d.dispose();

        // 结束作画并写入标签
        ReportHTMLWriterUtils.writeTagBackground(hfTag, bufferedImage, repo);
    }

    /**
     * 主内容用背景图的形式写入页面
     *
     * @param parentTag Tag
     * @param paintRectangle Rectangle2D 绘图区域
     */
    private void writeReportPageContent(Tag parentTag, Rectangle2D paintRectangle) {
        // ~ 写入背景图
        Tag backgroundTag = writeBackground(parentTag, paintRectangle);

        // ~ 写入主内容部分
        ClippedPageProvider[] pages = reportPage.getPages();

        // Clipped pages are written in array order into the tag returned by writeBackground; an
        // empty array leaves only the background markup.
        for (int i = 0; i < pages.length; i++) {
            ClippedPageProvider page = pages[i];

            // Hands over this converter, the content container, the shared paint rectangle and the
            // repository.
            page.writeHTML(this, backgroundTag, paintRectangle, repo);
        }
    }

    /**
     * 写入页面的背景图
     *
     * @param parentTag Tag
     * @param paintRectangle Rectangle2D 绘图区域
     */
    private Tag writeBackground(Tag parentTag, Rectangle2D paintRectangle) {
        // The content size is used only to compute the centering offsets below.
        int contentWidth = reportPage.getContentWidth();
        int contentHeight = reportPage.getContentHeight();
        // Starts from the full web page size and shrinks it by the margins when a paper setting
        // exists.
        double backgroundWidth = reportPage.getWebPageWidth();
        double backgroundHeight = reportPage.getWebPageHeight();

        // 离页面的左上角的距离
        double placeX = 0;
        // Offsets stay zero, meaning top-left alignment, unless centering is enabled.
        double placeY = 0;

        ReportSettingsProvider reportSettings = reportPage.getReportSettings();
        PaperSettingProvider ps = reportSettings.getPaperSetting();

        // Without a paper setting, neither centering nor margin subtraction happens and the
        // background covers the whole web page size.
        if (ps != null) {
            // 获得合理的位置。不能超出paneTag boundary限制。
            if (reportSettings.isHorizontalCenterOnPage()) {
                // Example: a 700 px paint width and 500 px content give placeX 100; content wider
                // than the area gives a negative offset.
                placeX = (paintRectangle.getWidth() - contentWidth) / 2;
            }

            if (reportSettings.isVerticalCenterOnPage()) {
                placeY = (paintRectangle.getHeight() - contentHeight) / 2;
            }

            // 背景区域的宽和高减去边距以及页眉页脚的高度。
            int resolution = 96;
            // These margins are converted at a fixed 96 rather than the repository resolution used
            // in toTag.
            Margin margin = ps.getMargin();
            // horizontalMargin adds top, bottom, header and footer heights and is subtracted from
            // the height; verticalMargin adds left and right, rounded to whole pixels, and is
            // subtracted from the width.
            double horizontalMargin = margin.getTop().add(margin.getBottom()).add(reportSettings.getHeaderHeight()).add(
                    reportSettings.getFooterHeight()).toPixD(resolution);
            double verticalMargin = margin.getLeft().add(margin.getRight()).toPixI(resolution);

            backgroundWidth -= verticalMargin;

            backgroundHeight -= horizontalMargin;
        }

        // 生成报表背景标签。背景区域有可能不超过contentWidth和contentHeight。
        Tag backgroundTag = new Tag("div").cls("report-background").css("position", "absolute").css("width",
                backgroundWidth + "px").css("height", backgroundHeight + "px");

        // Browsers that write the resizable feature without box-model support get the background
        // pushed behind other content.
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            backgroundTag.css("z-index", "-1");
        }

        // The wrapper has the same size and position as the background; it is attached to the tree
        // only on the low-IE branch below.
        Tag fllowpageContentTag = new Tag("div").cls("fr-page-content").css("position", "absolute").css("width",
                backgroundWidth + "px").css("height", backgroundHeight + "px").css("left",
                placeX + paintRectangle.getX() + "px").css("top", placeY + paintRectangle.getY() + "px");
        fllowpageContentTag.attr("id", "fr-page-content");

        // On low IE the background is nested inside the wrapper at 0,0 and the wrapper carries the
        // offset. Otherwise the background is attached directly and positioned itself.
        if (((Browser) repo.getBrowser()).isLowIEVersion()) {
            backgroundTag.css("z-index", "-1").css("left", "0px").css("top", "0px");
            parentTag.sub(fllowpageContentTag);
            fllowpageContentTag.sub(backgroundTag);
        } else {
            parentTag.sub(backgroundTag);
            backgroundTag.css("left", placeX + paintRectangle.getX() + "px").css("top",
                    placeY + paintRectangle.getY() + "px");
        }

        // The background image is drawn at the truncated pixel size of the background div.
        if (reportSettings.getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(backgroundTag, reportSettings.getBackground(), new Dimension(
                    (int) backgroundWidth, (int) backgroundHeight), false, repo);
        }
        // Returns the same tag the branch above attached to the parent, so clipped pages write
        // into the visible container.
        return ((Browser) repo.getBrowser()).isLowIEVersion() ? fllowpageContentTag : backgroundTag;
    }


    /**
     * 生成分块的容器标签并加入父标签
     */
    private Tag prepareWriteContent(Tag parentTag, ClippedPageProvider clippedPage, Repository repo) {
        int contentWidth = clippedPage.getContentWidth();
        int contentHeight = clippedPage.getContentHeight();
        // Block offsets come from unit values converted at the repository resolution, relative to
        // the container from writeBackground.
        int offsetX = clippedPage.getOffsetX().toPixI(repo.getResolution());
        int offsetY = clippedPage.getOffsetY().toPixI(repo.getResolution());

        // 将每个块的宽高整体加1。
        contentWidth++;
        // Example: a 300×200 clipped page yields a 301×201 block.
        contentHeight++;

        // 生成"块" html元标签。有可能为空内容。
        Tag elContainerTag = new Tag("div").cls("page-block");

        // Attached before styling and returned so the caller fills it; the block exists even when
        // nothing is written into it.
        parentTag.sub(elContainerTag);

        elContainerTag.css("position", "absolute");
        elContainerTag.css("left", offsetX + "px");
        elContainerTag.css("top", offsetY + "px");
        elContainerTag.css("width", contentWidth + "px");
        elContainerTag.css("height", contentHeight + "px");

        return elContainerTag;
    }


    /**
     * Chart blocks skip the report writer: the chart is painted into a single table cell at dim's
     * pixel size inside a positioned block.
     */
    public void writeChartContent(Tag parentTag, BaseChartPainter chartPainter, ClippedPageProvider page,
                                  Dimension dim) {

        Tag elContainerTag = prepareWriteContent(parentTag, page, repo);
        Tag tdTag = new Tag("td");

        PaintUtils.paintTag(chartPainter, repo, dim.width, dim.height, null, tdTag);
        elContainerTag.sub(new Tag("table").cls("x-chart-table").sub(new Tag("tr").sub(tdTag)));
    }


    /**
     * The reportPage parameter is the clipped page and shadows the field; the body uses only the
     * parameter.
     */
    public void writeContent(Tag parentTag, ClippedPageProvider reportPage, Repository repo) {

        Tag elContainerTag = prepareWriteContent(parentTag, reportPage, repo);

        // 生成内容部分Tag
        HTMLWriter writer = createHTMLWriterCase();

        // The same validity test as toTag decides between the frozen-pane layout and the plain
        // grid.
        if (ColumnRow.validate(frozenColumnRow)) {
            writeFrozenWhenSupport(writer, elContainerTag, reportPage);
        } else {
            writeContentWhenNotFrozen(writer, elContainerTag, reportPage);
        }
    }

    private void writeFrozenWhenSupport(HTMLWriter writer, Tag elContainerTag, ClippedPageProvider reportPage) {
        // Marks the block so the frozen layout can be told apart from plain blocks.
        elContainerTag.cls("frozen-page");
        // frozen section
        Tag[] div = writer.writeFrozenContentWithCenterCornerNW(elContainerTag, new WebPageReportCase(reportPage),
                frozenColumnRow, 0, cellHtmlWriter, repo);
        // The first two tags returned are used as the west and center pane parents for float
        // elements below.
        Tag westDiv = div[0];
        Tag centerDiv = div[1];
        // frozen、float table、float chart
        Iterator flotIt = reportPage.floatIterator();
        while (flotIt.hasNext()) {
            FloatElement floatEl = (FloatElement) flotIt.next();
            int left = 0;
            int top = 0;
            // Distances are clamped to at least 1 px: a computed -3 or 0 becomes 1.
            left = Math.max(floatEl.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1);
            top = Math.max(floatEl.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1);

            // Frozen offsets are the summed widths of the first frozenColumn columns and heights
            // of the first frozenRow rows. Example: columns 80 and 60 with frozen column 2 give
            // frozenLeft 140.
            int frozenColumn = frozenColumnRow.getColumn();
            int frozenRow = frozenColumnRow.getRow();
            int frozenLeft = 0;
            int frozenTop = 0;
            for (int i = 0; i < frozenColumn; i++) {
                frozenLeft += reportPage.getColumnWidthDynamicPixList().get(i);
            }
            for (int j = 0; j < frozenRow; j++) {
                frozenTop += reportPage.getRowHeightDynamicPixList().get(j);
            }
            // floatLeft/floatTop measure the element's far edges past the frozen lines, while
            // flotLeft/flotTop measure its near edges. Example: left 100, width 90, frozenLeft 140
            // gives floatLeft 50 and flotLeft -40, so the element straddles the line.
            int floatLeft = left + floatEl.getWidth().toPixI(repo.getResolution()) - frozenLeft;
            int floatTop = top + floatEl.getHeight().toPixI(repo.getResolution()) - frozenTop;
            int flotLeft = left - frozenLeft;
            int flotTop = top - frozenTop;
            // Charts are never sliced: a chart whose far corner lies past both frozen lines goes
            // whole into the center pane, otherwise into the block, in both cases at the
            // unadjusted left/top.
            if (floatEl.getValue() instanceof BaseChartPainter) {
                Tag parent;
                if (floatLeft > 0 && floatTop > 0) {
                    parent = centerDiv;
                } else {
                    parent = elContainerTag;
                }
                writeFloatElementTag(floatEl, parent, left, top, repo.getResolution());
                continue;
            }
            // Every other float element is rasterized at its pixel size so it can be cut into pane
            // slices.
            int width = floatEl.getWidth().toPixI(repo.getResolution());
            int height = floatEl.getHeight().toPixI(repo.getResolution());
            BufferedImage bufferedImage =
                    CoreGraphHelper.createBufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

            Graphics2D g2d = bufferedImage.createGraphics();
            // 先把背景设置成白色
            g2d.setPaint(Color.white);
            // The style background is painted first, so the white paint set above applies only if
            // the style paints nothing.
            Style.paintBackground(g2d, floatEl.getStyle(), width, height);

            // Content is drawn one pixel short in each dimension, then the border is drawn over
            // the full size on top.
            PaintUtils.paintFloatElement(g2d, floatEl, width - 1, height - 1, repo.getResolution());
            Style.paintBorder(g2d, floatEl.getStyle(), width, height);
            bufferedImage.flush();
            g2d.dispose();
            // Elements reaching past both frozen lines are split by writeFloatElement; anything
            // else is written whole into the block at left/top.
            if (floatLeft > 0 && floatTop > 0) {
                writeFloatElement(floatEl, flotLeft, flotTop, bufferedImage, elContainerTag, left, top, westDiv,
                        centerDiv, frozenTop, frozenLeft);
                continue;
            }

            Tag parent = elContainerTag;
            writeFloatElementTag(floatEl, parent, left, top, repo.getResolution());
        }
    }

    /**
     * 写浮动元素标签, 图片按错位显示,需字图片切割,分别显示与north,center,west
     *
     * @param floatEl FloatElement 要写的浮动缀
     * @param flotLeft int 自定义到当前位置相对left的绝对像素值
     * @param flotTop int 自定义当前位置相对top的绝对像素值
     * @param bufferedImage BufferedImage 自定义图片
     * @param elContainerTag Tag 块标签
     * @param left int 块left
     * @param top int 块top
     */
    private void writeFloatElement(FloatElement floatEl, int flotLeft, int flotTop, BufferedImage bufferedImage,
                                   Tag elContainerTag, int left, int top, Tag westDiv, Tag centerDiv, int frozenTop, int frozenLeft) {
        // Pixel sizes drive the subimage cuts below, while the FU sizes are reused for slices that
        // keep a full dimension.
        int iWidth = floatEl.getWidth().toPixI(repo.getResolution());
        int iHeight = floatEl.getHeight().toPixI(repo.getResolution());
        FU fWidth = floatEl.getWidth();
        FU fHeight = floatEl.getHeight();
        // Near edges left of and above both frozen lines: three slices. The top strip goes to the
        // block, the lower-left part to the west pane and the rest to the center pane. Example: a
        // 90×60 image with flotLeft -40 and flotTop -20 gives 90×20, 40×40 at y 20, and 50×40 at
        // (40,20).
        if (flotLeft < 0 && flotTop < 0) {// overlap
            BufferedImage image1 = bufferedImage.getSubimage(0, 0, iWidth, -flotTop);
            BufferedImage image2 = bufferedImage.getSubimage(0, -flotTop, -flotLeft, iHeight + flotTop);
            BufferedImage image3 = bufferedImage.getSubimage(-flotLeft, -flotTop, iWidth + flotLeft, iHeight + flotTop);
            Tag parent = elContainerTag;
            writeFloatEl(floatEl, image1, fWidth, FU.valueOfPix(-flotTop, repo.getResolution()), parent, left, top, repo.getResolution());
            parent = westDiv;
            writeFloatEl(floatEl, image2, FU.valueOfPix(-flotLeft, repo.getResolution()), FU.valueOfPix(iHeight + flotTop, repo.getResolution()), parent, left, 0, repo.getResolution());
            parent = centerDiv;
            writeFloatEl(floatEl, image3, FU.valueOfPix(iWidth + flotLeft, repo.getResolution()), FU.valueOfPix(iHeight + flotTop, repo.getResolution()), parent, 0, 0, repo.getResolution());
            return;
        }else if (flotLeft < 0 && flotTop > 0) {// overlap
            BufferedImage image1 = bufferedImage.getSubimage(0, 0, -flotLeft, iHeight);
            BufferedImage image2 = bufferedImage.getSubimage(-flotLeft, 0, iWidth + flotLeft, iHeight);
            Tag parent = elContainerTag;
            writeFloatEl(floatEl, image1, FU.valueOfPix(-flotLeft, repo.getResolution()), fHeight, parent, left, top, repo.getResolution());
            parent = centerDiv;
            writeFloatEl(floatEl, image2, FU.valueOfPix(iWidth + flotLeft, repo.getResolution()), fHeight, parent, 0, top - frozenTop, repo.getResolution());
            return;
        }else if (flotLeft > 0 && flotTop < 0) {// overlap
            BufferedImage image1 = bufferedImage.getSubimage(0, 0, iWidth, -flotTop);
            BufferedImage image2 = bufferedImage.getSubimage(0, -flotTop, iWidth, iHeight + flotTop);
            Tag parent = elContainerTag;
            writeFloatEl(floatEl, image1, fWidth, FU.valueOfPix(-flotTop, repo.getResolution()), parent, left, top, repo.getResolution());
            parent = centerDiv;
            writeFloatEl(floatEl, image2, fWidth, FU.valueOfPix(iHeight + flotTop, repo.getResolution()), parent, left - frozenLeft, 0, repo.getResolution());
            return;
        }else {
            // Any other combination, including a zero offset, writes the whole element unsplit
            // into the center pane at its offsets from the frozen lines, using the element's own
            // value rather than the image.
            Tag parent = centerDiv;
            writeFrozenFloatElementTag(floatEl, parent, flotLeft, flotTop, repo.getResolution());
        }
    }

    /**
     * Overwrites the element's value and size in place before writing it, so after a split the
     * same FloatElement keeps the last slice's image and size.
     */
    private void writeFloatEl(FloatElement floatEl, BufferedImage image, FU width, FU height, Tag parent, int left, int top, int resolution) {
        floatEl.setValue(image);
        floatEl.setWidth(width);
        floatEl.setHeight(height);
        writeFrozenFloatElementTag(floatEl, parent, left, top, resolution);
    }

    /**
     * Mirrors writeFloatElementTag, except the inner content comes from toFrozenTag, which reads
     * the value and size set by writeFloatEl.
     */
    private void writeFrozenFloatElementTag(FloatElement flotEl, Tag parentTag, int left, int top, int resolution) {
        Tag flTag = null;
        NameJavaScriptGroup g = flotEl.getNameHyperlinkGroup();
        // 超链
        if (g != null && g.size() > 0) {
            flTag = new Tag("span");
            String jsLink = "{}";
            try {
                jsLink = BaseUtils.writeJSLinkContent(g, repo);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            flTag.attr("onclick", "FR.doHyperlink(event ||window.event," + jsLink + ")");
            flTag.css("cursor", "pointer");
        }

        // 浮动元素的宽和高。
        int width = flotEl.getWidth().toPixI(resolution);
        // Sizes are read after any writeFloatEl update, so a slice gets the slice's pixel size.
        int height = flotEl.getHeight().toPixI(resolution);

        // 外层块标签，包括边框的内容
        Tag imgDivTag = new Tag("div");

        // fit上面的超链
        if (flTag == null) {
            // Without a link the div is the outermost tag; with one it is nested in the span, and
            // either way the outermost tag gets the name and the parent.
            flTag = imgDivTag;
        } else {// 有超链时,把flTag做为图片的父标签
            flTag.sub(imgDivTag);
        }

        flTag.attr("name", flotEl.getName());

        parentTag.sub(flTag);

        // 图片不能超出容器边界。
        imgDivTag.css("overflow", "hidden");
        // Absolute positioning places the element relative to its pane or block using the given
        // left/top.
        imgDivTag.css("position", "absolute");
        imgDivTag.css("left", left + "px");
        imgDivTag.css("top", top + "px");

        imgDivTag.css("width", width + "px");
        imgDivTag.css("height", height + "px");

        imgDivTag.sub(flotEl.toFrozenTag(repo));
        // 有超链则建立一个高层
        if (g != null && g.size() > 0) {
            // Linked elements are raised above neighbours so their click area stays on top.
            imgDivTag.css("z-index", "20");
        }
    }

    /**
     * 把报表的非冻结部分写入页面
     *
     * @param writer HTMLWriter
     * @param elContainerTag Tag
     * @param reportPage ClippedPageProvider 报表，可能是分块了的
     */
    private void writeContentWhenNotFrozen(HTMLWriter writer, Tag elContainerTag, ClippedPageProvider reportPage) {
        // 主要内容部分
        elContainerTag.sub(writer.writeReportToHtml(new WebPageReportCase(reportPage), 0, cellHtmlWriter, repo));

        // float table, float chart
        Iterator flotIt = reportPage.floatIterator();
        // Non-frozen blocks place every float element whole, with no slicing.
        while (flotIt.hasNext()) {
            FloatElement flotEl = (FloatElement) flotIt.next();

            // Unlike the frozen path, these distances are not clamped to a minimum of 1 px.
            int left = flotEl.getLeftDistance_inClippedPage().toPixI(repo.getResolution());
            int top = flotEl.getTopDistance_inClippedPage().toPixI(repo.getResolution());
            writeFloatElementTag(flotEl, elContainerTag, left, top, repo.getResolution());
        }
    }


    /**
     * 往Tag添加FloatElement标签
     */
    private void writeFloatElementTag(FloatElement flotEl, Tag parentTag, int left, int top, int resolution) {
        // The hyperlink span, the clipping div and the z-index follow the same rules as
        // writeFrozenFloatElementTag.
        Tag flTag = null;
        NameJavaScriptGroup g = flotEl.getNameHyperlinkGroup();
        // 超链
        if (g != null && g.size() > 0) {
            flTag = new Tag("span");
            String jsLink = "{}";
            try {
                jsLink = BaseUtils.writeJSLinkContent(g, repo);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            flTag.attr("onclick", "FR.doHyperlink(event ||window.event," + jsLink + ")");
            flTag.css("cursor", "pointer");
        }

        // 浮动元素的宽和高。
        int width = flotEl.getWidth().toPixI(resolution);
        int height = flotEl.getHeight().toPixI(resolution);

        // 外层块标签，包括边框的内容
        Tag imgDivTag = new Tag("div");

        // fit上面的超链
        if (flTag == null) {
            flTag = imgDivTag;
        } else {// 有超链时,把flTag做为图片的父标签
            flTag.sub(imgDivTag);
        }

        flTag.attr("name", flotEl.getName());

        parentTag.sub(flTag);

        // 图片不能超出容器边界。
        imgDivTag.css("overflow", "hidden");
        imgDivTag.css("position", "absolute");
        imgDivTag.css("left", left + "px");
        imgDivTag.css("top", top + "px");

        imgDivTag.css("width", width + "px");
        imgDivTag.css("height", height + "px");

        // Content comes from toTag here, where the frozen variant uses toFrozenTag.
        imgDivTag.sub(flotEl.toTag(repo));
        // 有超链则建立一个高层
        if (g != null && g.size() > 0) {
            imgDivTag.css("z-index", "20");
        }
    }

    /**
     * Both content paths get their writer from HTMLWriter.getInstance() through this method.
     */
    private HTMLWriter createHTMLWriterCase() {
        return  HTMLWriter.getInstance();
    }
}
