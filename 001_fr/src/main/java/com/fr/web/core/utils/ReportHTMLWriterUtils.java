/*
 * Turns report cell values, styles and floating elements into HTML Tag trees. value2PaintableTag
 * picks an output by the value's type: painters are drawn or rasterized, attachments become
 * download links, and anything else becomes an image. The Repository passed in supplies the
 * browser, the resolution and storage for images, and so drives every step. The style helpers copy
 * a Style's content, border and background CSS onto a tag, and style2Css4Background writes the
 * border last. writeFloatElement places floating elements absolutely inside a container and
 * returns how far they extend the report's size.
 */
package com.fr.web.core.utils;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.base.background.ColorBackground;
import com.fr.cache.Attachment;
import com.fr.file.ExtraClassManager;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import com.fr.json.JSONException;
import com.fr.report.cell.FloatElement;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.core.CellUtils;
import com.fr.report.core.PaintUtils;
import com.fr.stable.fun.AttachmentDownloader;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.fun.DefaultAttachmentDownloader;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paintable类的公共写入类。外面不需要再判断到底是什么Paintable了。直接输出结果就行了
 */
public class ReportHTMLWriterUtils {
    /**
     * 私有构造函数
     */
    private ReportHTMLWriterUtils() {

    }


    /**
     * 把Attachment编码到tag上. attach: 表格单元中存放有附件信息的Attachment对象. 将返回span标签, 以tagName作为
     * 显示文字, 点击时执行下载脚本.
     *
     * @param attach  附件对象
     * @param tagName 显示名
     * @return 标签
     */
    public static Tag createFileDownloadTag(Attachment attach, String tagName) {
        // The link starts as a template holding ${servletURL} and the attachment's ID; rendering
        // fills in the servlet address.
        String downloadURL = "${servletURL}?op=fr_attach&cmd=ah_download&id=" + attach.getID();
        try {
            downloadURL = TemplateUtils.render(downloadURL);
        } catch (Exception e) {
            // If rendering fails, the error is logged and the unrendered template is used as the
            // URL.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        // A downloader registered with ExtraClassManager builds the click script; without one, the
        // default downloader is used.
        AttachmentDownloader downloader = ExtraClassManager.getInstance().getAttachmentDownLoader();
        if (downloader == null) {
            downloader = DefaultAttachmentDownloader.getInstance();
        }
        String action = downloader.createDownloadScript(downloadURL);
        // The span is underlined, blue and shows a pointer cursor, displays tagName and runs the
        // download script on click.
        return new Tag("span").sub(tagName).css("text-decoration", "underline").css("cursor", "pointer")
                .css("color", "#0000FF").attr("onclick", action);
    }


    /**
     * 把存放在单元格中的value编码为width*height的图片. 将对Painter,Attachment做特殊处理.
     *
     * @param value      - 存放的值
     * @param ss         - 尺寸,以及style.
     * @param parTag     - 插图的容器标签.
     * @param repo 流信息的仓库
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public static void value2PaintableTag4Print(Object value, StyleWithSize ss, Tag parTag, Repository repo) {
        // In the print variant, painters are rasterized to an image instead of being painted as
        // tags.
        value2PaintableTag(value, ss, parTag, repo, true);
    }

    /**
     * 把存放在单元格中的value编码为width*height的图片. 将对Painter,Attachment做特殊处理.
     *
     * @param value      - 存放的值
     * @param ss         - 尺寸,以及style.
     * @param parTag     - 插图的容器标签.
     * @param repo 流信息的仓库
     */
    public static void value2PaintableTag(Object value, StyleWithSize ss, Tag parTag, Repository repo) {
        value2PaintableTag(value, ss, parTag, repo, false);
    }

    private static void value2PaintableTag(Object value, StyleWithSize ss, Tag parTag, Repository repo, boolean isPrint) {
        if (value instanceof Painter) {
            // For browsers that need it, the width shrinks by half the combined left and right
            // border widths, rounded up by the +1 before integer division: borders 1 and 2 give
            // (1+2+1)/2 = 2, so 100 becomes 98. The change is made on ss itself, so the caller
            // sees the narrower width too.
            if (repo.getBrowser().shouldModifyWidth4PainterAccordingToBorderWidth()) {
                //按左右边框宽度修正宽度
                ss.setWidth(ss.getWidth() - (BaseUtils.getBorderWidth(ss.getStyle().getBorderLeft()) + BaseUtils.getBorderWidth(ss.getStyle().getBorderRight()) + 1) / 2);
            }
            if (isPrint) {
                // The painter is rasterized at the repository's resolution with the cell's style
                // and size, then wrapped in an image tag of the cell's dimension.
                Image img = CellUtils.value2Image(
                        value,
                        repo.getResolution(),
                        ss.getStyle(),
                        ss.getWidth(),
                        ss.getHeight());
                parTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(img, ss.getDimension(), repo));
            } else {
                PaintUtils.paintTag((Painter) value, repo, ss.getWidth(), ss.getHeight(), ss.getStyle(), parTag);
            }
        } else if (value instanceof Attachment) {
            //把div设置为居中
            parTag.css("text-align", "center");
            // The attachment's file name becomes the link text, centered in the container.
            parTag.sub(createFileDownloadTag(((Attachment) value), ((Attachment) value).getFilename()));
        } else {
            // Every other value, null included, is drawn together with the style's background into
            // an image of the cell size.
            Image cellImage = CellUtils.value2ImageWithBackground(value, repo.getResolution(), ss.getStyle(), ss.getWidth(), ss.getHeight());
            parTag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithCheckVml(cellImage, ss.getDimension(), repo));
        }
    }

    /**
     * 将图片和容器标签绑定.在tag的style上写入background属性.
     *
     * @param tag 标签
     * @param img 图片
     * @param repo The repository
     */
    public static void writeTagBackground(Tag tag, Image img, Repository repo) {
        // The repository stores the image and returns the string used as its URL; no-repeat keeps
        // the image from tiling.
        String v = repo.checkoutObject(img, "image");
        tag.css("background", "url(" + v + ") no-repeat");
    }

    /**
     * 把内容对应的样式都写在tag上,不要边框和背景
     *
     * @param style 样式
     * @param tag   标签
     */
    public static void contentStyle2CssExceptBorderAndBackground(Style style, Tag tag) {
        // Only the content class and the content CSS map are used, so border and background
        // entries never reach the tag; no key is excluded, and the class lookup gets a null value.
        contentStyle2Css(style, tag, null);
    }

    private static void contentStyle2Css(Style style, Tag tag, Object value) {
        contentStyle2Css(style, tag, value, new ArrayList());
    }

    /**
     * The content class is added first; then each content CSS entry is written unless its key is
     * in exceptions, with keys and values turned into strings.
     */
    private static void contentStyle2Css(Style style, Tag tag, Object value, List exceptions) {
        tag.cls(style.getContentClsCss(value));
        Map css = style.getContentStyleCssMap();
        if (!css.isEmpty()) {
            for (Iterator iterator = css.keySet().iterator(); iterator.hasNext(); ) {
                Object cs = iterator.next();
                if (!exceptions.contains(cs)) {
                    tag.css(Utils.objectToString(cs), Utils.objectToString(css.get(cs)));
                }
            }
        }
    }


    /**
     * 只考虑边框和不考虑背景, 样式写入到style中
     *
     * @param style 样式
     * @param tag   标签
     */
    public static void style2CssOnlyWithBorder(Style style, Tag tag) {
        // Only the border class and border CSS map are used, and an empty map adds no inline CSS.
        tag.cls(style.getBorderClsCss());
        Map css = style.getBorderStyleCssMap();
        if (!css.isEmpty()) {
            tag.css(css);
        }
    }

    /**
     * 将style对应的背景样式写到tag中. 当CellGUIAttr上存在隐藏预览背景的region时, 则不会将背景图片(但不包含颜色)写入.
     *
     * @param repo    The repository
     * @param ss      式样和宽高
     * @param tag      标签
     * @param cellGUIAttr 预览属性
     * @param value       值.
     */
    public static void style2Css4Background(
            StyleWithSize ss,
            Tag tag,
            CellGUIAttr cellGUIAttr,
            Repository repo,
            Object value, List exception) {
        // Content CSS and the background are written first, and the border after them.
        style2Css4BackgroundWithoutBorder(
                ss, tag,
                cellGUIAttr,
                repo,
                value, exception);
        Style s = ss.getStyle();
        style2CssOnlyWithBorder(s, tag);
    }

    /**
     * 将所有的浮动元素都写入到div上. 浮动元素上可能会存储有超连接等.
     *
     * @param it             - 浮动元素的迭代器
     * @param reportWidth    -报表宽
     * @param reportHeight   -报表高
     * @param divBG           -tag
     * @param W              -左边距离
     * @param H              -上边距离
     * @param repo 流信息的仓库
     * @return 报表宽/高
     */
    public static int[] writeFloatElement(
            Iterator it,
            final int reportWidth, final int reportHeight,
            Tag divBG,
            int W, int H, final Repository repo) {
        // 把浮动元素宽高记录下, 用于计算报表宽高
        int resW = reportWidth;
        // The size starts at the given report size and grows to cover each element.
        int resH = reportHeight;
        while (it.hasNext()) {
            FloatElement floatEl = (FloatElement) it.next();
            // 把超链编码到浮动元素外层的span上
            Tag flTag = null;
            NameJavaScriptGroup g = floatEl.getNameHyperlinkGroup();
            // Only elements with at least one hyperlink get a wrapping span that calls
            // FR.doHyperlink on click.
            if (g != null && g.size() > 0) {
                flTag = new Tag("span");
                // If building the link JSON fails, the error is logged and an empty object "{}" is
                // passed instead.
                String jsLink = "{}";
                try {
                    jsLink = BaseUtils.writeJSLinkContent(g, repo);
                } catch (JSONException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                }
                flTag.attr("onclick", "FR.doHyperlink(event ||window.event," + jsLink + ")");
                flTag.css("cursor", "pointer");
            }
            int left = floatEl.getLeftDistance().toPixI(repo.getResolution());
            int top = floatEl.getTopDistance().toPixI(repo.getResolution());
            // One pixel is added to width and height: an element 40 px wide at left 480 gets w =
            // 41 and reaches 521, which raises a report width of 500 to 521.
            int w = 1 + floatEl.getWidth().toPixI(repo.getResolution());
            int h = 1 + floatEl.getHeight().toPixI(repo.getResolution());
            resW = Math.max(resW, left + w);
            resH = Math.max(resH, top + h);
            // 浮动元素的html写到对应的div下面
            Tag imgDivTag = new Tag("div");
            // Without a hyperlink the div goes straight into the container; otherwise the span
            // wraps it.
            if (flTag == null) {
                flTag = imgDivTag;
            } else {
                flTag.sub(imgDivTag);
            }
            divBG.sub(flTag);
            // Content beyond the element's computed box is clipped.
            imgDivTag.css("overflow", "hidden");
            imgDivTag.css("position", "absolute");
            // W and H shift each element into the container's coordinates; they don't enter the
            // returned size.
            imgDivTag.css("left", W + left + "px");
            imgDivTag.css("top", H + top + "px");
            imgDivTag.css("width", w + "px");
            imgDivTag.css("height", h + "px");
            if (g != null && g.size() > 0) {
                //有超链时置于上层
                imgDivTag.css("z-index", "20");
            }
            // The element's own HTML goes inside the positioned div.
            imgDivTag.sub(floatEl.toTag(repo));
        }
        // Returns {width, height}, each at least as large as the input size.
        return new int[]{resW, resH};
    }

    /**
     * IE8标准模式下, 且背景存在但不是纯色背景时返回true
     */
    private static boolean shouldModifyBorder(Repository repo, final Style s) {
        return repo.getBrowser().isIE()
                && !repo.getBrowser().isQuirksModel()
                && repo.getBrowser() instanceof Browser
                && ComparatorUtils.equals("8.0", ((Browser) repo.getBrowser()).getVersion())
                && s.getBackground() != null
                && !(s.getBackground() instanceof ColorBackground);
    }


    /**
     * @param exception 不写入css的样式键
     */
    private static void style2Css4BackgroundWithoutBorder(
            StyleWithSize ss,
            Tag tag,
            CellGUIAttr cellGUIAttr,
            Repository repo,
            Object value, List exception) {
        contentStyle2Css(ss.getStyle(), tag, value, exception);
        // The background is written only when there is no CellGUIAttr or it allows background
        // preview.
        if (cellGUIAttr == null || cellGUIAttr.isPreviewBackground()) {
            writeBackground(tag, ss.getStyle().getBackground(), ss.getDimension(), repo);
        }
    }

    private static void writeBackground(Tag tag, Background bg, Dimension preferredSize, Repository repo) {
        BaseHTMLWriterUtils.writeBackground(tag, bg, preferredSize, false, repo);
    }
}
